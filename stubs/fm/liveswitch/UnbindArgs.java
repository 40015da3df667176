// Stands in for the commercial LiveSwitch SDK (not served): unbind arguments.
package fm.liveswitch;

public class UnbindArgs {
}
