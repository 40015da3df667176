/*
 * Packetizes little-endian PCM audio; the output-taking constructor also registers that output as
 * its input.
 */
package fm.liveswitch.pcm;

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
}
