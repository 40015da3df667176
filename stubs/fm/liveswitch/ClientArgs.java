// Stands in for the commercial LiveSwitch SDK (not served): the base of client method arguments.
package fm.liveswitch;

public class ClientArgs {
}
