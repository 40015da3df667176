// Stands in for the commercial LiveSwitch SDK (not served): an object with named JSON extension values.
package fm.liveswitch;

import java.util.HashMap;

public class Extensible {
    private final HashMap<String, String> _extensions = new HashMap<String, String>();

    public static String getRemoteClientExtensionName() {
        return "fm.remoteClient";
    }

    public String getExtensionValueJson(String name) {
        return _extensions.get(name);
    }

    public void setExtensionValueJson(String name, String json) {
        _extensions.put(name, json);
    }
}
