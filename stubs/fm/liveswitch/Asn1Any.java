// Stands in for the commercial LiveSwitch SDK (not served): its ASN.1 value base: DER encoding (tag, length, contents) and parsing.
package fm.liveswitch;

import java.util.Arrays;

abstract class Asn1Any {
    public abstract byte[] getContents();

    public abstract void getProperties(IntegerHolder tagNumber, IntegerHolder tagClass, BooleanHolder isConstructed, BooleanHolder isIndefinite);

    /** Identifier octet (low tag numbers), definite length in short or long form, then the contents. */
    public byte[] getBytes() {
        IntegerHolder tagNumber = new IntegerHolder(0);
        IntegerHolder tagClass = new IntegerHolder(0);
        BooleanHolder isConstructed = new BooleanHolder(false);
        getProperties(tagNumber, tagClass, isConstructed, new BooleanHolder(false));
        byte[] contents = getContents();
        ByteCollection bytes = new ByteCollection();
        bytes.addRange(new byte[] {(byte) ((tagClass.getValue() << 6) | (isConstructed.getValue() ? 0x20 : 0) | tagNumber.getValue())});
        int length = contents.length;
        if (length < 0x80) {
            bytes.addRange(new byte[] {(byte) length});
        } else {
            int count = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
            byte[] header = new byte[count + 1];
            header[0] = (byte) (0x80 | count);
            for (int i = 0; i < count; i++) {
                header[count - i] = (byte) (length >> (8 * i));
            }
            bytes.addRange(header);
        }
        bytes.addRange(contents);
        return bytes.toArray();
    }

    /** Parses one value at offset (octet strings and sequences); null for other or malformed values. */
    public static Asn1Any parseBytes(byte[] data, int offset, IntegerHolder bytesRead) {
        if (offset + 2 > data.length) {
            return null;
        }
        int tagNumber = data[offset] & 0x1F;
        int index = offset + 1;
        int length = data[index++] & 0xFF;
        if (length >= 0x80) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count && index < data.length; i++) {
                length = (length << 8) | (data[index++] & 0xFF);
            }
        }
        if (index + length > data.length) {
            return null;
        }
        byte[] contents = Arrays.copyOfRange(data, index, index + length);
        bytesRead.setValue(index + length - offset);
        if (tagNumber == Asn1UniversalTag._octetString) {
            return Asn1OctetString.parseContents(contents);
        }
        if (tagNumber == Asn1UniversalTag._sequence) {
            return Asn1Sequence.parseContents(contents);
        }
        return null;
    }
}
