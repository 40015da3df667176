// Stands in for the commercial LiveSwitch SDK (not served): transport address helpers.
package fm.liveswitch;

public class TransportAddress {
    /** Drops the brackets around an IPv6 literal. */
    public static String sanitizeIPAddress(String ipAddress) {
        return ipAddress.startsWith("[") && ipAddress.endsWith("]") ? ipAddress.substring(1, ipAddress.length() - 1) : ipAddress;
    }
}
