// Stands in for the commercial LiveSwitch SDK (not served): a source of audio frames.
package fm.liveswitch;

public interface IAudioOutput {
    AudioConfig getConfig();

    AudioFormat getOutputFormat();

    void addOnRaiseFrame(IAction1<AudioFrame> action);
}
