/*
 * Auto-reset event on a ManagedCondition monitor: set raises a flag and wakes all waiters, but the
 * first to retake the lock clears it, so the others wait again.
 */
package fm.liveswitch;

public class ManagedAutoResetEvent
{
	private ManagedCondition __condition = new ManagedCondition();
	private boolean __signaled = false;

	public void set()
	{
		synchronized (__condition)
		{
			__signaled = true;
			__condition.pulseAll();
		}
	}

	public void waitOne()
	{
		synchronized (__condition)
		{
			while (!__signaled && !Thread.currentThread().isInterrupted())
			{
				__condition.halt();
			}
			__signaled = false;
		}
	}

	public void waitOne(int millisecondsTimeout)
	{
		synchronized (__condition)
		{
			long start = System.currentTimeMillis();
			int remaining = millisecondsTimeout;
			while (!__signaled && !Thread.currentThread().isInterrupted())
			{
				__condition.halt(remaining);
				// Time left is recomputed from the start, so early wakeups don't stretch the
				// total: a 100 ms timeout woken at 40 ms waits 60 more.
				remaining = millisecondsTimeout - (int)(System.currentTimeMillis() - start);
				if (remaining <= 0)
				{
					break;
				}
			}
			__signaled = false;
		}
	}
}
