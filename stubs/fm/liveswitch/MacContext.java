// Stands in for the commercial LiveSwitch SDK (not served): its MAC context, here over javax.crypto.
package fm.liveswitch;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacContext extends MacContextBase {
    private final Mac _mac;

    public MacContext(MacType type, DataBuffer key) {
        super(type);
        try {
            _mac = Mac.getInstance(type.name());
            _mac.init(new SecretKeySpec(key.toArray(), type.name()));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected DataBuffer doCompute(DataBuffer plaintext) {
        return DataBuffer.wrap(_mac.doFinal(plaintext.toArray()));
    }

    @Override
    protected void doDestroy() {
    }
}
