package fm.liveswitch.pcmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioFrame;
import fm.liveswitch.DataBuffer;
import fm.liveswitch.IAction1;
import fm.liveswitch.NullAudioSink;

import org.junit.Test;

import java.util.ArrayList;

public class G711Test {

    @Test
    public void knownMuLawCodes() {
        assertEquals(0xFF, Codec.compress(0));
        assertEquals(0x80, Codec.compress(32767));
        assertEquals(0x00, Codec.compress(-32768));
        assertEquals(0, Codec.decompress(0xFF));
        assertEquals(32124, Codec.decompress(0x80));
        assertEquals(-32124, Codec.decompress(0x00));
    }

    @Test
    public void formatsFollowTheStandard() {
        assertEquals(0, new Format().getStaticPayloadType());
        assertEquals("PCMU", new Format().getName());
        assertEquals(8, new fm.liveswitch.pcma.Format().getStaticPayloadType());
        assertEquals(8000, new fm.liveswitch.pcma.Format().getClockRate());
        assertTrue(new fm.liveswitch.pcm.Format(new Format().getConfig()).getLittleEndian());
    }

    // 16-bit PCM -> Encoder -> Packetizer -> Depacketizer -> Decoder -> sink, as the SDK joins them.
    @Test
    public void pcmRoundTripThroughThePipeline() {
        short[] samples = {0, 1000, -1000, 12345, -12345, 32767, -32768};
        DataBuffer pcm = DataBuffer.allocate(samples.length * 2, true);
        for (int i = 0; i < samples.length; i++) {
            pcm.write16(samples[i], i * 2);
        }

        Encoder encoder = new Encoder();
        Packetizer packetizer = new Packetizer(encoder);
        Depacketizer depacketizer = new Depacketizer(packetizer);
        Decoder decoder = new Decoder(depacketizer);
        final ArrayList<AudioBuffer> out = new ArrayList<AudioBuffer>();
        decoder.addOnRaiseFrame(new IAction1<AudioFrame>() {
            public void invoke(AudioFrame frame) {
                out.add(frame.getLastBuffer());
            }
        });
        new NullAudioSink(decoder.getOutputFormat()).addInput(decoder);

        encoder.processFrame(new AudioFrame(20, new AudioBuffer(pcm, encoder.getInputFormat())));

        assertEquals(1, out.size());
        DataBuffer decoded = out.get(0).getDataBuffer();
        assertEquals(samples.length * 2, decoded.getLength());
        for (int i = 0; i < samples.length; i++) {
            int sample = (short) decoded.read16(i * 2);
            int expected = Codec.decompress(Codec.compress(samples[i]));
            assertEquals(expected, sample);
            // mu-law keeps about 3% of the magnitude (one step of its segment)
            assertTrue(Math.abs(sample - samples[i]) <= Math.max(8, Math.abs(samples[i]) / 16 + 8));
        }
    }
}
