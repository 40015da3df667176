// Stands in for the commercial LiveSwitch SDK (not served): its VP8 encoder (native; not available here).
package fm.liveswitch.vp8;

public class Encoder extends fm.liveswitch.vpx.Encoder {
    public Encoder() {
        super("VP8");
    }
}
