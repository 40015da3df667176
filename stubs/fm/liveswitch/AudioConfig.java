// Stands in for the commercial LiveSwitch SDK (not served): an audio clock rate and channel count.
package fm.liveswitch;

public class AudioConfig {
    private final int _clockRate;
    private final int _channelCount;

    public AudioConfig(int clockRate, int channelCount) {
        _clockRate = clockRate;
        _channelCount = channelCount;
    }

    public int getClockRate() {
        return _clockRate;
    }

    public int getChannelCount() {
        return _channelCount;
    }
}
