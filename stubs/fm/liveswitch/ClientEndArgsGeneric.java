// Stands in for the commercial LiveSwitch SDK (not served): the arguments of a finished client method.
package fm.liveswitch;

abstract class ClientEndArgsGeneric<T> {
    private final T _methodArgs;

    public ClientEndArgsGeneric(T methodArgs) {
        _methodArgs = methodArgs;
    }

    public T getMethodArgs() {
        return _methodArgs;
    }
}
