// Stands in for the commercial LiveSwitch SDK (not served): the base of audio decoders.
package fm.liveswitch;

public abstract class AudioDecoder extends AudioPipe {
    protected AudioDecoder(AudioFormat inputFormat, AudioFormat outputFormat) {
        super(inputFormat, outputFormat);
    }
}
