// Stands in for the commercial LiveSwitch SDK (not served): an ASN.1 value holding values of one type.
package fm.liveswitch;

abstract class Asn1ArrayOf<T extends Asn1Any> extends Asn1Any {
    private T[] _values;

    public T[] getValues() {
        return _values;
    }

    public void setValues(T[] values) {
        _values = values;
    }
}
