/*
 * Describes u-law audio as a G.711 format with the PCMU name and fixed RTP payload type 0, taking
 * clock rate and channel count from arguments, a config, or the shared G.711 default.
 */
package fm.liveswitch.pcmu;

import fm.liveswitch.AudioConfig;
import fm.liveswitch.AudioFormat;

/**
 * Represents the audio format of G.711 u-law data.
 */
public class Format extends fm.liveswitch.g711.Format {

    /**
     * Initializes a new instance of the Format class.
     *
     * @param clockRate Clock rate (samples/sec).
     * @param channelCount Number of channels.
     */
    public Format(int clockRate, int channelCount) {
        super(AudioFormat.getPcmuName(), clockRate, channelCount);

        super.setStaticPayloadType(0);
    }

    /**
     * Initializes a new instance of the Format class.
     *
     * @param config Configuration.
     */
    public Format(AudioConfig config) {
        this(config.getClockRate(), config.getChannelCount());
    }

    /**
     * The argument-less pcmu encoder, decoder, packetizer and depacketizer all go through here, so
     * the G.711 default sets their config.
     */
    public Format() {
        this(fm.liveswitch.g711.Format.getDefaultConfig());
    }
}
