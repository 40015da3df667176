// Stands in for the commercial LiveSwitch SDK (not served): the kinds of media server connection.
package fm.liveswitch;

public class ConnectionType {
    private final String _name;

    private ConnectionType(String name) {
        _name = name;
    }

    public static ConnectionType getMcu() {
        return new ConnectionType("mcu");
    }

    @Override
    public String toString() {
        return _name;
    }
}
