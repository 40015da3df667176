/*
 * Request-args wrapper that carries SubscribeArgs as its method arguments.
 */
package fm.liveswitch;

class ClientSubscribeRequestArgs extends ClientRequestArgsGeneric<SubscribeArgs> {
	public ClientSubscribeRequestArgs(SubscribeArgs subscribeArgs) {
		super(subscribeArgs);
	}
}
