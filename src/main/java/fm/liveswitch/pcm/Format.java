/*
 * Describes PCM audio at a given clock rate and channel count, always marked little-endian.
 */
package fm.liveswitch.pcm;

import fm.liveswitch.AudioConfig;
import fm.liveswitch.AudioFormat;

public class Format extends AudioFormat {
    public Format(int clockRate, int channelCount) {
        super(AudioFormat.getPcmName(), clockRate, channelCount);

        super.setLittleEndian(true);
    }

    public Format(AudioConfig config) {
        this(config.getClockRate(), config.getChannelCount());
    }
}
