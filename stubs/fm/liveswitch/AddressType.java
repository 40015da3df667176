// Stands in for the commercial LiveSwitch SDK (not served): IP address families with their STUN assigned values.
package fm.liveswitch;

public enum AddressType {
    Unknown(0), IPv4(1), IPv6(2);

    private final int _assignedValue;

    AddressType(int assignedValue) {
        _assignedValue = assignedValue;
    }

    public int getAssignedValue() {
        return _assignedValue;
    }

    public static AddressType getByAssignedValue(int value) {
        for (AddressType type : values()) {
            if (type._assignedValue == value) {
                return type;
            }
        }
        return Unknown;
    }
}
