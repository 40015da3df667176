/*
 * Turns one H.264 RTP payload into a video fragment. The constructor parses it with Packet.wrap
 * and sets first/last flags, then sizes a pooled buffer and copies the NAL units into it. First
 * fragments prefix each unit with the start code, and later ones drop each unit's first byte.
 */
package fm.liveswitch.h264;

import fm.liveswitch.DataBuffer;
import fm.liveswitch.DataBufferPool;
import fm.liveswitch.IntegerHolder;
import fm.liveswitch.RtpPacketHeader;
import fm.liveswitch.VideoFragment;

public class Fragment extends VideoFragment
{
    @Override
    public void destroy()
    {
        // Releases the buffer the constructor took from DataBufferPool.
        super.getBuffer().free();
    }

    public Fragment(RtpPacketHeader headers, DataBuffer buffer)
    {
        Packet rtpPacket = Packet.wrap(buffer);
        if (rtpPacket == null)
            throw new RuntimeException(new Exception("Could not parse H.264 packet."));

        // Only FU-A packets split a NAL unit, so their start and end bits decide first and last;
        // any other type is whole in one fragment.
        if (rtpPacket.getNaluType() == NaluType._fuA)
        {
            super.setFirst(rtpPacket.getFragmentStart());
            super.setLast(rtpPacket.getFragmentEnd());
        }
        else
        {
            super.setFirst(true);
            super.setLast(true);
        }

        int length = 0;
        for (Nalu nalu : rtpPacket.getNalus())
        {
            if (super.getFirst())
            {
                length += Nalu.getStartCode().getLength();
                length += nalu.getBuffer().getLength();
            }
            else
            {
                // Later pieces skip one header byte per unit, e.g. a 1,200-byte unit adds 1,199.
                length += nalu.getBuffer().getLength() - 1;
            }
        }
        // The buffer is sized exactly to length, so the copy loop below must follow the same
        // first/non-first rule as this sizing loop.
        super.setBuffer(DataBufferPool.getInstance().take(length));
        int offset = 0;

        for (Nalu nalu : rtpPacket.getNalus())
        {
            if (super.getFirst())
            {
                // write returns the advanced offset through the holder, which is read back before
                // the next write.
                IntegerHolder offsetHolder = new IntegerHolder(offset);
                super.getBuffer().write(Nalu.getStartCode(), offset, offsetHolder);
                offset = offsetHolder.getValue();
                offsetHolder = new IntegerHolder(offset);
                super.getBuffer().write(nalu.getBuffer(), offset, offsetHolder);
                offset = offsetHolder.getValue();
            }
            else
            {
                IntegerHolder offsetHolder = new IntegerHolder(offset);
                super.getBuffer().write(nalu.getBuffer().subset(1), offset, offsetHolder);
                offset = offsetHolder.getValue();
            }
        }
    }
}
