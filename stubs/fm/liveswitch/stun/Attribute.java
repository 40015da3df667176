// Stands in for the commercial LiveSwitch SDK (not served): a STUN attribute, with the XOR address coding of RFC 5389.
package fm.liveswitch.stun;

import fm.liveswitch.AddressType;
import fm.liveswitch.DataBuffer;

import java.net.InetAddress;

public abstract class Attribute {
    private static final int MAGIC_COOKIE = 0x2112A442;

    public abstract int getTypeValue();

    protected abstract int getValueLength();

    protected abstract void writeValueTo(DataBuffer buffer, int valueOffset);

    public static int getXorPeerAddressType() {
        return 0x0012;
    }

    public static AddressType readAddressType(DataBuffer buffer, int offset) {
        return AddressType.getByAssignedValue(buffer.read8(offset));
    }

    public static void writeAddressType(DataBuffer buffer, int offset, AddressType type) {
        buffer.write8(type.getAssignedValue(), offset);
    }

    public static int readXorPort(DataBuffer buffer, int offset, DataBuffer transactionId) {
        return buffer.read16(offset) ^ (MAGIC_COOKIE >>> 16);
    }

    protected void writeXorPort(DataBuffer buffer, int offset, int port, DataBuffer transactionId) {
        buffer.write16(port ^ (MAGIC_COOKIE >>> 16), offset);
    }

    /** The cookie, then (for IPv6) the transaction id: the bytes an address is XORed with. */
    private static byte[] xorKey(DataBuffer transactionId) {
        DataBuffer key = DataBuffer.allocate(16);
        key.write32(MAGIC_COOKIE & 0xFFFFFFFFL, 0);
        key.write(transactionId.subset(0, Math.min(12, transactionId.getLength())), 4);
        return key.toArray();
    }

    public static String readXorIPAddress(DataBuffer buffer, int offset, AddressType type, DataBuffer transactionId) {
        byte[] address = buffer.subset(offset, type == AddressType.IPv4 ? 4 : 16).toArray();
        byte[] key = xorKey(transactionId);
        for (int i = 0; i < address.length; i++) {
            address[i] ^= key[i];
        }
        try {
            return InetAddress.getByAddress(address).getHostAddress();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    protected void writeXorIPAddress(DataBuffer buffer, int offset, AddressType type, String ipAddress, DataBuffer transactionId) {
        try {
            byte[] address = InetAddress.getByName(ipAddress).getAddress();
            byte[] key = xorKey(transactionId);
            for (int i = 0; i < address.length; i++) {
                buffer.write8((address[i] ^ key[i]) & 0xFF, offset + i);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
