/*
 * Concatenates the MD5 and SHA-1 digests of one input into a reused 36-byte pooled buffer, which
 * destroy frees.
 */
package fm.liveswitch;

public class Md5Sha1HashContext
{
	private HashContext _md5 = new HashContext(HashType.Md5);
	private HashContext _sha1 = new HashContext(HashType.Sha1);
	private DataBuffer _output = DataBufferPool.getInstance().take(36);

	public DataBuffer compute(DataBuffer buffer)
	{
		DataBuffer md5 = _md5.compute(buffer);
		DataBuffer sha1 = _sha1.compute(buffer);

		// MD5's 16 bytes start at 0 and SHA-1's 20 start at 16; each call overwrites the last
		// result.
		_output.write(md5, 0);
		_output.write(sha1, 16);

		return _output;
	}

	public void destroy()
	{
		_md5.destroy();
		_sha1.destroy();
		_output.free();
	}
}
