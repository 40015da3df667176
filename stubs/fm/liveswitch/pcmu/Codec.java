// Stands in for the commercial LiveSwitch SDK (not served): its G.711 mu-law codec, written from ITU-T Recommendation G.711 (16-bit linear PCM in, 8-bit mu-law out).
package fm.liveswitch.pcmu;

public class Codec {
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    /** 16-bit linear sample (the low 16 bits of value) to one mu-law byte. */
    public static int compress(int value) {
        int sample = (short) value;
        int sign = sample < 0 ? 0x80 : 0;
        if (sign != 0) {
            sample = -sample;
        }
        if (sample > CLIP) {
            sample = CLIP;
        }
        sample += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return ~(sign | (exponent << 4) | mantissa) & 0xFF;
    }

    /** One mu-law byte to a 16-bit linear sample. */
    public static int decompress(int value) {
        int ulaw = ~value & 0xFF;
        int exponent = (ulaw >> 4) & 0x07;
        int sample = ((((ulaw & 0x0F) << 3) + BIAS) << exponent) - BIAS;
        return (ulaw & 0x80) != 0 ? -sample : sample;
    }
}
