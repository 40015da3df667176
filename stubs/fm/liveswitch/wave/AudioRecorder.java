// Stands in for the commercial LiveSwitch SDK (not served): its WAVE recorder: 16-bit PCM written to a RIFF/WAVE file through FileStream.
package fm.liveswitch.wave;

import fm.liveswitch.AudioBuffer;
import fm.liveswitch.AudioFormat;
import fm.liveswitch.DataBuffer;
import fm.liveswitch.FileStream;
import fm.liveswitch.FileStreamAccess;

public class AudioRecorder {
    private final FileStream _file;
    private final AudioFormat _format;
    private long _dataLength;

    public AudioRecorder(String path, AudioFormat format) {
        _file = new FileStream(path);
        _format = format;
    }

    private byte[] header(long dataLength) {
        int channels = _format.getChannelCount();
        DataBuffer h = DataBuffer.allocate(44, true);
        h.write32(0x46464952L, 0); // "RIFF" read little-endian
        h.write32(36 + dataLength, 4);
        h.write32(0x45564157L, 8); // "WAVE"
        h.write32(0x20746d66L, 12); // "fmt "
        h.write32(16, 16);
        h.write16(1, 20); // linear PCM
        h.write16(channels, 22);
        h.write32(_format.getClockRate(), 24);
        h.write32((long) _format.getClockRate() * channels * 2, 28);
        h.write16(channels * 2, 32);
        h.write16(16, 34);
        h.write32(0x61746164L, 36); // "data"
        h.write32(dataLength, 40);
        return h.toArray();
    }

    public void open() {
        _file.open(FileStreamAccess.Write);
        byte[] h = header(0);
        _file.write(h, 0, h.length);
    }

    public void write(AudioBuffer buffer, long timestamp) {
        byte[] data = buffer.getDataBuffer().toArray();
        _file.write(data, 0, data.length);
        _dataLength += data.length;
    }

    /** Fills in the RIFF and data lengths, then closes the file. */
    public void close() {
        byte[] h = header(_dataLength);
        _file.writeTo(0, h, 0, h.length);
        _file.close();
    }
}
