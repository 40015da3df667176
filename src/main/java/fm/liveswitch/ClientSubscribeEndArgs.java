/*
 * End-args wrapper that carries SubscribeArgs through the generic end base.
 */
package fm.liveswitch;

class ClientSubscribeEndArgs extends ClientEndArgsGeneric<SubscribeArgs> {
	public ClientSubscribeEndArgs(SubscribeArgs subscribeArgs) {
		super(subscribeArgs);
	}
}
