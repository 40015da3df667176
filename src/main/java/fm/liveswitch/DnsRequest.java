/*
 * Resolves a host name to address strings off the caller's thread and passes them, with
 * caller-supplied state, to a callback. Each resolve call starts its own ManagedThread, which
 * collects every address InetAddress returns and then invokes the callback once.
 */
package fm.liveswitch;

import java.net.InetAddress;
import java.util.ArrayList;

public class DnsRequest {
    private String _name;
    private IAction2<String[], Object> _callback;
    private Object _state;

    public String getName() {
        return _name;
    }

    public IAction2<String[], Object> getCallback() {
        return _callback;
    }

    public Object getState() {
        return _state;
    }

    public DnsRequest(String name, IAction2<String[], Object> callback, Object state) {
        _name = name;
        _callback = callback;
        _state = state;
    }

    public void resolve() {
        (new ManagedThread(new IAction1<ManagedThread>() {
            @Override
            public void invoke(ManagedThread thread) {
                ArrayList<String> addresses = new ArrayList<String>();
                try {
                    InetAddress[] hostAddresses = InetAddress.getAllByName(_name);
                    for (InetAddress hostAddress : hostAddresses) {
                        String val = hostAddress.getHostAddress();
                        addresses.add(val);
                    }
                } catch (Exception ex) {
                    // On lookup failure, the error is logged and execution falls through, so
                    // nothing has been added to the list.
                    Log.error(StringExtensions.format("Could not resolve DNS name '{0}'.", _name), ex);
                }
                // This line is reached on success and on failure, so the callback runs either way.
                // A failed lookup yields an empty array, and a name with two records yields two
                // textual addresses.
                _callback.invoke(addresses.toArray(new String[addresses.size()]), _state);
            }
        })).start();
    }
}
