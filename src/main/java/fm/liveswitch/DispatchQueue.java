/*
 * Runs one action on each enqueued item, one item at a time, on a single pooled worker, in
 * submission order through an unbounded FIFO work queue.
 */
package fm.liveswitch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DispatchQueue<T> {
    private IAction1<T> _action;
    private AtomicLong _queueCount;
    private ExecutorService _executor;

    public long getQueueCount() {
        return _queueCount.getValue();
    }

    public DispatchQueue(IAction1<T> action) {
        _action = action;
        _queueCount = new AtomicLong();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true); // an idle worker ends, so an unused queue holds no thread
        _executor = executor;
    }

    public void enqueue(final T item) {
        // The count is raised before submitting, so it never dips below zero when the task starts
        // quickly.
        _queueCount.increment();
        _executor.submit(new Runnable() {
            @Override
            public void run() {
                // The count drops before the action runs, so it counts only items still waiting
                // and not the one in progress.
                _queueCount.decrement();
                _action.invoke(item);
            }
        });
    }
}
