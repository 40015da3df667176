/*
 * End-args wrapper that carries UnsubscribeArgs through the generic end base.
 */
package fm.liveswitch;

class ClientUnsubscribeEndArgs extends ClientEndArgsGeneric<UnsubscribeArgs> {
	public ClientUnsubscribeEndArgs(UnsubscribeArgs unsubscribeArgs) {
		super(unsubscribeArgs);
	}
}
