// Stands in for the commercial LiveSwitch SDK (not served): an SDP offer or answer.
package fm.liveswitch;

public class SessionDescription {
    private final String _type;
    private final String _sdp;

    public SessionDescription(String type, String sdp) {
        _type = type;
        _sdp = sdp;
    }

    public String toJson() {
        try {
            return new org.json.JSONObject().put("type", _type).put("sdp", _sdp).toString();
        } catch (org.json.JSONException ex) {
            throw new RuntimeException(ex);
        }
    }
}
