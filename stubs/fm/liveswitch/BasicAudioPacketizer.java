// Stands in for the commercial LiveSwitch SDK (not served): the RTP packetizer of frame-based audio; here each frame travels as one payload, so it packs the buffer as is.
package fm.liveswitch;

public class BasicAudioPacketizer extends AudioPipe {
    public BasicAudioPacketizer(AudioFormat format) {
        super(format, format);
    }

    @Override
    protected void doProcessFrame(AudioFrame frame, AudioBuffer buffer) {
        raiseFrame(new AudioFrame(frame.getDuration(), buffer));
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    public String getLabel() {
        return "Basic Audio Packetizer";
    }
}
