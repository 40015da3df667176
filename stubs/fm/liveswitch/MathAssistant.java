// Stands in for the commercial LiveSwitch SDK (not served): math helpers.
package fm.liveswitch;

public class MathAssistant {
    public static int min(int a, int b) {
        return Math.min(a, b);
    }
}
