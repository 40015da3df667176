// Stands in for the commercial LiveSwitch SDK (not served): its VP9 decoder (native; not available here).
package fm.liveswitch.vp9;

public class Decoder extends fm.liveswitch.vpx.Decoder {
    public Decoder() {
        super("VP9");
    }
}
