/*
 * Thread helpers: dispatch runs an action on a shared cached pool, and each instance wraps a
 * daemon thread that calls the given loop with the instance once start runs.
 */
package fm.liveswitch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ManagedThread
{
	public static void sleep(int millisecondsTimeout)
	{
		try
		{
			Thread.sleep(millisecondsTimeout);
		}
		catch (Exception e)
		{
			// Checked exceptions, interruption included, are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public static void dispatch(final IAction0 action)
	{
		exec.submit(new Runnable()
		{
			public void run()
			{
				action.invoke();
			}
		});
	}

	private Thread thread;

	public ManagedThread(final IAction1<ManagedThread> loop)
	{
		final ManagedThread self = this;

		thread = new Thread()
		{
			public void run()
			{
				loop.invoke(self);
			}
		};
		// As a daemon, a still-running loop does not keep the JVM alive at exit.
		thread.setDaemon(true);
	}

	private static ExecutorService exec = Executors.newCachedThreadPool();

	public void start()
	{
		this.thread.start();
	}

	public void loopBegin()
	{
	}

	public void loopEnd()
	{
	}
}
