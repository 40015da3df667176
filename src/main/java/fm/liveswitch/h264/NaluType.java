/*
 * Holds NAL unit type codes as int constants, with helpers that map a header byte to a known code
 * and test a type's range.
 */
package fm.liveswitch.h264;

class NaluType {
    public static int _unknown = 0;
    public static int _slice = 1;
    public static int _idr = 5;
    public static int _sei = 6;
    public static int _sps = 7;
    public static int _pps = 8;
    public static int _aud = 9;
    public static int _stapA = 24;
    public static int _stapB = 25;
    public static int _mtap16 = 26;
    public static int _mtap24 = 27;
    public static int _fuA = 28;
    public static int _fuB = 29;

    public NaluType()
    {
    }

    public static int getNaluType(int octet0)
    {
        // The low five bits of the header byte hold the type, e.g. 0x7C & 31 = 28, FU-A.
        int octet0h8 = octet0 & 31;

        // Listed types map to themselves; any other value, _aud (9) included, gives 0.
        if (octet0h8 == 1)
            return 1;
        else if (octet0h8 == 5)
            return 5;
        else if (octet0h8 == 6)
            return 6;
        else if (octet0h8 == 7)
            return 7;
        else if (octet0h8 == 8)
            return 8;
        else if (octet0h8 == 24)
            return 24;
        else if (octet0h8 == 25)
            return 25;
        else if (octet0h8 == 26)
            return 26;
        else if (octet0h8 == 27)
            return 27;
        else if (octet0h8 == 28)
            return 28;
        else if (octet0h8 == 29)
            return _fuB;
        else
            return 0;
    }

    public static boolean isSingleNalu(int octet0h8)
    {
        // True for 0 through 22, so 0 counts too, while 23 and the aggregation and fragment types
        // 24 to 29 give false.
        return octet0h8 >= 0 && octet0h8 < 23;
    }
}
