// Stands in for the commercial LiveSwitch SDK (not served): a callback with two arguments.
package fm.liveswitch;

public interface IAction2<T1, T2> {
    void invoke(T1 p1, T2 p2);
}
