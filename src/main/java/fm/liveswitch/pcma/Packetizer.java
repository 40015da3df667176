/*
 * Packetizes G.711 A-law audio, building the pcma Format from a config, from a connected output's
 * config (then adding that output as input), or from the shared G.711 default.
 */
package fm.liveswitch.pcma;

import fm.liveswitch.AudioConfig;
import fm.liveswitch.BasicAudioPacketizer;
import fm.liveswitch.IAudioOutput;

public class Packetizer extends BasicAudioPacketizer {

    public Packetizer(IAudioOutput output) {
        this(output.getConfig());
        super.addInput(output);
    }

    public Packetizer(AudioConfig config) {
        super(new Format(config));
    }

    public Packetizer() {
        this(new Format().getConfig());
    }

    @Override
    public String getLabel() {
        return "PCMA (G.711a) Packetizer";
    }
}
