// Stands in for the commercial LiveSwitch SDK (not served): a data stream of a connection.
package fm.liveswitch;

public class DataStream {
}
