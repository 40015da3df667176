// Stands in for the commercial LiveSwitch SDK (not served): general helpers.
package fm.liveswitch;

public class Utility {
    public static <T> T firstOrDefault(T[] array) {
        return array == null || array.length == 0 ? null : array[0];
    }
}
