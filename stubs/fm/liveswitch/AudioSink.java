// Stands in for the commercial LiveSwitch SDK (not served): the base of audio sinks (pipes with an input format only).
package fm.liveswitch;

public abstract class AudioSink extends AudioPipe {
    protected AudioSink() {
        this(null);
    }

    protected AudioSink(AudioFormat inputFormat) {
        super(inputFormat, null);
    }
}
