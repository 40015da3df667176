// Stands in for the commercial LiveSwitch SDK (not served): subscribe arguments.
package fm.liveswitch;

public class SubscribeArgs {
}
