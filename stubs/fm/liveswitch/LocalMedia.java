// Stands in for the commercial LiveSwitch SDK (not served): the local camera and microphone; devices are not driven here, it records their state.
package fm.liveswitch;

public class LocalMedia {
    private final boolean _audio;
    private final boolean _video;
    private boolean _started;
    private boolean _audioMuted;
    private boolean _videoMuted;
    private int _videoSourceIndex;

    public LocalMedia(boolean audio, boolean video) {
        _audio = audio;
        _video = video;
    }

    public boolean getAudio() {
        return _audio;
    }

    public boolean getVideo() {
        return _video;
    }

    public boolean getStarted() {
        return _started;
    }

    private Future<LocalMedia> setStarted(boolean value) {
        _started = value;
        // Resolves at once here without opening any device; the real SDK resolves only once
        // capture starts, or rejects if it fails.
        Promise<LocalMedia> promise = new Promise<LocalMedia>();
        promise.resolve(this);
        return promise;
    }

    public Future<LocalMedia> start() {
        return setStarted(true);
    }

    public Future<LocalMedia> stop() {
        return setStarted(false);
    }

    public boolean getAudioMuted() {
        return _audioMuted;
    }

    public void setAudioMuted(boolean value) {
        _audioMuted = value;
    }

    public boolean getVideoMuted() {
        return _videoMuted;
    }

    public void setVideoMuted(boolean value) {
        _videoMuted = value;
    }

    /** Front (0) or back (1) camera. */
    public int getVideoSourceIndex() {
        return _videoSourceIndex;
    }

    public void useNextVideoSource() {
        _videoSourceIndex = (_videoSourceIndex + 1) % 2;
    }
}
