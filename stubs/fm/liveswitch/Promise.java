// Stands in for the commercial LiveSwitch SDK (not served): a future settled by its owner.
package fm.liveswitch;

public class Promise<T> extends Future<T> {
    public boolean resolve(T result) {
        return settle(result, null);
    }

    public boolean reject(Exception exception) {
        return settle(null, exception);
    }
}
