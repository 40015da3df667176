// Stands in for the commercial LiveSwitch SDK (not served): a signalling message (its fields are read by nothing here).
package fm.liveswitch;

public class SignallingMessage {
}
