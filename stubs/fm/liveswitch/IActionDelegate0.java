// Stands in for the commercial LiveSwitch SDK (not served): a named callback without arguments.
package fm.liveswitch;

public interface IActionDelegate0 extends IAction0 {
    String getId();
}
