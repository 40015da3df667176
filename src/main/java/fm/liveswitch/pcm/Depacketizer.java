/*
 * Depacketizes little-endian PCM audio, using a format built from a given config or from a
 * connected output's config.
 */
package fm.liveswitch.pcm;

import fm.liveswitch.AudioConfig;
import fm.liveswitch.BasicAudioDepacketizer;
import fm.liveswitch.IAudioOutput;

public class Depacketizer extends BasicAudioDepacketizer {

    public Depacketizer(IAudioOutput output) {
        this(output.getConfig());
        super.addInput(output);
    }

    public Depacketizer(AudioConfig config) {
        super(new Format(config));
    }
}
