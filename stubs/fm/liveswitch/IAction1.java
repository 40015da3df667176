// Stands in for the commercial LiveSwitch SDK (not served): a callback with one argument.
package fm.liveswitch;

public interface IAction1<T> {
    void invoke(T p);
}
