// Stands in for the commercial LiveSwitch SDK (not served): a function of one argument.
package fm.liveswitch;

public interface IFunction1<T, R> {
    R invoke(T p);
}
