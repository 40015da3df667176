/*
 * Describes A-law audio as a G.711 format with the PCMA name and fixed RTP payload type 8; without
 * arguments it uses the shared G.711 default config.
 */
package fm.liveswitch.pcma;

import fm.liveswitch.AudioConfig;
import fm.liveswitch.AudioFormat;

public class Format extends fm.liveswitch.g711.Format {

    public Format(int clockRate, int channelCount) {
        super(AudioFormat.getPcmaName(), clockRate, channelCount);

        super.setStaticPayloadType(8);
    }

    public Format(AudioConfig config) {
        this(config.getClockRate(), config.getChannelCount());
    }

    public Format() {
        this(fm.liveswitch.g711.Format.getDefaultConfig());
    }
}
