/*
 * Response-args wrapper that carries UnsubscribeArgs as its method arguments.
 */
package fm.liveswitch;

class ClientUnsubscribeResponseArgs extends ClientResponseArgsGeneric<UnsubscribeArgs> {
	public ClientUnsubscribeResponseArgs(UnsubscribeArgs unsubscribeArgs) {
		super(unsubscribeArgs);
	}
}
