// Stands in for the commercial LiveSwitch SDK (not served): an ASN.1 value holding other values.
package fm.liveswitch;

abstract class Asn1Array extends Asn1Any {
    private Asn1Any[] _values;

    public Asn1Any[] getValues() {
        return _values;
    }

    public void setValues(Asn1Any[] values) {
        _values = values;
    }
}
