// Stands in for the commercial LiveSwitch SDK (not served): audio data in one format.
package fm.liveswitch;

public class AudioBuffer {
    private final DataBuffer _dataBuffer;
    private final AudioFormat _format;

    public AudioBuffer(DataBuffer dataBuffer, AudioFormat format) {
        _dataBuffer = dataBuffer;
        _format = format;
    }

    public DataBuffer getDataBuffer() {
        return _dataBuffer;
    }

    public AudioFormat getFormat() {
        return _format;
    }
}
