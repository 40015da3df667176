// Stands in for the commercial LiveSwitch SDK (not served): its Opus decoder (native; not available here).
package fm.liveswitch.opus;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioDecoder;
import fm.liveswitch.AudioFormat;
import fm.liveswitch.AudioFrame;
import fm.liveswitch.NativeCodec;

public class Decoder extends AudioDecoder {
    public Decoder() {
        super(new AudioFormat("opus", 48000, 2), new AudioFormat(AudioFormat.getPcmName(), 48000, 2));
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
        return "Opus Decoder";
    }
}
