/*
 * Response-args wrapper that carries UnbindArgs as its method arguments.
 */
package fm.liveswitch;

class ClientUnbindResponseArgs extends ClientResponseArgsGeneric<UnbindArgs> {
	public ClientUnbindResponseArgs(UnbindArgs unbindArgs) {
		super(unbindArgs);
	}
}
