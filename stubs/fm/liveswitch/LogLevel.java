// Stands in for the commercial LiveSwitch SDK (not served): log levels.
package fm.liveswitch;

public enum LogLevel {
    Verbose, Debug, Info, Warn, Error, Fatal, None
}
