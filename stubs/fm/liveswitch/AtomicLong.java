// Stands in for the commercial LiveSwitch SDK (not served): a thread-safe counter.
package fm.liveswitch;

public class AtomicLong {
    private final java.util.concurrent.atomic.AtomicLong _value = new java.util.concurrent.atomic.AtomicLong();

    public long getValue() {
        return _value.get();
    }

    public long increment() {
        return _value.incrementAndGet();
    }

    public long decrement() {
        return _value.decrementAndGet();
    }
}
