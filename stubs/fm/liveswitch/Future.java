// Stands in for the commercial LiveSwitch SDK (not served): a result that arrives later; callbacks run on the thread that settles it.
package fm.liveswitch;

import java.util.ArrayList;

public class Future<T> {
    private final ArrayList<IAction1<T>> _onResolve = new ArrayList<IAction1<T>>();
    private final ArrayList<IAction1<Exception>> _onReject = new ArrayList<IAction1<Exception>>();
    private boolean _done;
    private T _result;
    private Exception _exception;

    protected boolean settle(T result, Exception exception) {
        ArrayList<IAction1<T>> onResolve;
        ArrayList<IAction1<Exception>> onReject;
        synchronized (this) {
            if (_done) {
                return false;
            }
            _done = true;
            _result = result;
            _exception = exception;
            onResolve = new ArrayList<IAction1<T>>(_onResolve);
            onReject = new ArrayList<IAction1<Exception>>(_onReject);
            notifyAll();
        }
        if (exception == null) {
            for (IAction1<T> action : onResolve) {
                action.invoke(result);
            }
        } else {
            for (IAction1<Exception> action : onReject) {
                action.invoke(exception);
            }
        }
        return true;
    }

    public Future<T> then(IAction1<T> resolveAction, IAction1<Exception> rejectAction) {
        synchronized (this) {
            if (!_done) {
                if (resolveAction != null) {
                    _onResolve.add(resolveAction);
                }
                if (rejectAction != null) {
                    _onReject.add(rejectAction);
                }
                return this;
            }
        }
        if (_exception == null && resolveAction != null) {
            resolveAction.invoke(_result);
        } else if (_exception != null && rejectAction != null) {
            rejectAction.invoke(_exception);
        }
        return this;
    }

    public Future<T> then(IAction1<T> resolveAction) {
        return then(resolveAction, null);
    }

    public Future<T> fail(IAction1<Exception> rejectAction) {
        return then((IAction1<T>) null, rejectAction);
    }

    /** Chains the next step; a failure goes to rejectAction if given, else on to the returned future. */
    public <R> Future<R> then(final IFunction1<T, Future<R>> resolveFunction, final IAction1<Exception> rejectAction) {
        final Promise<R> promise = new Promise<R>();
        then(new IAction1<T>() {
            public void invoke(T result) {
                try {
                    resolveFunction.invoke(result).then(new IAction1<R>() {
                        public void invoke(R next) {
                            promise.resolve(next);
                        }
                    }, new IAction1<Exception>() {
                        public void invoke(Exception ex) {
                            promise.reject(ex);
                        }
                    });
                } catch (Exception ex) {
                    promise.reject(ex);
                }
            }
        }, new IAction1<Exception>() {
            public void invoke(Exception ex) {
                if (rejectAction != null) {
                    rejectAction.invoke(ex);
                } else {
                    promise.reject(ex);
                }
            }
        });
        return promise;
    }

    public <R> Future<R> then(IFunction1<T, Future<R>> resolveFunction) {
        return then(resolveFunction, null);
    }

    /** Blocks until settled; a rejection is thrown. */
    public T waitForResult() {
        synchronized (this) {
            while (!_done) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        if (_exception != null) {
            throw new RuntimeException(_exception);
        }
        return _result;
    }
}
