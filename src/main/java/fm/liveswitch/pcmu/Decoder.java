/*
 * Decodes G.711 u-law into 16-bit PCM: each frame's encoded buffer is expanded sample by sample
 * through Codec, and the result is added to the same frame before it is raised downstream.
 */
package fm.liveswitch.pcmu;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioConfig;
import fm.liveswitch.AudioDecoder;
import fm.liveswitch.AudioFrame;
import fm.liveswitch.DataBuffer;
import fm.liveswitch.IAudioOutput;

/**
 * A G.711 u-law decoder.
 */
public class Decoder extends AudioDecoder {

    /**
     * Each u-law byte expands to one 16-bit sample, so the output is twice the input: 160 bytes
     * give 320, with i stepping one byte and j two. Byte order comes from the PCM output format,
     * which is little-endian.
     */
    private AudioBuffer decode(AudioBuffer encodedBuffer) {
        DataBuffer inputDataBuffer = encodedBuffer.getDataBuffer();
        DataBuffer outputDataBuffer = DataBuffer.allocate(inputDataBuffer.getLength() * 2, super.getOutputFormat().getLittleEndian());

        for (int i = 0, j = 0; i < inputDataBuffer.getLength(); i++, j+= 2) {
            outputDataBuffer.write16(Codec.decompress(inputDataBuffer.read8(i)), j);
        }

        return new AudioBuffer(outputDataBuffer, super.getOutputFormat());
    }

    /**
     * Initializes a new instance of the Decoder class.
     *
     * @param output The input.
     */
    public Decoder(IAudioOutput output) {
        // The output's config fixes both formats before the output is attached as this decoder's
        // input.
        this(output.getConfig());
        super.addInput(output);
    }

    /**
    * Initializes a new instance of the Decoder class.
    *
    * @param config The configuration.
    */
    public Decoder(AudioConfig config) {
        super(new Format(config), new fm.liveswitch.pcm.Format(config));
    }

    public Decoder() {
        this(new Format().getConfig());
    }

    @Override
    protected void doProcessFrame(AudioFrame frame, AudioBuffer encodedBuffer) {
        AudioBuffer decodedBuffer = decode(encodedBuffer);
        if (decodedBuffer != null) {
            frame.addBuffer(decodedBuffer);
            super.raiseFrame(frame);
        }
    }

    /**
     * The decoder keeps no state of its own, so there is nothing to release.
     */
    @Override
    protected void doDestroy() {
    }

    @Override
    public String getLabel() {
        return "PCMU (G.711u) Decoder";
    }
}
