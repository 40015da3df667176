// Stands in for the commercial LiveSwitch SDK (not served): a named function of two arguments.
package fm.liveswitch;

public interface IFunctionDelegate2<T1, T2, R> {
    R invoke(T1 p1, T2 p2);

    String getId();
}
