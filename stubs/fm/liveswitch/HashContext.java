// Stands in for the commercial LiveSwitch SDK (not served): its hash context, here over java.security.
package fm.liveswitch;

import java.security.MessageDigest;

public class HashContext {
    private final MessageDigest _digest;

    public HashContext(HashType type) {
        try {
            _digest = MessageDigest.getInstance(type == HashType.Md5 ? "MD5" : type == HashType.Sha1 ? "SHA-1" : "SHA-256");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public DataBuffer compute(DataBuffer buffer) {
        return DataBuffer.wrap(_digest.digest(buffer.toArray()));
    }

    public void destroy() {
    }
}
