// Stands in for the commercial LiveSwitch SDK (not served): a connection to the media server (no media server runs here; it only holds its settings).
package fm.liveswitch;

public class ServerConnection {
    private final String _id;
    private final String _channelId;
    private final ConnectionType _type;
    private String _tag;

    ServerConnection(Object context, String id, String channelId, String reason, String token, String config, IFunction1<Message, Future<Message>> sendMessage, ConnectionType type, AudioStream remoteAudioStream, VideoStream remoteVideoStream, DataStream dataStream) {
        _id = id;
        _channelId = channelId;
        _type = type;
    }

    public String getId() {
        return _id;
    }

    public String getChannelId() {
        return _channelId;
    }

    public ConnectionType getType() {
        return _type;
    }

    public String getTag() {
        return _tag;
    }

    public void setTag(String value) {
        _tag = value;
    }
}
