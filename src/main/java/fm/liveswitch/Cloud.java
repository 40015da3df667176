/*
 * Exposes fixed endpoint strings: a plain form and a TLS form for ordinary requests and for stream
 * requests. The fields are private and static with no setters, so each getter always returns its
 * initial value.
 */
package fm.liveswitch;

public abstract class Cloud {
    private static String __requestUrl = "http://v4.websync.fm/websync.ashx";
    private static String __requestUrlSsl = "https://v4.websync.fm/websync.ashx";
    /**
     * The stream forms differ from the request forms by an asterisk in the host name, which
     * nothing in this class replaces.
     */
    private static String __streamRequestUrl = "http://v4*.websync.fm/websync.ashx";
    private static String __streamRequestUrlSsl = "https://v4*.websync.fm/websync.ashx";

    public static String getRequestUrl() {
        return __requestUrl;
    }

    public static String getRequestUrlSsl() {
        return __requestUrlSsl;
    }

    public static String getStreamRequestUrl() {
        return __streamRequestUrl;
    }

    public static String getStreamRequestUrlSsl() {
        return __streamRequestUrlSsl;
    }
}
