/*
 * Depacketizes G.711 u-law audio, building the pcmu Format from a config, from a connected
 * output's config (then adding that output as input), or from the shared G.711 default.
 */
package fm.liveswitch.pcmu;

import fm.liveswitch.AudioConfig;
import fm.liveswitch.BasicAudioDepacketizer;
import fm.liveswitch.IAudioOutput;

public class Depacketizer extends BasicAudioDepacketizer {
    public Depacketizer(AudioConfig config) {
        super(new Format(config));
    }

    public Depacketizer(IAudioOutput output) {
        this(output.getConfig());
        super.addInput(output);
    }

    public Depacketizer() {
        this(new Format().getConfig());
    }

    @Override
    public String getLabel() {
        return "PCMU (G.711u) depacketizer";
    }
}
