/*
 * Adds a typed method-arguments slot to ClientRequestArgs; the constructor stores the given value
 * through setMethodArgs, so a null argument is kept as is.
 */
package fm.liveswitch;

abstract class ClientRequestArgsGeneric<T> extends ClientRequestArgs {
	private T _methodArgs;

	public T getMethodArgs() {
		return _methodArgs;
	}

	public void setMethodArgs(T value) {
		_methodArgs = value;
	}

	public ClientRequestArgsGeneric(T methodArgs) {
		setMethodArgs(methodArgs);
	}
}
