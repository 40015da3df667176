package fm.liveswitch;

/**
 * Adds a typed method-arguments slot to ClientResponseArgs, filled by the public constructor.
 */
abstract class ClientResponseArgsGeneric<T> extends ClientResponseArgs {
	private T _methodArgs;

	public T getMethodArgs() {
		return _methodArgs;
	}

	public void setMethodArgs(T value) {
		_methodArgs = value;
	}

	public ClientResponseArgsGeneric(T methodArgs) {
		// Chains to the private no-arg constructor; since that one is private, subclasses must use
		// this constructor and pass method args.
		this();
		setMethodArgs(methodArgs);
	}

	private ClientResponseArgsGeneric() {
	}
}
