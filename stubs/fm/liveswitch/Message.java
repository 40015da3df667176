// Stands in for the commercial LiveSwitch SDK (not served): a message to the media server.
package fm.liveswitch;

public class Message {
    private final String _type;
    private final String _tag;
    private final String _payload;

    private Message(String type, String tag, String payload) {
        _type = type;
        _tag = tag;
        _payload = payload;
    }

    public static Message createMcuOfferMessage(String tag, String sessionDescriptionJson) {
        return new Message("mcuoffer", tag, sessionDescriptionJson);
    }

    public String getType() {
        return _type;
    }

    public String getTag() {
        return _tag;
    }

    public String getPayload() {
        return _payload;
    }
}
