// Stands in for the commercial LiveSwitch SDK (not served): its VPX encoder base (native; not available here).
package fm.liveswitch.vpx;

import fm.liveswitch.NativeCodec;
import fm.liveswitch.VideoBuffer;
import fm.liveswitch.VideoFormat;
import fm.liveswitch.VideoFrame;
import fm.liveswitch.VideoPipe;

public abstract class Encoder extends VideoPipe {
    private final String _name;

    protected Encoder(String name) {
        super(VideoFormat.getI420(), new VideoFormat(name));
        _name = name;
    }

    @Override
    protected void doProcessFrame(VideoFrame frame, VideoBuffer buffer) {
        throw NativeCodec.unavailable(getLabel());
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    public String getLabel() {
        return _name + " Encoder";
    }
}
