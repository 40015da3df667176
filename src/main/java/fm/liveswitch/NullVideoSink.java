/*
 * Video sink that takes frames and drops them: processing and destroying do nothing, and the label
 * is fixed.
 */
package fm.liveswitch;

public class NullVideoSink extends VideoSink {
	public NullVideoSink()
	{

	}

	public NullVideoSink(VideoFormat format) {
		super(format);
	}

	@Override
	public String getLabel() {
		return "Null Video Sink";
	}

	@Override
	protected void doDestroy() {

	}

	@Override
	protected void doProcessFrame(VideoFrame frame, VideoBuffer buffer) {

	}
}
