/*
 * Holds one mutable flag, false until set, recording whether messages were received.
 */
package fm.liveswitch;

class DeferredStreamState {
    private boolean _receivedMessages;

    public boolean getReceivedMessages() {
        return _receivedMessages;
    }

    public void setReceivedMessages(boolean value) {
        _receivedMessages = value;
    }

    public DeferredStreamState() {}
}
