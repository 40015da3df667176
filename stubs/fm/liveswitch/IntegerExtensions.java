// Stands in for the commercial LiveSwitch SDK (not served): integer helpers.
package fm.liveswitch;

public class IntegerExtensions {
    public static String toString(int value) {
        return String.valueOf(value);
    }
}
