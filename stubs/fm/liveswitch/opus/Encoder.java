// Stands in for the commercial LiveSwitch SDK (not served): its Opus encoder (native; not available here).
package fm.liveswitch.opus;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioEncoder;
import fm.liveswitch.AudioFormat;
import fm.liveswitch.AudioFrame;
import fm.liveswitch.NativeCodec;

public class Encoder extends AudioEncoder {
    public Encoder() {
        super(new AudioFormat(AudioFormat.getPcmName(), 48000, 2), new AudioFormat("opus", 48000, 2));
    }

    @Override
    protected void doProcessFrame(AudioFrame frame, AudioBuffer buffer) {
        throw NativeCodec.unavailable(getLabel());
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    public String getLabel() {
        return "Opus Encoder";
    }
}
