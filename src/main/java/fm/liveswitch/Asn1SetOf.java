/*
 * Encodes an ASN.1 SET OF with universal tag 17: each element is encoded, the encodings are sorted
 * with compareByteArrays and then joined, giving the ascending order that the DER rules require
 * for SET OF.
 */
package fm.liveswitch;

import java.util.ArrayList;

class Asn1SetOf<T extends Asn1Any> extends Asn1ArrayOf<T>
{
	public Asn1SetOf(T[] values)
	{
		super.setValues(values);
	}

	public Asn1SetOf()
	{
	}

	/**
	 * Orders encodings lexicographically by unsigned byte value, with a proper prefix sorting
	 * first; a null left sorts below anything, even a null right.
	 */
	private CompareResult compareByteArrays(byte[] left, byte[] right)
	{
		if (left == null)
		{
			return CompareResult.Negative;
		}

		if (right == null)
		{
			return CompareResult.Positive;
		}

		for (int i = 0; i < MathAssistant.min(ArrayExtensions.getLength(left), ArrayExtensions.getLength(right)); i++)
		{
			// Masking with 0xFF compares bytes as unsigned values: 0x80 becomes 128 and sorts
			// after 0x7F, whereas signed Java bytes would put it first as -128.
			int leftByte = left[i] & 0xFF;
			int rightByte = right[i] & 0xFF;

			if (leftByte < rightByte)
			{
				return CompareResult.Negative;
			}

			if (leftByte > rightByte)
			{
				return CompareResult.Positive;
			}
		}

		// The arrays are equal up to the shorter length, so the shorter one comes first, e.g. {01}
		// before {01 00}.
		if (ArrayExtensions.getLength(left) < ArrayExtensions.getLength(right))
		{
			return CompareResult.Negative;
		}

		if (ArrayExtensions.getLength(left) > ArrayExtensions.getLength(right))
		{
			return CompareResult.Positive;
		}

		return CompareResult.Equal;
	}

	@Override
	public byte[] getContents()
	{
		ArrayList<byte[]> bytes = new ArrayList<byte[]>();
		for (T value : super.getValues())
		{
			bytes.add(value.getBytes());
		}

		Sort.quickSort(bytes, new IFunctionDelegate2<byte[], byte[], CompareResult>()
		{
			@Override
			public CompareResult invoke(byte[] left, byte[] right)
			{
				return compareByteArrays(left, right);
			}

			@Override
			public String getId() {return "fm.liveswitch.Asn1SetOf<T>.compareByteArrays";}
		});

		ByteCollection output = new ByteCollection();
		for (byte[] value : bytes)
		{
			output.addRange(value);
		}

		return output.toArray();
	}

	@Override
	public void getProperties(IntegerHolder tagNumber, IntegerHolder tagClass, BooleanHolder isConstructed, BooleanHolder isIndefinite)
	{
		tagNumber.setValue(17);
		tagClass.setValue(0);
		isConstructed.setValue(true);
		isIndefinite.setValue(false);
	}
}
