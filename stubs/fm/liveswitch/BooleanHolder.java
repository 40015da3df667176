// Stands in for the commercial LiveSwitch SDK (not served): a mutable boolean.
package fm.liveswitch;

public class BooleanHolder {
    private boolean _value;

    public BooleanHolder(boolean value) {
        _value = value;
    }

    public boolean getValue() {
        return _value;
    }

    public void setValue(boolean value) {
        _value = value;
    }
}
