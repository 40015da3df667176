// Stands in for the commercial LiveSwitch SDK (not served): joining of several futures.
package fm.liveswitch;

public class PromiseBase {
    /** Resolves once every future has resolved; rejects with the first failure. */
    public static Future<Object> all(Future<?>[] futures) {
        final Promise<Object> promise = new Promise<Object>();
        final int[] left = {futures.length};
        if (futures.length == 0) {
            promise.resolve(null);
        }
        for (Future<?> future : futures) {
            ((Future<Object>) future).then(new IAction1<Object>() {
                public void invoke(Object result) {
                    synchronized (left) {
                        if (--left[0] > 0) {
                            return;
                        }
                    }
                    promise.resolve(null);
                }
            }, new IAction1<Exception>() {
                public void invoke(Exception ex) {
                    promise.reject(ex);
                }
            });
        }
        return promise;
    }
}
