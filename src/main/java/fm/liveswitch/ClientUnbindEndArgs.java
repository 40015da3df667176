/*
 * End-args wrapper that carries UnbindArgs through the generic end base.
 */
package fm.liveswitch;

class ClientUnbindEndArgs extends ClientEndArgsGeneric<UnbindArgs> {
	public ClientUnbindEndArgs(UnbindArgs unbindArgs) {
		super(unbindArgs);
	}
}
