/*
 * Abstract base for G.711 audio formats, passing name, clock rate and channels through, with a
 * default AudioConfig of 8000 and 1.
 */
package fm.liveswitch.g711;

import fm.liveswitch.AudioConfig;
import fm.liveswitch.AudioFormat;

public abstract class Format extends AudioFormat
{
    public Format(String name, int clockRate, int channels)
    {
        super(name, clockRate, channels);
    }

    public static AudioConfig getDefaultConfig()
    {
        return new AudioConfig(8000, 1);
    }
}
