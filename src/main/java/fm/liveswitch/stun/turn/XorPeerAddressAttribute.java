/*
 * Holds a peer transport address as a XOR-masked STUN attribute, which readValueFrom parses from a
 * buffer and writeValueTo serializes. Both directions use one layout: a leading byte, a family
 * byte at +1, the port at +2 and the address at +4. The port and address are masked with the
 * transaction ID through base-class helpers. The attribute keeps that transaction ID so writing
 * reapplies the same mask. getValueLength must match the byte count that writeValueTo emits.
 */
package fm.liveswitch.stun.turn;

public class XorPeerAddressAttribute extends fm.liveswitch.stun.Attribute {
    private String _ipAddress;

    public String getIPAddress() {
        return _ipAddress;
    }

    private int _port;

    public int getPort() {
        return _port;
    }

    private fm.liveswitch.DataBuffer _transactionId;

    public fm.liveswitch.DataBuffer getTransactionId() {
        return _transactionId;
    }

    @Override
    public int getTypeValue() {
        return fm.liveswitch.stun.Attribute.getXorPeerAddressType();
    }

    @Override
    protected int getValueLength() {
        // IPv4 needs 4 header bytes plus 4 address bytes, giving 8. Any other type gets 4 plus 16
        // bytes, giving 20.
        if (fm.liveswitch.Global.equals(fm.liveswitch.LocalNetwork.getAddressType(getIPAddress()), fm.liveswitch.AddressType.IPv4)) {
            return 8;
        } else {
            return 20;
        }
    }

    public static XorPeerAddressAttribute readValueFrom(fm.liveswitch.DataBuffer buffer, int valueOffset, fm.liveswitch.DataBuffer transactionId) {
        // The leading byte at valueOffset is never read here, so parsing starts at the family
        // byte.
        fm.liveswitch.AddressType addressType = fm.liveswitch.stun.Attribute.readAddressType(buffer, valueOffset + 1);

        // A family that maps to assigned value 0 yields null rather than an attribute, so callers
        // must check the result.
        if (fm.liveswitch.Global.equals(addressType, fm.liveswitch.AddressType.getByAssignedValue(0))) {
            return null;
        }

        XorPeerAddressAttribute xorPeerAddressAttribute = new XorPeerAddressAttribute();

        xorPeerAddressAttribute.setTransactionId(transactionId);

        xorPeerAddressAttribute.setPort(fm.liveswitch.stun.Attribute.readXorPort(buffer, valueOffset + 2, transactionId));
        xorPeerAddressAttribute.setIPAddress(fm.liveswitch.stun.Attribute.readXorIPAddress(buffer, valueOffset + 4, addressType, transactionId));

        return xorPeerAddressAttribute;
    }

    public void setIPAddress(String value) {
        _ipAddress = value;
    }

    public void setPort(int value) {
        _port = value;
    }

    private void setTransactionId(fm.liveswitch.DataBuffer value) {
        _transactionId = value;
    }

    @Override
    public String toString() {
        return fm.liveswitch.StringExtensions.format("XOR-PEER-ADDRESS {0}:{1}", getIPAddress(), fm.liveswitch.IntegerExtensions.toString(getPort()));
    }

    @Override
    protected void writeValueTo(fm.liveswitch.DataBuffer buffer, int valueOffset) {
        fm.liveswitch.AddressType addressType = fm.liveswitch.LocalNetwork.getAddressType(getIPAddress());

        // Writes the leading byte as zero. readValueFrom skips this byte.
        buffer.write8(0, valueOffset);

        fm.liveswitch.stun.Attribute.writeAddressType(buffer, valueOffset + 1, addressType);

        super.writeXorPort(buffer, valueOffset + 2, getPort(), getTransactionId());
        super.writeXorIPAddress(buffer, valueOffset + 4, addressType, getIPAddress(), getTransactionId());
    }

    public XorPeerAddressAttribute(String ipAddress, int port, fm.liveswitch.DataBuffer transactionId) {
        // Only this constructor sanitizes the address. setIPAddress stores its value unchanged,
        // and that value then drives getValueLength.
        setIPAddress(fm.liveswitch.TransportAddress.sanitizeIPAddress(ipAddress));
        setPort(port);
        setTransactionId(transactionId);
    }

    /**
     * readValueFrom uses this constructor and fills each field through the setters.
     */
    private XorPeerAddressAttribute() {}
}
