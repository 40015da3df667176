// Stands in for the commercial LiveSwitch SDK (not served): MAC algorithms.
package fm.liveswitch;

public enum MacType {
    HmacMd5, HmacSha1, HmacSha256
}
