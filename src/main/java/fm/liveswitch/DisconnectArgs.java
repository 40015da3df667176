/*
 * Input arguments holding one settable callback that takes DisconnectCompleteArgs; it is null
 * until setOnComplete runs.
 */
package fm.liveswitch;

class DisconnectArgs extends InputArgs {
    private IAction1<DisconnectCompleteArgs> _onComplete;

    public IAction1<DisconnectCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    public void setOnComplete(IAction1<DisconnectCompleteArgs> value) {
        _onComplete = value;
    }

    public DisconnectArgs() {}
}
