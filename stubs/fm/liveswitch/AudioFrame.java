// Stands in for the commercial LiveSwitch SDK (not served): a frame of audio carrying one buffer per format it has passed through.
package fm.liveswitch;

import java.util.ArrayList;

public class AudioFrame {
    private final ArrayList<AudioBuffer> _buffers = new ArrayList<AudioBuffer>();
    private final double _duration;
    private final long _timestamp = ManagedStopwatch.getTimestamp();

    public AudioFrame(double duration, AudioBuffer buffer) {
        _duration = duration;
        _buffers.add(buffer);
    }

    public double getDuration() {
        return _duration;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public void addBuffer(AudioBuffer buffer) {
        _buffers.add(buffer);
    }

    public AudioBuffer getLastBuffer() {
        return _buffers.get(_buffers.size() - 1);
    }

    /** The newest buffer in the given format, or null. */
    public AudioBuffer getBuffer(AudioFormat format) {
        for (int i = _buffers.size() - 1; i >= 0; i--) {
            if (_buffers.get(i).getFormat().isEquivalent(format)) {
                return _buffers.get(i);
            }
        }
        return null;
    }
}
