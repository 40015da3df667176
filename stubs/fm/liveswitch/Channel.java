// Stands in for the commercial LiveSwitch SDK (not served): a signalling channel; here an in-process registry, so the clients of one channel in one process see each other join and leave and get each other's messages (delivered on the sender's thread).
package fm.liveswitch;

import java.util.ArrayList;
import java.util.HashMap;

public class Channel {
    private static final HashMap<String, ArrayList<Channel>> _members = new HashMap<String, ArrayList<Channel>>();

    private final String _id;
    private final String _clientId;
    private final ArrayList<IAction2<String, String>> _onMessage = new ArrayList<IAction2<String, String>>();
    private final ArrayList<IAction1<String>> _onRemoteClientJoin = new ArrayList<IAction1<String>>();
    private final ArrayList<IAction1<String>> _onRemoteClientLeave = new ArrayList<IAction1<String>>();

    private Channel(String id, String clientId) {
        _id = id;
        _clientId = clientId;
    }

    public String getId() {
        return _id;
    }

    /** (remote client id, message) */
    public void addOnMessage(IAction2<String, String> action) {
        _onMessage.add(action);
    }

    public void addOnRemoteClientJoin(IAction1<String> action) {
        _onRemoteClientJoin.add(action);
    }

    public void addOnRemoteClientLeave(IAction1<String> action) {
        _onRemoteClientLeave.add(action);
    }

    private static ArrayList<Channel> others(Channel self) {
        synchronized (_members) {
            ArrayList<Channel> others = new ArrayList<Channel>(_members.get(self._id));
            others.remove(self);
            return others;
        }
    }

    static Channel join(String id, String clientId) {
        Channel channel = new Channel(id, clientId);
        synchronized (_members) {
            if (!_members.containsKey(id)) {
                _members.put(id, new ArrayList<Channel>());
            }
            _members.get(id).add(channel);
        }
        for (Channel other : others(channel)) {
            for (IAction1<String> action : other._onRemoteClientJoin) {
                action.invoke(clientId);
            }
        }
        return channel;
    }

    void leave() {
        ArrayList<Channel> others = others(this);
        synchronized (_members) {
            _members.get(_id).remove(this);
        }
        for (Channel other : others) {
            for (IAction1<String> action : other._onRemoteClientLeave) {
                action.invoke(_clientId);
            }
        }
    }

    public Future<Object> sendMessage(String message) {
        for (Channel other : others(this)) {
            for (IAction2<String, String> action : other._onMessage) {
                action.invoke(_clientId, message);
            }
        }
        // Resolved at once here; the real SDK resolves only once the server has accepted the
        // message.
        Promise<Object> promise = new Promise<Object>();
        promise.resolve(null);
        return promise;
    }
}
