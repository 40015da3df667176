// Stands in for the commercial LiveSwitch SDK (not served): hash algorithms.
package fm.liveswitch;

public enum HashType {
    Md5, Sha1, Sha256
}
