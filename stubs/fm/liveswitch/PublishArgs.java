// Stands in for the commercial LiveSwitch SDK (not served): publish arguments.
package fm.liveswitch;

public class PublishArgs {
}
