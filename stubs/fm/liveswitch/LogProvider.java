// Stands in for the commercial LiveSwitch SDK (not served): a log sink.
package fm.liveswitch;

import java.util.Date;

public abstract class LogProvider {
    protected abstract void doLog(Date date, LogLevel level, String category, String message, Exception exception);
}
