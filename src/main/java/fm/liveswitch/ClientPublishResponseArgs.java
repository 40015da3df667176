/*
 * Response-args wrapper that carries PublishArgs as its method arguments through the generic base.
 */
package fm.liveswitch;

class ClientPublishResponseArgs extends ClientResponseArgsGeneric<PublishArgs> {
	public ClientPublishResponseArgs(PublishArgs publishArgs) {
		super(publishArgs);
	}
}
