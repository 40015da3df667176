/*
 * Measures elapsed time from System.nanoTime in ticks of Constants.getTicksPerMillisecond; a zero
 * startTime means never started, and a zero stopTime means still running.
 */
package fm.liveswitch;

public class ManagedStopwatch
{
	public static long getTimestamp()
	{
		long timeStamp = System.nanoTime();
		// Whole milliseconds and the nanosecond remainder are scaled separately to keep the
		// multiply small: 2,500,000 ns gives two milliseconds of ticks plus half a millisecond's.
		long other = (timeStamp / 1000000) * Constants.getTicksPerMillisecond();
		timeStamp = other + ((timeStamp % 1000000) * Constants.getTicksPerMillisecond()) / 1000000;
		return timeStamp;
	}

	private long startTime = 0;
	private long stopTime = 0;

	public long getElapsedTicks()
	{
		if (this.startTime == 0)
		{
			return 0;
		}
		else if (this.stopTime == 0)
		{
			return ((System.nanoTime() - this.startTime) * Constants.getTicksPerMillisecond()) / 1000000;
		}
		else
		{
			return ((stopTime - startTime) * Constants.getTicksPerMillisecond()) / 1000000;
		}
	}

	public long getElapsedMilliseconds()
	{
		return getElapsedTicks() / Constants.getTicksPerMillisecond();
	}

	public void start()
	{
		this.startTime = System.nanoTime();
		this.stopTime = 0;
	}

	public void stop()
	{
		this.stopTime = System.nanoTime();
	}

	public void restart()
	{
		start();
	}
}
