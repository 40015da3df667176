// Stands in for the commercial LiveSwitch SDK (not served): the arguments of a signalling request.
package fm.liveswitch;

public class MessageRequestArgs {
}
