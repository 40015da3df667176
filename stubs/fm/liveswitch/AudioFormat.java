// Stands in for the commercial LiveSwitch SDK (not served): an audio format: name, clock rate, channels, byte order, RTP payload type.
package fm.liveswitch;

public class AudioFormat {
    private final String _name;
    private final int _clockRate;
    private final int _channelCount;
    private boolean _littleEndian;
    private int _staticPayloadType = -1;

    public AudioFormat(String name, int clockRate, int channelCount) {
        _name = name;
        _clockRate = clockRate;
        _channelCount = channelCount;
    }

    public static String getPcmName() {
        return "PCM";
    }

    public static String getPcmaName() {
        return "PCMA";
    }

    public static String getPcmuName() {
        return "PCMU";
    }

    public String getName() {
        return _name;
    }

    public int getClockRate() {
        return _clockRate;
    }

    public int getChannelCount() {
        return _channelCount;
    }

    public AudioConfig getConfig() {
        return new AudioConfig(_clockRate, _channelCount);
    }

    public boolean getLittleEndian() {
        return _littleEndian;
    }

    public void setLittleEndian(boolean value) {
        _littleEndian = value;
    }

    public int getStaticPayloadType() {
        return _staticPayloadType;
    }

    public void setStaticPayloadType(int value) {
        _staticPayloadType = value;
    }

    public boolean isEquivalent(AudioFormat other) {
        return other != null && _name.equals(other._name) && _clockRate == other._clockRate && _channelCount == other._channelCount;
    }
}
