// Stands in for the commercial LiveSwitch SDK (not served): the arguments of a success callback.
package fm.liveswitch;

public class SuccessArgs {
}
