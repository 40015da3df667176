// Stands in for the commercial LiveSwitch SDK (not served): a raw or encoded picture.
package fm.liveswitch;

public class VideoBuffer {
    private final int _width;
    private final int _height;
    private final DataBuffer _dataBuffer;
    private final VideoFormat _format;

    public VideoBuffer(int width, int height, DataBuffer dataBuffer, VideoFormat format) {
        _width = width;
        _height = height;
        _dataBuffer = dataBuffer;
        _format = format;
    }

    /** A black picture: I420 is Y 16 and U, V 128; packed 3-byte formats are all zero. */
    public static VideoBuffer createBlack(int width, int height, String formatName) {
        int pixels = width * height;
        DataBuffer data;
        if (formatName.equals(VideoFormat.getI420Name())) {
            byte[] bytes = new byte[pixels * 3 / 2];
            java.util.Arrays.fill(bytes, 0, pixels, (byte) 16);
            java.util.Arrays.fill(bytes, pixels, bytes.length, (byte) 128);
            data = DataBuffer.wrap(bytes);
        } else {
            data = DataBuffer.allocate(pixels * 3);
        }
        return new VideoBuffer(width, height, data, new VideoFormat(formatName));
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public DataBuffer getDataBuffer() {
        return _dataBuffer;
    }

    public VideoFormat getFormat() {
        return _format;
    }
}
