// Stands in for the commercial LiveSwitch SDK (not served): a video pipeline element.
package fm.liveswitch;

import java.util.ArrayList;

public abstract class VideoPipe {
    private final ArrayList<IAction1<VideoFrame>> _onRaiseFrame = new ArrayList<IAction1<VideoFrame>>();
    private final VideoFormat _inputFormat;
    private final VideoFormat _outputFormat;

    protected VideoPipe(VideoFormat inputFormat, VideoFormat outputFormat) {
        _inputFormat = inputFormat;
        _outputFormat = outputFormat;
    }

    public VideoFormat getInputFormat() {
        return _inputFormat;
    }

    public VideoFormat getOutputFormat() {
        return _outputFormat;
    }

    public void addOnRaiseFrame(IAction1<VideoFrame> action) {
        _onRaiseFrame.add(action);
    }

    public void processFrame(VideoFrame frame) {
        doProcessFrame(frame, frame.getLastBuffer());
    }

    protected void raiseFrame(VideoFrame frame) {
        for (IAction1<VideoFrame> action : _onRaiseFrame) {
            action.invoke(frame);
        }
    }

    public void destroy() {
        doDestroy();
    }

    protected abstract void doProcessFrame(VideoFrame frame, VideoBuffer buffer);

    protected abstract void doDestroy();

    public abstract String getLabel();
}
