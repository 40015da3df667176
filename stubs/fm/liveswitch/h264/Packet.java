// Stands in for the commercial LiveSwitch SDK (not served): its H.264 RTP payload reader, written from RFC 6184 (single NAL unit, STAP-A, FU-A).
package fm.liveswitch.h264;

import fm.liveswitch.DataBuffer;

import java.util.ArrayList;

public class Packet {
    private int _naluType;
    private boolean _fragmentStart;
    private boolean _fragmentEnd;
    private final ArrayList<Nalu> _nalus = new ArrayList<Nalu>();

    /** Null when the payload is empty, malformed or of a packetization this reader does not take. */
    public static Packet wrap(DataBuffer buffer) {
        if (buffer == null || buffer.getLength() < 1) {
            return null;
        }
        Packet packet = new Packet();
        packet._naluType = NaluType.getNaluType(buffer.read8(0));
        if (NaluType.isSingleNalu(packet._naluType) && packet._naluType != NaluType._unknown) {
            packet._nalus.add(new Nalu(buffer));
        } else if (packet._naluType == NaluType._stapA) {
            int offset = 1;
            while (offset + 2 <= buffer.getLength()) {
                int size = buffer.read16(offset);
                offset += 2;
                if (size == 0 || offset + size > buffer.getLength()) {
                    return null;
                }
                packet._nalus.add(new Nalu(buffer.subset(offset, size)));
                offset += size;
            }
        } else if (packet._naluType == NaluType._fuA && buffer.getLength() > 2) {
            int indicator = buffer.read8(0);
            int header = buffer.read8(1);
            packet._fragmentStart = (header & 0x80) != 0;
            packet._fragmentEnd = (header & 0x40) != 0;
            // The NAL unit header is rebuilt from the indicator's F/NRI bits and the FU header's type.
            DataBuffer nalu = DataBuffer.allocate(buffer.getLength() - 1);
            nalu.write8((indicator & 0xE0) | (header & 0x1F), 0);
            nalu.write(buffer.subset(2), 1);
            packet._nalus.add(new Nalu(nalu));
        } else {
            return null;
        }
        return packet;
    }

    public int getNaluType() {
        return _naluType;
    }

    public boolean getFragmentStart() {
        return _fragmentStart;
    }

    public boolean getFragmentEnd() {
        return _fragmentEnd;
    }

    public Nalu[] getNalus() {
        return _nalus.toArray(new Nalu[0]);
    }
}
