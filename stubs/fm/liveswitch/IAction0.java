// Stands in for the commercial LiveSwitch SDK (not served): a callback without arguments.
package fm.liveswitch;

public interface IAction0 {
    void invoke();
}
