/*
 * An RTCP full intra request (FIR) feedback frame whose feedback control information is a run of
 * fixed 8-byte FirEntry records. It can be parsed from an existing buffer, or built from entries
 * whose bytes are copied into a newly allocated frame buffer. Entry accessors never yield null.
 */
package fm.liveswitch;

public class FirControlFrame extends PayloadSpecificControlFrame {
    public FirControlFrame(int sequenceNumber) {
        this(new FirEntry(sequenceNumber));
    }

    public FirControlFrame(DataBuffer dataBuffer) {
        super(getRegisteredFeedbackMessageType(), dataBuffer);

        // FIR Entries
        int firEntryCount = super.getFeedbackControlInformation().getLength() / FirEntry.getFixedPayloadLength();
        this.setEntries(new FirEntry[firEntryCount]);
        // Entries start after the common header and the feedback payload header.
        int offset = MediaControlFrame.getFixedHeaderLength() + FeedbackControlFrame.getFixedPayloadHeaderLength();
        for (int i = 0; i < firEntryCount; ++i) {
            this.getEntries()[i] = new FirEntry(dataBuffer.subset(offset, FirEntry.getFixedPayloadLength()));
            offset += FirEntry.getFixedPayloadLength();
        }
    }

    public FirControlFrame(FirEntry entry) {
        this(entry == null ? null : new FirEntry[] { entry });
    }

    public FirControlFrame(FirEntry[] entries) {
        // Allocates header, payload header and 8 bytes per entry; a null array allocates room for
        // none.
        super(getRegisteredFeedbackMessageType(), DataBuffer.allocate(MediaControlFrame.getFixedHeaderLength() + FeedbackControlFrame.getFixedPayloadHeaderLength() + (ArrayExtensions.getLength(entries) * FirEntry.getFixedPayloadLength())));

        // FIR Entries
        this.setEntries(new FirEntry[ArrayExtensions.getLength(entries)]);
        // Offset is relative to the feedback control information, not the whole frame.
        int offset = 0;
        for (int i = 0; i < ArrayExtensions.getLength(entries); ++i) {
            int entryLength = entries[i].getDataBuffer().getLength();

            this.getEntries()[i] = new FirEntry(super.getFeedbackControlInformation().subset(offset, entryLength));
            // Copies the caller's entry bytes in, so the frame holds its own entries instead of
            // the passed-in objects.
            this.getEntries()[i].getDataBuffer().write(entries[i].getDataBuffer(), 0);

            offset += entryLength;
        }
    }

    /**
     * An array of FirEntries.
     */
    private FirEntry[] __entries;

    public FirEntry[] getEntries() {
        return __entries == null ? new FirEntry[0] : __entries;
    }

    public FirEntry getEntry() {
        return Utility.firstOrDefault(this.getEntries());
    }

    public void setEntries(FirEntry[] value) {
        __entries = value == null ? new FirEntry[0] : value;
    }

    public void setEntry(FirEntry value) {
        setEntries(value == null ? null : new FirEntry[] { value });
    }

    public static int getRegisteredFeedbackMessageType() {
        // The feedback message type (FMT) value for FIR.
        return 4;
    }
}
