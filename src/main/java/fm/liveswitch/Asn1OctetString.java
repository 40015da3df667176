/*
 * Represents an ASN.1 OCTET STRING whose bytes are held as a string converted through
 * BitAssistant. The byte accessors, the string accessors and getContents all read that one stored
 * field. getProperties reports universal tag 4, primitive, with definite length.
 */
package fm.liveswitch;

class Asn1OctetString extends Asn1Any
{
	private static String _defaultValue = "";
	private String __value;

	public Asn1OctetString()
	{
	}

	public Asn1OctetString(byte[] value)
	{
		setValueBytes(value);
	}

	public Asn1OctetString(String value)
	{
		setValue(value);
	}

	@Override
	public byte[] getContents()
	{
		return BitAssistant.getHexBytes(getValue());
	}

	@Override
	public void getProperties(IntegerHolder tagNumber, IntegerHolder tagClass, BooleanHolder isConstructed, BooleanHolder isIndefinite)
	{
		tagNumber.setValue(4);
		tagClass.setValue(0);
		isConstructed.setValue(false);
		isIndefinite.setValue(false);
	}

	public String getValue()
	{
		// A null field reads back as the default, so getValue never returns null.
		return __value == null ? _defaultValue : __value;
	}
	public void setValue(String value)
	{
		__value = value == null ? _defaultValue : value;
	}

	public byte[] getValueBytes()
	{
		return BitAssistant.getHexBytes(getValue());
	}
	public void setValueBytes(byte[] value)
	{
		setValue(BitAssistant.getHexString(value));
	}

	public static Asn1OctetString parseContents(byte[] data)
	{
		return new Asn1OctetString(BitAssistant.getHexString(data));
	}
}
