// Stands in for the commercial LiveSwitch SDK (not served): the buffer pool (buffers are plainly allocated here).
package fm.liveswitch;

public class DataBufferPool {
    private static final DataBufferPool _instance = new DataBufferPool();

    public static DataBufferPool getInstance() {
        return _instance;
    }

    public DataBuffer take(int length) {
        return DataBuffer.allocate(length);
    }
}
