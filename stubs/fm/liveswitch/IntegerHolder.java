// Stands in for the commercial LiveSwitch SDK (not served): a mutable int.
package fm.liveswitch;

public class IntegerHolder {
    private int _value;

    public IntegerHolder(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    public void setValue(int value) {
        _value = value;
    }
}
