// Stands in for the commercial LiveSwitch SDK (not served): its libyuv image converter (native; not available here).
package fm.liveswitch.yuv;

import fm.liveswitch.NativeCodec;
import fm.liveswitch.VideoBuffer;
import fm.liveswitch.VideoFormat;
import fm.liveswitch.VideoFrame;
import fm.liveswitch.VideoPipe;

public class ImageConverter extends VideoPipe {
    public ImageConverter(VideoFormat inputFormat, VideoFormat outputFormat) {
        super(inputFormat, outputFormat);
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
        return "libyuv Image Converter";
    }
}
