// Stands in for the commercial LiveSwitch SDK (not served): the signalling client: register joins its channels, unregister leaves them.
package fm.liveswitch;

import java.util.UUID;

public class Client {
    private final String _id = UUID.randomUUID().toString();
    private final String _userId;
    private Channel[] _channels = new Channel[0];

    public Client(String userId) {
        _userId = userId;
    }

    public String getId() {
        return _id;
    }

    public String getUserId() {
        return _userId;
    }

    /**
     * Already resolved on return here; the real SDK resolves it only after the server replies.
     */
    public Future<Channel[]> register(String[] channelIds) {
        Channel[] channels = new Channel[channelIds.length];
        for (int i = 0; i < channelIds.length; i++) {
            channels[i] = Channel.join(channelIds[i], _id);
        }
        _channels = channels;
        Promise<Channel[]> promise = new Promise<Channel[]>();
        promise.resolve(channels);
        return promise;
    }

    public Future<Object> unregister() {
        for (Channel channel : _channels) {
            channel.leave();
        }
        _channels = new Channel[0];
        Promise<Object> promise = new Promise<Object>();
        promise.resolve(null);
        return promise;
    }
}
