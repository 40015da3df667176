/*
 * Abstract base for MAC contexts: compute and destroy delegate to subclass hooks, and a static
 * helper performs a one-shot computation.
 */
package fm.liveswitch;

public abstract class MacContextBase
{
	public DataBuffer compute(DataBuffer plaintext)
	{
		return doCompute(plaintext);
	}

	/**
	 * Creates a MacContext for the type and key, computes once, then destroys the context before
	 * returning the result.
	 */
	public static DataBuffer compute(MacType macType, DataBuffer key, DataBuffer plaintext)
	{
		DataBuffer ciphertext;

		MacContext mc = new MacContext(macType, key);
		ciphertext = mc.compute(plaintext);
		mc.destroy();

		return ciphertext;
	}

	public void destroy()
	{
		doDestroy();
	}

	private MacType _type;

	public MacType getType()
	{
		return _type;
	}

	private void setType(MacType value)
	{
		_type = value;
	}

	public MacContextBase(MacType type)
	{
		setType(type);
	}

	protected abstract DataBuffer doCompute(DataBuffer plaintext);

	protected abstract void doDestroy();
}
