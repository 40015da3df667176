// Stands in for the commercial LiveSwitch SDK (not served): the result of a comparison.
package fm.liveswitch;

public enum CompareResult {
    Negative, Equal, Positive
}
