// Stands in for the commercial LiveSwitch SDK (not served): an audio pipeline element: takes frames from its inputs, raises frames to its outputs.
package fm.liveswitch;

import java.util.ArrayList;

public abstract class AudioPipe implements IAudioOutput {
    private final ArrayList<IAction1<AudioFrame>> _onRaiseFrame = new ArrayList<IAction1<AudioFrame>>();
    private final ArrayList<IAction0> _onDisabledChange = new ArrayList<IAction0>();
    private final AudioFormat _inputFormat;
    private final AudioFormat _outputFormat;
    private boolean _disabled;

    protected AudioPipe(AudioFormat inputFormat, AudioFormat outputFormat) {
        _inputFormat = inputFormat;
        _outputFormat = outputFormat;
    }

    public AudioFormat getInputFormat() {
        return _inputFormat;
    }

    public AudioFormat getOutputFormat() {
        return _outputFormat;
    }

    public AudioConfig getConfig() {
        return (_outputFormat != null ? _outputFormat : _inputFormat).getConfig();
    }

    public void addInput(IAudioOutput input) {
        input.addOnRaiseFrame(new IAction1<AudioFrame>() {
            public void invoke(AudioFrame frame) {
                processFrame(frame);
            }
        });
    }

    public void addOnRaiseFrame(IAction1<AudioFrame> action) {
        _onRaiseFrame.add(action);
    }

    /** Hands the frame's buffer in this pipe's input format to doProcessFrame; frames without one are skipped. */
    public void processFrame(AudioFrame frame) {
        AudioBuffer buffer = frame.getBuffer(_inputFormat);
        if (buffer != null) {
            doProcessFrame(frame, buffer);
        }
    }

    protected void raiseFrame(AudioFrame frame) {
        for (IAction1<AudioFrame> action : _onRaiseFrame) {
            action.invoke(frame);
        }
    }

    public boolean getDisabled() {
        return _disabled;
    }

    public void setDisabled(boolean value) {
        _disabled = value;
        for (IAction0 action : _onDisabledChange) {
            action.invoke();
        }
    }

    public void addOnDisabledChange(IAction0 action) {
        _onDisabledChange.add(action);
    }

    public void destroy() {
        doDestroy();
    }

    protected abstract void doProcessFrame(AudioFrame frame, AudioBuffer buffer);

    protected abstract void doDestroy();

    public abstract String getLabel();
}
