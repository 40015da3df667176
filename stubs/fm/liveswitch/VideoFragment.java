// Stands in for the commercial LiveSwitch SDK (not served): a piece of an encoded video frame taken from one RTP packet.
package fm.liveswitch;

public abstract class VideoFragment {
    private DataBuffer _buffer;
    private boolean _first;
    private boolean _last;

    public DataBuffer getBuffer() {
        return _buffer;
    }

    public void setBuffer(DataBuffer value) {
        _buffer = value;
    }

    public boolean getFirst() {
        return _first;
    }

    public void setFirst(boolean value) {
        _first = value;
    }

    public boolean getLast() {
        return _last;
    }

    public void setLast(boolean value) {
        _last = value;
    }

    public abstract void destroy();
}
