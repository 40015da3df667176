// Stands in for the commercial LiveSwitch SDK (not served): its VPX decoder base (native; not available here).
package fm.liveswitch.vpx;

import fm.liveswitch.NativeCodec;
import fm.liveswitch.VideoBuffer;
import fm.liveswitch.VideoFormat;
import fm.liveswitch.VideoFrame;
import fm.liveswitch.VideoPipe;

public abstract class Decoder extends VideoPipe {
    private final String _name;

    protected Decoder(String name) {
        super(new VideoFormat(name), VideoFormat.getI420());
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
        return _name + " Decoder";
    }
}
