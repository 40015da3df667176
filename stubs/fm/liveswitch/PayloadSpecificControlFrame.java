// Stands in for the commercial LiveSwitch SDK (not served): an RTCP payload-specific feedback packet (RFC 4585, packet type 206).
package fm.liveswitch;

public class PayloadSpecificControlFrame extends FeedbackControlFrame {
    public PayloadSpecificControlFrame(int feedbackMessageType, DataBuffer dataBuffer) {
        super(feedbackMessageType, 206, dataBuffer);
    }
}
