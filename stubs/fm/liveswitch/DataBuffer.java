// Stands in for the commercial LiveSwitch SDK (not served): a view on a byte array with big- or little-endian reads and writes.
package fm.liveswitch;

public class DataBuffer {
    private final byte[] _data;
    private final int _index;
    private final int _length;
    private final boolean _littleEndian;

    private DataBuffer(byte[] data, int index, int length, boolean littleEndian) {
        _data = data;
        _index = index;
        _length = length;
        _littleEndian = littleEndian;
    }

    public static DataBuffer allocate(int length) {
        return allocate(length, false);
    }

    public static DataBuffer allocate(int length, boolean littleEndian) {
        return wrap(new byte[length], littleEndian);
    }

    public static DataBuffer wrap(byte[] data) {
        return wrap(data, false);
    }

    public static DataBuffer wrap(byte[] data, boolean littleEndian) {
        return new DataBuffer(data, 0, data.length, littleEndian);
    }

    public int getLength() {
        return _length;
    }

    public boolean getLittleEndian() {
        return _littleEndian;
    }

    public byte[] toArray() {
        byte[] copy = new byte[_length];
        System.arraycopy(_data, _index, copy, 0, _length);
        return copy;
    }

    public DataBuffer subset(int offset) {
        return subset(offset, _length - offset);
    }

    public DataBuffer subset(int offset, int length) {
        return new DataBuffer(_data, _index + offset, length, _littleEndian);
    }

    private long read(int offset, int bytes) {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            int b = _data[_index + offset + (_littleEndian ? bytes - 1 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    private void write(long value, int offset, int bytes) {
        for (int i = 0; i < bytes; i++) {
            int shift = 8 * (_littleEndian ? i : bytes - 1 - i);
            _data[_index + offset + i] = (byte) (value >> shift);
        }
    }

    public int read8(int offset) {
        return (int) read(offset, 1);
    }

    /** Unsigned. */
    public int read16(int offset) {
        return (int) read(offset, 2);
    }

    public long read32(int offset) {
        return read(offset, 4);
    }

    public void write8(int value, int offset) {
        write(value, offset, 1);
    }

    public void write16(int value, int offset) {
        write(value, offset, 2);
    }

    public void write32(long value, int offset) {
        write(value, offset, 4);
    }

    public void write(DataBuffer buffer, int offset) {
        System.arraycopy(buffer._data, buffer._index, _data, _index + offset, buffer._length);
    }

    public void write(DataBuffer buffer, int offset, IntegerHolder offsetAfter) {
        write(buffer, offset);
        offsetAfter.setValue(offset + buffer._length);
    }

    /** Buffers are not pooled here; the garbage collector frees them. */
    public void free() {
    }
}
