// Stands in for the commercial LiveSwitch SDK (not served): array helpers.
package fm.liveswitch;

public class ArrayExtensions {
    public static int getLength(byte[] array) {
        return array == null ? 0 : array.length;
    }

    public static int getLength(Object[] array) {
        return array == null ? 0 : array.length;
    }
}
