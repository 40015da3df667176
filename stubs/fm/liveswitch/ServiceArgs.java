// Stands in for the commercial LiveSwitch SDK (not served): service arguments.
package fm.liveswitch;

public class ServiceArgs {
}
