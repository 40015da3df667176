/*
 * Request-args wrapper that carries UnsubscribeArgs as its method arguments.
 */
package fm.liveswitch;

class ClientUnsubscribeRequestArgs extends ClientRequestArgsGeneric<UnsubscribeArgs> {
	public ClientUnsubscribeRequestArgs(UnsubscribeArgs unsubscribeArgs) {
		super(unsubscribeArgs);
	}
}
