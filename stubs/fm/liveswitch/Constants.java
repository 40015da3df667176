// Stands in for the commercial LiveSwitch SDK (not served): time constants (.NET-style ticks of 100 ns).
package fm.liveswitch;

public class Constants {
    public static long getTicksPerMillisecond() {
        return 10000;
    }
}
