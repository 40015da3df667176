package fm.liveswitch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
        _executor = Executors.newFixedThreadPool(1);
    }

    public void enqueue(final T item) {
        _queueCount.increment();
        _executor.submit(new Runnable() {
            @Override
            public void run() {
                _queueCount.decrement();
                _action.invoke(item);
            }
        });
    }
}
