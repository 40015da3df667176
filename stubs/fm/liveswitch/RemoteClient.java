// Stands in for the commercial LiveSwitch SDK (not served): the description of another signalling client.
package fm.liveswitch;

public class RemoteClient {
    private final String _clientId;

    public RemoteClient(String clientId) {
        _clientId = clientId;
    }

    public String getClientId() {
        return _clientId;
    }

    /** Reads {"clientId": ...}; null for null. */
    public static RemoteClient fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new RemoteClient(new org.json.JSONObject(json).getString("clientId"));
        } catch (org.json.JSONException ex) {
            throw new RuntimeException(ex);
        }
    }
}
