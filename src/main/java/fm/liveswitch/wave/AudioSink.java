/*
 * Writes incoming audio frames to a wave file at a fixed path. The recorder opens on the first
 * frame that arrives while the sink is enabled. It closes when the sink is disabled or destroyed,
 * and a later enabled frame opens a fresh recorder on the same path. One lock covers writing,
 * disabling and destroying, so a frame is never written to a recorder that has been closed.
 */
package fm.liveswitch.wave;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioFormat;
import fm.liveswitch.AudioFrame;
import fm.liveswitch.IActionDelegate0;
import fm.liveswitch.IAudioOutput;

public class AudioSink extends fm.liveswitch.AudioSink {
	private AudioRecorder __recorder;
	private Object __locker = new Object();

	private String _path;

	public AudioSink(String path, AudioFormat format) {
		super(format);

		initialize(path);
	}

	public AudioSink(String path, IAudioOutput output) {
		// The format comes from the output because the base constructor must be called first, and
		// the output is then registered as this sink's input.
		this(path, output.getOutputFormat());

		super.addInput(output);
	}

	private void audioSink_OnDisabledChange() {
		if (super.getDisabled()) {
			synchronized (__locker) {
				if (__recorder != null) {
					__recorder.close();
					__recorder = null;
				}
			}
		}
	}

	@Override
	protected void doDestroy() {
		synchronized (__locker) {
			if (__recorder != null) {
				__recorder.close();
				__recorder = null;
			}
		}
	}

	@Override
	protected void doProcessFrame(AudioFrame audioFrame, AudioBuffer audioBuffer) {
		synchronized (__locker) {
			if (!super.getDisabled()) {
				if (__recorder == null) {
					__recorder = new AudioRecorder(getPath(), super.getInputFormat());
					__recorder.open();
				}
				__recorder.write(audioBuffer, audioFrame.getTimestamp());
			}
		}
	}

	private void initialize(String path) {
		this.setPath(path);

		super.addOnDisabledChange(new IActionDelegate0() {
			@Override
			public void invoke() {
				audioSink_OnDisabledChange();
			}

			@Override
			public String getId() {
				return "fm.liveswitch.wave.AudioSink.audioSink_OnDisabledChange";
			}
		});
	}

	public String getPath() {
		return _path;
	}

	private void setPath(String value) {
		_path = value;
	}

	@Override
	public String getLabel() {
		return "WAVE Audio Sink";
	}
}
