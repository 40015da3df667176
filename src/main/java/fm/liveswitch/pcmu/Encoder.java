/*
 * Encodes 16-bit PCM into G.711 u-law: each frame's PCM buffer is compressed two bytes to one
 * through Codec, added to the frame, and the frame is raised downstream. Input is little-endian
 * PCM and output is the pcmu Format, both built from one config.
 */
package fm.liveswitch.pcmu;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioConfig;
import fm.liveswitch.AudioEncoder;
import fm.liveswitch.AudioFrame;
import fm.liveswitch.DataBuffer;
import fm.liveswitch.IAudioOutput;

/**
 * A G.711 u-law encoder.
 */
public class Encoder extends AudioEncoder {

    /**
     * Initializes a new instance of the Encoder class.
     *
     * @param output The input.
     */
    public Encoder(IAudioOutput output) {
        // The formats are built from the output's config first, so they match the source before it
        // is attached.
        this(output.getConfig());
        super.addInput(output);
    }

    /**
     * Initializes a new instance of the Encoder class.
     */
    public Encoder() {
        this(new Format().getConfig());
    }

    /**
     * Initializes a new instance of the Encoder class.
     *
     * @param config The configuration.
     */
    public Encoder(AudioConfig config) {
        super(new fm.liveswitch.pcm.Format(config), new Format(config));
    }

    /**
     * The encoder keeps no state of its own, so there is nothing to release.
     */
    @Override
    protected void doDestroy() {
    }

    @Override
    protected void doProcessFrame(AudioFrame frame, AudioBuffer decodedBuffer) {
        AudioBuffer encodedBuffer = encode(decodedBuffer);
        if (encodedBuffer != null) {
            frame.addBuffer(encodedBuffer);
            super.raiseFrame(frame);
        }
    }

    /**
     * Output is half the input length, rounded down: 320 PCM bytes give 160 u-law bytes, and 321
     * also give 160 with the odd last byte ignored. Bounding the loop by the output length keeps
     * every two-byte read at j inside the input.
     */
    private AudioBuffer encode(AudioBuffer decodedBuffer) {
        DataBuffer inputDataBuffer = decodedBuffer.getDataBuffer();
        DataBuffer outputDataBuffer = DataBuffer.allocate(inputDataBuffer.getLength() / 2, super.getOutputFormat().getLittleEndian());

        for (int i = 0, j = 0; i < outputDataBuffer.getLength(); i++, j += 2) {
            outputDataBuffer.write8(Codec.compress(inputDataBuffer.read16(j)), i);
        }

        return new AudioBuffer(outputDataBuffer, super.getOutputFormat());
    }

    @Override
    public String getLabel() {
        return "PCMU (G.711u) Encoder";
    }
}
