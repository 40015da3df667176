// Stands in for the commercial LiveSwitch SDK (not served): its VP8 decoder (native; not available here).
package fm.liveswitch.vp8;

public class Decoder extends fm.liveswitch.vpx.Decoder {
    public Decoder() {
        super("VP8");
    }
}
