// Stands in for the commercial LiveSwitch SDK (not served): the base of video sinks.
package fm.liveswitch;

public abstract class VideoSink extends VideoPipe {
    protected VideoSink() {
        this(null);
    }

    protected VideoSink(VideoFormat inputFormat) {
        super(inputFormat, null);
    }
}
