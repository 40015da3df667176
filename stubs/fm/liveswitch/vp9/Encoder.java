// Stands in for the commercial LiveSwitch SDK (not served): its VP9 encoder (native; not available here).
package fm.liveswitch.vp9;

public class Encoder extends fm.liveswitch.vpx.Encoder {
    public Encoder() {
        super("VP9");
    }
}
