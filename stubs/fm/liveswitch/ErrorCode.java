// Stands in for the commercial LiveSwitch SDK (not served): error codes.
package fm.liveswitch;

public enum ErrorCode {
    StunUnauthorized,
    StunAddressFamilyNotSupported
}
