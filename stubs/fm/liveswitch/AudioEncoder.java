// Stands in for the commercial LiveSwitch SDK (not served): the base of audio encoders.
package fm.liveswitch;

public abstract class AudioEncoder extends AudioPipe {
    protected AudioEncoder(AudioFormat inputFormat, AudioFormat outputFormat) {
        super(inputFormat, outputFormat);
    }
}
