/*
 * Encodes an ASN.1 SEQUENCE OF with universal tag 16, constructed, with definite length; the
 * contents are each element's full encoding appended in stored order, unsorted.
 */
package fm.liveswitch;

class Asn1SequenceOf<T extends Asn1Any> extends Asn1ArrayOf<T>
{
	public Asn1SequenceOf(T[] values)
	{
		super.setValues(values);
	}

	public Asn1SequenceOf()
	{
	}

	@Override
	public byte[] getContents()
	{
		ByteCollection bytes = new ByteCollection();
		for (T value : super.getValues())
		{
			bytes.addRange(value.getBytes());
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
}
