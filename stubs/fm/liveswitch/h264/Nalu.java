// Stands in for the commercial LiveSwitch SDK (not served): its H.264 NAL unit.
package fm.liveswitch.h264;

import fm.liveswitch.DataBuffer;

public class Nalu {
    private final DataBuffer _buffer;

    public Nalu(DataBuffer buffer) {
        _buffer = buffer;
    }

    public DataBuffer getBuffer() {
        return _buffer;
    }

    /** The Annex B start code. */
    public static DataBuffer getStartCode() {
        return DataBuffer.wrap(new byte[] {0, 0, 0, 1});
    }
}
