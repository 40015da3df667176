// Stands in for the commercial LiveSwitch SDK (not served): an RTP packet header (its fields are read by nothing here).
package fm.liveswitch;

public class RtpPacketHeader {
}
