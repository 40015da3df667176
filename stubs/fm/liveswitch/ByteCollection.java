// Stands in for the commercial LiveSwitch SDK (not served): a growable byte list.
package fm.liveswitch;

import java.io.ByteArrayOutputStream;

public class ByteCollection {
    private final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();

    public void addRange(byte[] bytes) {
        _bytes.write(bytes, 0, bytes.length);
    }

    public byte[] toArray() {
        return _bytes.toByteArray();
    }
}
