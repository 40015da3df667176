package fm.liveswitch;

public class ManagedAutoResetEvent
{
	private ManagedCondition __condition = new ManagedCondition();

	public void set()
	{
		synchronized (__condition)
		{
			__condition.pulseAll();
		}
	}

	public void waitOne()
	{
		synchronized (__condition)
		{
			__condition.halt();
		}
	}

	public void waitOne(int millisecondsTimeout)
	{
		synchronized (__condition)
		{
			__condition.halt(millisecondsTimeout);
		}
	}
}
