// Stands in for the commercial LiveSwitch SDK (not served): the SDK log, written here to standard error.
package fm.liveswitch;

public class Log {
    public static void error(String message, Exception ex) {
        System.err.println("ERROR " + message + (ex == null ? "" : ": " + ex));
    }
}
