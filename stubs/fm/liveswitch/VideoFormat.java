// Stands in for the commercial LiveSwitch SDK (not served): a video format: name and clock rate.
package fm.liveswitch;

public class VideoFormat {
    private final String _name;
    private final int _clockRate;

    public VideoFormat(String name, int clockRate) {
        _name = name;
        _clockRate = clockRate;
    }

    public VideoFormat(String name) {
        this(name, 90000);
    }

    public static String getH264Name() {
        return "H264";
    }

    public static String getI420Name() {
        return "I420";
    }

    public static VideoFormat getI420() {
        return new VideoFormat(getI420Name());
    }

    public static VideoFormat getBgr() {
        return new VideoFormat("BGR");
    }

    public String getName() {
        return _name;
    }

    public int getClockRate() {
        return _clockRate;
    }
}
