// Stands in for the commercial LiveSwitch SDK (not served): an object carrying dynamic properties (none are used here).
package fm.liveswitch;

public class Dynamic {
}
