// Stands in for the commercial LiveSwitch SDK (not served): the arguments of a failure callback.
package fm.liveswitch;

public class FailureArgs {
    /** 0 when there is no exception, -1 (unknown) otherwise. */
    public static int getErrorCode(Exception exception) {
        return exception == null ? 0 : -1;
    }

    public static String getErrorMessage(Exception exception) {
        return exception == null ? null : exception.getMessage();
    }
}
