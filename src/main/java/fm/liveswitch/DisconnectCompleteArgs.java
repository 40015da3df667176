/*
 * Completion arguments carrying an exception, null unless set through the package-private setter.
 */
package fm.liveswitch;

class DisconnectCompleteArgs extends CompleteArgs {
    private Exception _exception;

    public Exception getException() {
        return _exception;
    }

    void setException(Exception value) {
        _exception = value;
    }

    public DisconnectCompleteArgs() {}
}
