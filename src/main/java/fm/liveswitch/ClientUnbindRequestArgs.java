/*
 * Request-args wrapper that carries UnbindArgs as its method arguments.
 */
package fm.liveswitch;

class ClientUnbindRequestArgs extends ClientRequestArgsGeneric<UnbindArgs> {
	public ClientUnbindRequestArgs(UnbindArgs unbindArgs) {
		super(unbindArgs);
	}
}
