// Stands in for the commercial LiveSwitch SDK (not served): an RTCP feedback packet (RFC 4585): sender and media SSRC, then the feedback control information.
package fm.liveswitch;

public class FeedbackControlFrame extends MediaControlFrame {
    protected FeedbackControlFrame(int feedbackMessageType, int payloadType, DataBuffer dataBuffer) {
        super(feedbackMessageType, payloadType, dataBuffer);
    }

    public static int getFixedPayloadHeaderLength() {
        return 8;
    }

    public DataBuffer getFeedbackControlInformation() {
        return getDataBuffer().subset(getFixedHeaderLength() + getFixedPayloadHeaderLength());
    }
}
