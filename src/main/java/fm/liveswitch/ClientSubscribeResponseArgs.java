/*
 * Response-args wrapper that carries SubscribeArgs as its method arguments.
 */
package fm.liveswitch;

class ClientSubscribeResponseArgs extends ClientResponseArgsGeneric<SubscribeArgs> {
	public ClientSubscribeResponseArgs(SubscribeArgs subscribeArgs) {
		super(subscribeArgs);
	}
}
