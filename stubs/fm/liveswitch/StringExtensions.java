// Stands in for the commercial LiveSwitch SDK (not served): string helpers ({0}-style formatting, concatenation).
package fm.liveswitch;

public class StringExtensions {
    public static String format(String format, Object... args) {
        for (int i = 0; i < args.length; i++) {
            format = format.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return format;
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
