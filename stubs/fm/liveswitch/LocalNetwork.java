// Stands in for the commercial LiveSwitch SDK (not served): local network helpers.
package fm.liveswitch;

public class LocalNetwork {
    public static AddressType getAddressType(String ipAddress) {
        return ipAddress.contains(":") ? AddressType.IPv6 : AddressType.IPv4;
    }
}
