// Stands in for the commercial LiveSwitch SDK (not served): a frame of video carrying its buffers.
package fm.liveswitch;

import java.util.ArrayList;

public class VideoFrame {
    private final ArrayList<VideoBuffer> _buffers = new ArrayList<VideoBuffer>();

    public VideoFrame(VideoBuffer buffer) {
        _buffers.add(buffer);
    }

    public void addBuffer(VideoBuffer buffer) {
        _buffers.add(buffer);
    }

    public VideoBuffer getLastBuffer() {
        return _buffers.get(_buffers.size() - 1);
    }
}
