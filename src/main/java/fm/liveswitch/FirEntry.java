/*
 * One FIR entry laid over an 8-byte buffer: the synchronization source in bytes 0-3 and a one-byte
 * sequence number at byte 4. Bytes 5-7 are never read or written here. A separate last sequence
 * number is kept in memory only and starts at -1.
 */
package fm.liveswitch;

public class FirEntry {
    private DataBuffer _dataBuffer;

    public DataBuffer getDataBuffer() {
        return _dataBuffer;
    }

    private int _lastSequenceNumber = -1;

    int getLastSequenceNumber() {
        return _lastSequenceNumber;
    }

    public int getSequenceNumber() {
        // Reads the single byte at offset 4, so the value is always 0-255.
        return getDataBuffer().read8(4);
    }

    public long getSynchronizationSource() {
        return getDataBuffer().read32(0);
    }

    public void setDataBuffer(DataBuffer value) {
        _dataBuffer = value;
    }

    void setLastSequenceNumber(int value) {
        _lastSequenceNumber = value;
    }

    public void setSequenceNumber(int value) {
        // Wraps to one byte, e.g. 257 is stored as 1.
        getDataBuffer().write8(value % 0x100, 4);
    }

    public void setSynchronizationSource(long value) {
        getDataBuffer().write32(value, 0);
    }

    public FirEntry(DataBuffer dataBuffer) {
        if (dataBuffer == null) {
            throw new RuntimeException(new Exception("DataBuffer cannot be null."));
        }
        // Rejects buffers shorter than 8 bytes so the fixed-offset reads and writes stay in range.
        if (dataBuffer.getLength() < FirEntry.getFixedPayloadLength()) {
            throw new RuntimeException(new Exception(StringExtensions.concat("FirEntry DataBuffer must be at least ", IntegerExtensions.toString(FirEntry.getFixedPayloadLength()), " bytes.")));
        }

        this.setDataBuffer(dataBuffer);
    }

    public FirEntry(int sequenceNumber) {
        this(sequenceNumber, 0);
    }

    public FirEntry(int sequenceNumber, long synchronizationSource) {
        // Allocates a fresh 8-byte buffer, then fills its fields; the single-argument form uses
        // source 0.
        this(DataBuffer.allocate(FirEntry.getFixedPayloadLength()));

        this.setSequenceNumber(sequenceNumber);
        this.setSynchronizationSource(synchronizationSource);
    }

    public static int getFixedPayloadLength() {
        return 8;
    }
}
