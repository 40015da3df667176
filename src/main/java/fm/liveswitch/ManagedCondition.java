package fm.liveswitch;

public class ManagedCondition
{
	public void halt()
	{
		try
		{
			this.wait();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public void halt(int millisecondsTimeout)
	{
		// wait(0) would block indefinitely, so a zero timeout waits at least 1 ms
		if (millisecondsTimeout == 0)
		{
			millisecondsTimeout = 1;
		}

		long timeout = millisecondsTimeout;

		try
		{
			this.wait(timeout);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public void pulse()
	{
		this.notify();
	}

	public void pulseAll()
	{
		this.notifyAll();
	}
}
