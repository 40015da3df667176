// Stands in for the commercial LiveSwitch SDK (not served): its native codecs (Opus, VP8, VP9, libyuv), which are native libraries and not part of this stand-in.
package fm.liveswitch;

public class NativeCodec {
    public static RuntimeException unavailable(String label) {
        return new UnsupportedOperationException(label + ": native library not available in this SDK stand-in.");
    }
}
