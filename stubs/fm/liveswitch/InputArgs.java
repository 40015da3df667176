// Stands in for the commercial LiveSwitch SDK (not served): the arguments a caller passes in.
package fm.liveswitch;

public class InputArgs {
}
