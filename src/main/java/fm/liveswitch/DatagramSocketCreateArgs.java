/*
 * Carries one flag, fixed at construction, saying whether the datagram socket being created uses
 * IPv6.
 */
package fm.liveswitch;

public class DatagramSocketCreateArgs {
    private boolean ipv6;

    public boolean getIPv6() {
        return ipv6;
    }

    private void setIPv6(boolean value) {
        ipv6 = value;
    }

    public DatagramSocketCreateArgs(boolean ipv6) {
        setIPv6(ipv6);
    }
}
