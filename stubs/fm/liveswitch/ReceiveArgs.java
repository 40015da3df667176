// Stands in for the commercial LiveSwitch SDK (not served): the arguments of a received signalling message.
package fm.liveswitch;

public abstract class ReceiveArgs extends Extensible {
    private final String _tag;
    private final byte[] _data;
    private final SignallingConnectionType _connectionType;
    private final int _senderId;
    private RemoteClient _client;

    public ReceiveArgs(String tag, byte[] data, SignallingConnectionType connectionType, int senderId) {
        _tag = tag;
        _data = data;
        _connectionType = connectionType;
        _senderId = senderId;
    }

    public String getTag() {
        return _tag;
    }

    public byte[] getData() {
        return _data;
    }

    public SignallingConnectionType getConnectionType() {
        return _connectionType;
    }

    public int getSenderId() {
        return _senderId;
    }

    /** The receiving client. */
    public RemoteClient getClient() {
        return _client;
    }

    public void setClient(RemoteClient value) {
        _client = value;
    }

    public abstract RemoteClient getRemoteClient();
}
