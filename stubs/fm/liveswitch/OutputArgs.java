// Stands in for the commercial LiveSwitch SDK (not served): the arguments handed back to a caller.
package fm.liveswitch;

public class OutputArgs {
}
