/*
 * Request-args wrapper that carries PublishArgs as its method arguments through the generic base.
 */
package fm.liveswitch;

class ClientPublishRequestArgs extends ClientRequestArgsGeneric<PublishArgs> {
	public ClientPublishRequestArgs(PublishArgs publishArgs) {
		super(publishArgs);
	}
}
