// Stands in for the commercial LiveSwitch SDK (not served): an RTCP packet (RFC 3550): a 4-byte header over a buffer.
package fm.liveswitch;

public class MediaControlFrame {
    private final DataBuffer _dataBuffer;

    protected MediaControlFrame(int firstByteLowBits, int payloadType, DataBuffer dataBuffer) {
        _dataBuffer = dataBuffer;
        dataBuffer.write8(0x80 | firstByteLowBits, 0);
        dataBuffer.write8(payloadType, 1);
        dataBuffer.write16(dataBuffer.getLength() / 4 - 1, 2);
    }

    public static int getFixedHeaderLength() {
        return 4;
    }

    public DataBuffer getDataBuffer() {
        return _dataBuffer;
    }
}
