/*
 * Encodes and decodes an ASN.1 SEQUENCE: the contents are the child encodings joined in stored
 * order, and parsing walks the bytes element by element through Asn1Any.parseBytes.
 */
package fm.liveswitch;

import java.util.ArrayList;

class Asn1Sequence extends Asn1Array
{
	public Asn1Sequence(Asn1Any[] values)
	{
		super.setValues(values);
	}

	public Asn1Sequence()
	{
		this(new Asn1Any[] {});
	}

	@Override
	public byte[] getContents()
	{
		ByteCollection bytes = new ByteCollection();
		for (Asn1Any value : super.getValues())
		{
			// Null children are skipped, so they add no bytes.
			if (value != null)
			{
				bytes.addRange(value.getBytes());
			}
		}
		return bytes.toArray();
	}

	@Override
	public void getProperties(IntegerHolder tagNumber, IntegerHolder tagClass, BooleanHolder isConstructed, BooleanHolder isIndefinite)
	{
		tagNumber.setValue(16);
		tagClass.setValue(0);
		isConstructed.setValue(true);
		isIndefinite.setValue(false);
	}

	public static Asn1Sequence parseContents(byte[] data)
	{
		ArrayList<Asn1Any> items = new ArrayList<Asn1Any>();
		for (int i = 0; i < ArrayExtensions.getLength(data); )
		{
			IntegerHolder bytesRead = new IntegerHolder(0);
			Asn1Any item = Asn1Any.parseBytes(data, i, bytesRead);
			// Advance by the number of bytes the child consumed. Any child that fails to parse
			// makes the whole parse return null. Empty data yields an empty sequence.
			i += bytesRead.getValue();

			if (item == null)
				return null;
			items.add(item);
		}

		return new Asn1Sequence(items.toArray(new Asn1Any[] {}));
	}
}
