// Stands in for the commercial LiveSwitch SDK (not served): unsubscribe arguments.
package fm.liveswitch;

public class UnsubscribeArgs {
}
