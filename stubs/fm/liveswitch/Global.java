// Stands in for the commercial LiveSwitch SDK (not served): null-safe equality.
package fm.liveswitch;

public class Global {
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
