/*
 * Audio sink that takes frames and drops them: processing and destroying do nothing, and the label
 * is fixed.
 */
package fm.liveswitch;

public class NullAudioSink extends AudioSink {
	public NullAudioSink()
	{

	}

	public NullAudioSink(AudioFormat format) {
		super(format);
	}

	@Override
	public String getLabel() {
		return "Null Audio Sink";
	}

	@Override
	protected void doDestroy() {

	}

	@Override
	protected void doProcessFrame(AudioFrame frame, AudioBuffer buffer) {

	}
}
