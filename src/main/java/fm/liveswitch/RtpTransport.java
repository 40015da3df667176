/*
 * Runs one RTP media stream on top of an SRTP transport, in both directions. Outbound frames are
 * stamped with RTP headers and sequence numbers, kept for retransmission, optionally wrapped in
 * RED/ULPFEC, and passed to the SRTP layer. Inbound frames go through a NACK reorder buffer, FEC
 * recovery and a jitter buffer, in that order, before they are raised. Inbound and outbound RTCP
 * update the shared counters, round-trip time, loss and jitter, and outgoing compound packets get
 * a report and SDES prepended. Two alternating scheduled items open and close a
 * bandwidth-collection window, and a third sends REMB feedback for video.
 */
package fm.liveswitch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides the base functionality for a Rtp Transport.
 * @param <TFrame> The type of frame being processed.
 *
 */
abstract class RtpTransport<TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends MediaBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends MediaFormat<TFormat>, TFormatCollection extends MediaFormatCollection<TFormat, TFormatCollection>> extends MediaTransport<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> {
    private static ILog __log;
    /**
     * Weight given to the previous round-trip estimate in processReportBlock's moving average, so
     * each new report block moves the value by only a quarter of the difference.
     */
    private static double __roundTripTimeAlpha;

    static {
        __log = Log.getLogger("FM.LiveSwitch.Rtp.Transport");
        __roundTripTimeAlpha = 0.75;
    }

    /**
     * Factory used by the NACK buffer to allocate frame arrays of the concrete generic type, which
     * Java cannot create from a type parameter directly.
     */
    public abstract TFrame[] createFormatArray(int length);

    /**
     * Checked only by sendReport, so it suppresses the periodic reports from sendReportIfNeeded.
     * Reports that doSendControlFrames prepends to other outgoing RTCP are still sent.
     */
    private boolean _disableAutomaticReports;
    private FecProducer _fecProducer;
    private FecReceiver _fecReceiver;

    public boolean getDisableAutomaticReports() {
        return _disableAutomaticReports;
    }

    public void setDisableAutomaticReports(boolean value) {
        _disableAutomaticReports = value;
    }

    /**
     * Set and cleared by processReportBlock from the reported loss. Read by processSendFec to
     * decide whether each outgoing frame gets RED/FEC packets.
     */
    private boolean _redFecActivated;

    public boolean getRedFecActivated() {
        return _redFecActivated;
    }

    private void setRedFecActivated(boolean value) {
        _redFecActivated = value;
    }

    private JitterConfig _jitterConfig;

    public JitterConfig getJitterConfig() {
        return _jitterConfig;
    }

    private void setJitterConfig(JitterConfig value) {
        _jitterConfig = value;
    }

    /**
     * Minimum spacing between automatic RTCP reports, one second expressed in ticks.
     */
    private int __reportIntervalInTicks = Constants.getTicksPerSecond();
    /**
     * Guards the outbound RTP packet and octet counters as a pair, so the two are updated
     * together.
     */
    private Object __sentCountsLock = new Object();
    /**
     * Guards the receive-side sequence, transit and jitter state, which validateReportControlFrame
     * also reads when it builds report blocks.
     */
    private Object __receiveCountsLock = new Object();
    private JitterBuffer<TFrame, TBuffer, TBufferCollection, TFormat> _jitterBuffer;

    public JitterBuffer<TFrame, TBuffer, TBufferCollection, TFormat> getJitterBuffer() {
        return _jitterBuffer;
    }

    private void setJitterBuffer(JitterBuffer<TFrame, TBuffer, TBufferCollection, TFormat> value) {
        _jitterBuffer = value;
    }

    /**
     * Random offset added to every outgoing RTP timestamp in getTimestamp and to the extrapolated
     * timestamp in sender reports, so the stream's clock does not start at zero.
     */
    private int __startTimeOffset = LockedRandomizer.next(0xFFFF, Integer.MAX_VALUE);
    private RtpHeaderExtensionRegistry _rtpHeaderExtensionRegistry;

    RtpHeaderExtensionRegistry getRtpHeaderExtensionRegistry() {
        return _rtpHeaderExtensionRegistry;
    }

    void setRtpHeaderExtensionRegistry(RtpHeaderExtensionRegistry value) {
        _rtpHeaderExtensionRegistry = value;
    }

    /**
     * Starts as Unset, so no abs-send-time extension is written until a setter enables it.
     * SendOnly and SendReceive make prepareBufferForSend, preparePacketForResend and
     * resendRtpPacket overwrite each header's extension with a fresh send time.
     */
    private StreamDirection __absoluteSenderTimeDirection = StreamDirection.Unset;

    /**
     * Setting this to StreamDirection.SendOnly or StreamDirection.SendReceive enables absolute send time RTP extension headers on outbound packets.
     *
     */
    StreamDirection getAbsoluteSenderTimeDirection() {
        return __absoluteSenderTimeDirection;
    }

    void setAbsoluteSenderTimeDirection(StreamDirection value) {
        __absoluteSenderTimeDirection = value;
    }

    /**
     * Receive-side reorder buffer. It is created only when NACK buffering is enabled, so every use
     * is guarded by getNackEnabled.
     */
    private NackBuffer<TFrame, TBuffer, TBufferCollection, TFormat> _nackBuffer;

    public NackBuffer<TFrame, TBuffer, TBufferCollection, TFormat> getNackBuffer() {
        return _nackBuffer;
    }

    private void setNackBuffer(NackBuffer<TFrame, TBuffer, TBufferCollection, TFormat> value) {
        _nackBuffer = value;
    }

    /**
     * Holds sent packets by RTP sequence number, so resendRtpPacket can answer NACKs. It is
     * created under the same condition as the NACK buffer.
     */
    private RtpSendBuffer<TFrame, TBuffer, TBufferCollection, TFormat> _sendBuffer;

    public RtpSendBuffer<TFrame, TBuffer, TBufferCollection, TFormat> getSendBuffer() {
        return _sendBuffer;
    }

    private void setSendBuffer(RtpSendBuffer<TFrame, TBuffer, TBufferCollection, TFormat> value) {
        _sendBuffer = value;
    }

    /**
     * The counters from here down are created once in the constructor and only ever incremented or
     * added to. The statistics getters and the bandwidth estimator read them.
     */
    private AtomicLong _octetsSentRtp;

    public AtomicLong getOctetsSentRtp() {
        return _octetsSentRtp;
    }

    private void setOctetsSentRtp(AtomicLong value) {
        _octetsSentRtp = value;
    }

    private AtomicLong _packetsSentRtp;

    public AtomicLong getPacketsSentRtp() {
        return _packetsSentRtp;
    }

    private void setPacketsSentRtp(AtomicLong value) {
        _packetsSentRtp = value;
    }

    private AtomicLong _octetsSentRtcp;

    public AtomicLong getOctetsSentRtcp() {
        return _octetsSentRtcp;
    }

    private void setOctetsSentRtcp(AtomicLong value) {
        _octetsSentRtcp = value;
    }

    private AtomicLong _packetsSentRtcp;

    public AtomicLong getPacketsSentRtcp() {
        return _packetsSentRtcp;
    }

    private void setPacketsSentRtcp(AtomicLong value) {
        _packetsSentRtcp = value;
    }

    private AtomicLong _octetsReceivedRtp;

    public AtomicLong getOctetsReceivedRtp() {
        return _octetsReceivedRtp;
    }

    private void setOctetsReceivedRtp(AtomicLong value) {
        _octetsReceivedRtp = value;
    }

    private AtomicLong _packetsReceivedRtp;

    public AtomicLong getPacketsReceivedRtp() {
        return _packetsReceivedRtp;
    }

    private void setPacketsReceivedRtp(AtomicLong value) {
        _packetsReceivedRtp = value;
    }

    private AtomicLong _octetsReceivedRtcp;

    public AtomicLong getOctetsReceivedRtcp() {
        return _octetsReceivedRtcp;
    }

    private void setOctetsReceivedRtcp(AtomicLong value) {
        _octetsReceivedRtcp = value;
    }

    private AtomicLong _packetsReceivedRtcp;

    public AtomicLong getPacketsReceivedRtcp() {
        return _packetsReceivedRtcp;
    }

    private void setPacketsReceivedRtcp(AtomicLong value) {
        _packetsReceivedRtcp = value;
    }

    private AtomicLong _nacksSent;

    public AtomicLong getNacksSent() {
        return _nacksSent;
    }

    private void setNacksSent(AtomicLong value) {
        _nacksSent = value;
    }

    private AtomicLong _nacksReceived;

    public AtomicLong getNacksReceived() {
        return _nacksReceived;
    }

    private void setNacksReceived(AtomicLong value) {
        _nacksReceived = value;
    }

    private AtomicLong _plisSent;

    public AtomicLong getPlisSent() {
        return _plisSent;
    }

    private void setPlisSent(AtomicLong value) {
        _plisSent = value;
    }

    private AtomicLong _plisReceived;

    public AtomicLong getPlisReceived() {
        return _plisReceived;
    }

    private void setPlisReceived(AtomicLong value) {
        _plisReceived = value;
    }

    private AtomicLong _firsSent;

    public AtomicLong getFirsSent() {
        return _firsSent;
    }

    private void setFirsSent(AtomicLong value) {
        _firsSent = value;
    }

    private AtomicLong _firsReceived;

    public AtomicLong getFirsReceived() {
        return _firsReceived;
    }

    private void setFirsReceived(AtomicLong value) {
        _firsReceived = value;
    }

    /**
     * Counts inbound packets rejected by the NACK buffer (stale or duplicate) or by the jitter
     * buffer (late).
     */
    private AtomicLong _packetsDiscarded;

    public AtomicLong getPacketsDiscarded() {
        return _packetsDiscarded;
    }

    private void setPacketsDiscarded(AtomicLong value) {
        _packetsDiscarded = value;
    }

    /**
     * Fields set to -1 mean "no packet seen yet". The first sent or received packet fills them in.
     */
    private long __firstSendRtpTimestamp = -1;
    private long __firstSendTicks = -1;
    private double __sendRtpCyclesPerTick = -1;
    /**
     * Extended media sequence indexes, not 16-bit RTP numbers, so max minus min plus one gives the
     * expected packet count without wraparound.
     */
    private long __minReceivedPacketIndex = -1;
    private long __maxReceivedPacketIndex = -1;
    /**
     * Values from the previous report, kept so each report block can compute loss over the
     * interval since the last one.
     */
    private long __lastReceivedPacketCount = 0;
    private long __lastExpectedPacketCount = 0;
    /**
     * Previous relative transit time in RTP clock units. The jitter estimate is built from the
     * change between consecutive values.
     */
    private long __lastReceiveTransit = 0;
    private double __receiveJitter = 0;
    /**
     * Time of the last inbound sender report, both as the full NTP value and as local ticks. They
     * feed the LSR and DLSR fields of outgoing report blocks.
     */
    private long __lastSenderReportNtpTimestamp = 0;
    private long __lastSenderReportTicks = 0;
    private long __minReceivedRtpTimestamp = -1;
    private long __minReceivedTicks = -1;
    private double __receiveRtpCyclesPerTick = -1;
    /**
     * Zero means no SSRC is known yet. A remote value of zero also triggers the first-packet setup
     * in updateRtpReceiverStatistics.
     */
    private long __currentLocalSynchronizationSource = 0;
    private long __currentRemoteSynchronizationSource = 0;
    private int __currentSendPayloadType = -1;
    private int __currentReceivePayloadType = -1;
    /**
     * Inputs to getAverageFrameRate, which returns -1 while the frame count is zero.
     */
    private long __startTicks = -1;
    private long __frameCount = 0;
    /**
     * Internal, non-wrapping media sequence counter. It is handed out beside each 16-bit RTP
     * sequence number.
     */
    private int __currentMediaSequenceNumber = 0;
    /**
     * Ticks when the last automatic report was sent. -1 means the report timer has not started.
     */
    private long __lastReportSent = -1;

    /**
     * Called once per outgoing RTP packet. It records the first send, counts the packet and
     * octets, and may trigger a periodic report. It returns false only for a null header.
     */
    private boolean updateRtpSenderStatistics(RtpPacketHeader header, int octetCount) {
        if (header == null) {
            __log.error("Transport cannot process RTP. Malformed RTP packet in frame.");
            return false;
        }

        // The first packet fixes the reference point that validateSRControlFrame uses to
        // extrapolate RTP timestamps in sender reports.
        if (__firstSendRtpTimestamp == -1) {
            TFormat format = super.getNegotiatedFormat(header.getPayloadType());
            __firstSendRtpTimestamp = header.getTimestamp();
            __firstSendTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
            // Converts the clock rate into RTP cycles per tick. For example, a 90000 Hz clock
            // gives 0.009 cycles per tick, which is 90000 cycles per second of ticks.
            __sendRtpCyclesPerTick = format.getClockRate() / 1E07;
        }

        // Remembered so getCodecStats can describe the codec most recently sent.
        __currentSendPayloadType = header.getPayloadType();

        // Counted under the lock so a report never sees the packet count and octet count from
        // different moments.
        synchronized (__sentCountsLock) {
            getPacketsSentRtp().increment();
            getOctetsSentRtp().add(octetCount);
        }

        // Both the send and the receive paths drive the report timer, so reports go out even on a
        // stream that only receives.
        sendReportIfNeeded();
        return true;
    }

    /**
     * Updates receive statistics for one inbound RTP packet, including the running interarrival
     * jitter. The packet length passed in includes the RTP header.
     */
    public void updateRtpReceiverStatistics(final RtpPacketHeader header, long mediaSequenceNumber, int clockRate, int packetLength) {
        synchronized (__receiveCountsLock) {
            long ticks = DateExtensions.getTicks(DateExtensions.getUtcNow());

            // The first packet establishes the remote SSRC, the timestamp and tick baselines, and
            // the conversion from ticks to RTP clock units.
            if (__currentRemoteSynchronizationSource == 0) {
                __currentRemoteSynchronizationSource = header.getSynchronizationSource();
                __minReceivedRtpTimestamp = header.getTimestamp();
                __minReceivedTicks = ticks;
                __minReceivedPacketIndex = mediaSequenceNumber;
                __maxReceivedPacketIndex = mediaSequenceNumber;
                // For example, a 48000 Hz clock over the tick rate gives the RTP cycles per tick
                // used in the transit calculation below.
                __receiveRtpCyclesPerTick = (double) clockRate / Constants.getTicksPerSecond();
            }

            __currentReceivePayloadType = header.getPayloadType();

            // The min and max are kept so that reordered packets widen the observed range instead
            // of replacing it.
            __minReceivedRtpTimestamp = MathAssistant.min(header.getTimestamp(), __minReceivedRtpTimestamp);
            __minReceivedTicks = MathAssistant.min(ticks, __minReceivedTicks);
            __minReceivedPacketIndex = MathAssistant.min(mediaSequenceNumber, __minReceivedPacketIndex);
            __maxReceivedPacketIndex = MathAssistant.max(mediaSequenceNumber, __maxReceivedPacketIndex);
            getOctetsReceivedRtp().add(packetLength);
            getPacketsReceivedRtp().increment();

            // Arrival time, converted to RTP units relative to the first packet, minus the
            // packet's own RTP timestamp. Only changes in this value matter, so the constant
            // baseline cancels out.
            long transit = (long)((ticks - __minReceivedTicks) * __receiveRtpCyclesPerTick) + __minReceivedRtpTimestamp - header.getTimestamp();
            long transitDelta = transit - __lastReceiveTransit;
            __lastReceiveTransit = transit;

            // Smooths the jitter by one sixteenth of each new deviation. For example, with jitter
            // 0 and a transit change of 32, the jitter becomes 2; another change of 32 brings it
            // to 3.875.
            __receiveJitter = __receiveJitter + (((transitDelta < 0 ? -transitDelta : transitDelta) - __receiveJitter) / 16.0);
        }

        // Called outside the receive lock because sending a report calls
        // validateReportControlFrame, which takes that lock.
        sendReportIfNeeded();
    }

    /**
     * Counts one outgoing RTCP frame and its encoded length. doSendControlFrames calls it for
     * every frame in the batch.
     */
    private void updateRtcpSenderStatistics(MediaControlFrame frame) {
        getOctetsSentRtcp().add(frame.getDataBuffer().getLength());
        getPacketsSentRtcp().increment();
    }

    /**
     * Sums the octets of every frame in an inbound compound batch but increments the packet count
     * only once per batch. A null array is ignored.
     */
    private void updateRtcpReceiverStatistics(MediaControlFrame[] packets) {
        if (packets != null) {
            int length = 0;

            for (MediaControlFrame packet : packets) {
                length = length + (packet.getDataBuffer().getLength());
            }

            getOctetsReceivedRtcp().add(length);
            getPacketsReceivedRtcp().increment();
        }
    }

    private NackConfig _nackConfig;

    public NackConfig getNackConfig() {
        return _nackConfig;
    }

    private void setNackConfig(NackConfig value) {
        _nackConfig = value;
    }

    private RedFecConfig _redFecConfig;

    public RedFecConfig getRedFecConfig() {
        return _redFecConfig;
    }

    private void setRedFecConfig(RedFecConfig value) {
        _redFecConfig = value;
    }

    /**
     * Both intervals are in milliseconds: debug NACK counts are logged every second, and
     * network-condition warnings are checked every ten seconds.
     */
    private int __nackReportingInterval = 1000;
    private int __nackNetworkConditionReportingInterval = 10000;
    /**
     * True outside the bandwidth-collection window. While it is set, REMB and loss reports are not
     * fed to the bandwidth estimator.
     */
    private boolean __ignoreStats = true;

    /**
     * Per-window NACK counters. The interval tick fields start at -1 and are set when the first
     * NACK is counted.
     */
    private int __nacksSentDuringInterval = 0;
    private int __nacksSentDuringNetworkConditionInterval = 0;
    private long __lastNackReportTicks = -1;
    private long __lastNackNetworkConditionReportTicks = -1;
    private int __nacksReceivedDuringInterval = 0;
    private int __nacksReceivedDuringNetworkConditionInterval = 0;
    /**
     * Next extended and RTP sequence numbers expected from the NACK buffer. -1 until the first
     * inbound frame seeds them.
     */
    private long __nextNackBufferSequenceNumber = -1;
    private int __nextNackBufferRtpSequenceNumber = -1;

    // NACK warning thresholds
    private int __nacksSentDuringIntervalPoorNetworkWarning = 200;
    /**
     * NACKs sent per ten-second window. Above 1500 logs a critical warning, otherwise above 200
     * logs a poor-network warning.
     */
    private int __nacksSentDuringIntervalCriticalNetworkWarning = 1500;

    // NACK received warning thresholds
    private int __nacksReceivedDuringIntervalPoorNetworkWarning = 200;
    /**
     * Same thresholds, applied to NACKs received from the remote peer.
     */
    private int __nacksReceivedDuringIntervalCriticalNetworkWarning = 1500;

    // Round trip warning thresholds
    private int __roundTripTimePoorWarning = 300;
    /**
     * Round-trip times in milliseconds, checked by processReportBlock at the network-condition
     * interval.
     */
    private int __roundTripTimeCriticalWarning = 750;

    /**
     * Called for each inbound generic NACK frame. It counts the frame, logs a debug count once a
     * second, and warns when the ten-second count crosses a threshold.
     */
    private void updateNackReceiverStatistics() {
        __nacksReceivedDuringInterval++;
        __nacksReceivedDuringNetworkConditionInterval++;

        getNacksReceived().increment();

        // The one-second debug window uses the same start tick as updateNackSenderStatistics, so
        // sending and receiving both reset it.
        if(__lastNackReportTicks == -1) {
            __lastNackReportTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        }

        long ticks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        // Elapsed milliseconds since that shared window began.
        long interval = (ticks - __lastNackReportTicks) / Constants.getTicksPerMillisecond();

        // The window resets only when a NACK arrives after it expires, so a logged interval can be
        // much longer than one second.
        if (interval > __nackReportingInterval) {
            __log.debug(StringExtensions.format("Received {0} generic NACKs in the last {1}ms.", IntegerExtensions.toString(__nacksReceivedDuringInterval), LongExtensions.toString(interval)));

            __nacksReceivedDuringInterval = 0;
            __lastNackReportTicks = ticks;
        }

        // If no sent NACK or report block has set the condition timestamp yet, it is still -1,
        // which makes this interval huge, so the first received NACK ends a window immediately.
        interval = (ticks - __lastNackNetworkConditionReportTicks) / Constants.getTicksPerMillisecond();

        // Critical is checked first, so only one warning is logged per window.
        if (interval > __nackNetworkConditionReportingInterval) {
            if (__nacksReceivedDuringNetworkConditionInterval > __nacksReceivedDuringIntervalCriticalNetworkWarning) {
                __log.warn(StringExtensions.format("Critical network condition detected! NACKs sent exceeding critical threshold ({0}:{1}).", LongExtensions.toString(interval), IntegerExtensions.toString(__nacksReceivedDuringIntervalCriticalNetworkWarning)));
            }
            else if (__nacksReceivedDuringNetworkConditionInterval > __nacksReceivedDuringIntervalPoorNetworkWarning) {
                __log.warn(StringExtensions.format("Poor network condition detected! Large numbers of NACKs being sent ({0}:{1}).", LongExtensions.toString(interval), IntegerExtensions.toString(__nacksReceivedDuringIntervalPoorNetworkWarning)));
            }

            //every 10 seconds reset. Do it here to get the previous 10 second window
            __nacksReceivedDuringNetworkConditionInterval = 0;
            __lastNackNetworkConditionReportTicks = ticks;
        }
    }

    /**
     * Counts one outgoing generic NACK, with the same one-second debug logging and ten-second
     * threshold warnings as the receive side.
     */
    private void updateNackSenderStatistics() {
        __nacksSentDuringInterval++;
        __nacksSentDuringNetworkConditionInterval++;

        // Increase stats counter
        getNacksSent().increment();

        if(__lastNackReportTicks == -1) {
            __lastNackReportTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        }
        // Unlike the receive side, this seeds the condition window, so the first warning check
        // comes a full ten seconds after the first sent NACK.
        if(__lastNackNetworkConditionReportTicks == -1) {
            __lastNackNetworkConditionReportTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        }

        long ticks = DateExtensions.getTicks(DateExtensions.getUtcNow());
        long interval = (ticks - __lastNackReportTicks) / Constants.getTicksPerMillisecond();
        // Computed before either window resets, so both intervals measure from their own start
        // ticks.
        long condInterval = (ticks - __lastNackNetworkConditionReportTicks) / Constants.getTicksPerMillisecond();

        if (interval > __nackReportingInterval) {
            __log.debug(StringExtensions.format("Sent {0} generic NACKs in the last {1}ms.", IntegerExtensions.toString(__nacksSentDuringInterval), LongExtensions.toString(interval)));
            __nacksSentDuringInterval = 0;
            __lastNackReportTicks = ticks;
        }

        // The condition timestamp is shared with processReportBlock, which also resets it after
        // its round-trip check.
        if (condInterval > __nackNetworkConditionReportingInterval) {
            if (__nacksSentDuringNetworkConditionInterval > __nacksSentDuringIntervalCriticalNetworkWarning) {
                __log.warn(StringExtensions.format("Critical network condition detected! NACKs sent exceeding critical threshold ({0}ms {1}).", LongExtensions.toString(condInterval), IntegerExtensions.toString(__nacksSentDuringIntervalCriticalNetworkWarning)));
            }
            else if (__nacksSentDuringNetworkConditionInterval > __nacksSentDuringIntervalPoorNetworkWarning) {
                __log.warn(StringExtensions.format("Poor network condition detected! Large numbers of NACKs being sent ({0}ms {1}).", LongExtensions.toString(condInterval), IntegerExtensions.toString(__nacksSentDuringIntervalPoorNetworkWarning)));
            }

            // Every 10 seconds reset. Do it here to get the previous 10 second window
            __nacksSentDuringNetworkConditionInterval = 0;
            __lastNackNetworkConditionReportTicks = ticks;
        }
    }

    /**
     * Maps a frame timestamp onto the outgoing 32-bit RTP timestamp space.
     */
    private long getTimestamp(long timestamp) {
        if (__baseFrameTimestamp == -1) {
            __baseFrameTimestamp = timestamp;
        }

        // The first frame's timestamp becomes zero plus the random start offset, and the result
        // wraps at 2^32. For example, with an offset of 70000, a frame 3000 units after the first
        // gives 73000.
        return (timestamp - __baseFrameTimestamp + __startTimeOffset) % 0x100000000L;
    }

    /**
     * Creates all counters first because every later step that updates statistics assumes they are
     * present. The NACK config must not be null, since it is read directly.
     */
    public RtpTransport(Object parent, StreamType type, NackConfig nackConfig, RedFecConfig redFecConfig, JitterConfig jitterConfig, boolean isReadOnly) {
        super(parent);

        setType(type);
        setNackConfig(nackConfig);
        setRedFecConfig(redFecConfig);
        setJitterConfig(jitterConfig);
        setOctetsSentRtp(new AtomicLong());
        setPacketsSentRtp(new AtomicLong());
        setOctetsSentRtcp(new AtomicLong());
        setPacketsSentRtcp(new AtomicLong());
        setOctetsReceivedRtp(new AtomicLong());
        setPacketsReceivedRtp(new AtomicLong());
        setOctetsReceivedRtcp(new AtomicLong());
        setPacketsReceivedRtcp(new AtomicLong());
        setNacksSent(new AtomicLong());
        setNacksReceived(new AtomicLong());
        setPlisSent(new AtomicLong());
        setPlisReceived(new AtomicLong());
        setFirsSent(new AtomicLong());
        setFirsReceived(new AtomicLong());
        setPacketsDiscarded(new AtomicLong());

        // The send and receive NACK buffers exist only when buffering is enabled. getNackEnabled
        // guards every later use of them.
        if (!nackConfig.getDisableBuffering()) {
            setSendBuffer(new RtpSendBuffer<TFrame, TBuffer, TBufferCollection, TFormat> (getType().toString(), getNackConfig().getSendBufferLength()));
            // The delegate lets the buffer allocate arrays of the concrete frame type via
            // createFormatArray.
            setNackBuffer(new NackBuffer<TFrame, TBuffer, TBufferCollection, TFormat> (getType().toString(), getNackConfig().getReceiveBufferLength(), new IFunctionDelegate1<Integer, TFrame[]>() {
                @Override
                public TFrame[] invoke(Integer length) {
                    return createFormatArray(length);
                }

                @Override
                public String getId() {
                    return "fm.liveswitch.RtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.createFormatArray";
                }
            }));
        }            
        
        // Only video streams schedule periodic REMB. The two numeric arguments are the scheduler's
        // delay and interval.
        if (Global.equals(type, StreamType.Video)) {
            _dispatchRembSI = new ScheduledItem(new IActionDelegate1<ScheduledItem>() {
                @Override
                public void invoke(ScheduledItem item) {
                    sendRemb(item);
                }

                @Override
                public String getId() {
                    return "fm.liveswitch.RtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.sendRemb";
                }
            }, 1000, 1000, ScheduledItem.getUnset(), ScheduledItem.getUnset());
        }

        // Opens a bandwidth-collection window after __delayToStartCollectingBWData. The instance
        // fields it reads are already initialised because field initialisers run before the
        // constructor body.
        _startCollectingBWStatsSI = new ScheduledItem(new IActionDelegate1<ScheduledItem>() {
            @Override
            public void invoke(ScheduledItem item) {
                startCollectingBWStats(item);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.RtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.startCollectingBWStats";
            }
        }, __delayToStartCollectingBWData, __delayToStartCollectingBWData, ScheduledItem.getUnset(), ScheduledItem.getUnset());

        // Closes the collection window after __durationOfBWDataCollection. It starts suspended,
        // and startCollectingBWStats resumes it, so the two items alternate.
        _processBandwidthStatsSI = new ScheduledItem(new IActionDelegate1<ScheduledItem>() {
            @Override
            public void invoke(ScheduledItem item) {
                processBandwidthStats(item);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.RtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processBandwidthStats";
            }
        }, __durationOfBWDataCollection, __durationOfBWDataCollection, ScheduledItem.getUnset(), ScheduledItem.getUnset());
        _processBandwidthStatsSI.setSuspended(true);
    }

    /**
     * Handlers for outgoing RTCP batches. The composite delegate below exists only while the list
     * is non-empty, which lets doSendControlFrames test a single field.
     */
    private List<IAction1<MediaControlFrame[]>> __onSendControlFrames = new ArrayList<IAction1<MediaControlFrame[]>>();
    private IAction1<MediaControlFrame[]> _onSendControlFrames = null;

    /**
     * Null handlers are ignored. The same handler can be added twice and will then run twice.
     */
    public void addOnSendControlFrames(IAction1<MediaControlFrame[]> value) {
        if (value != null) {
            if (_onSendControlFrames == null) {
                _onSendControlFrames = new IAction1<MediaControlFrame[]>() {
                    @Override
                    public void invoke(MediaControlFrame[] frames) {
                        // Iterates over a copy, so a handler can remove itself or others during
                        // dispatch without disturbing the loop.
                        for (IAction1<MediaControlFrame[]> action : new ArrayList<IAction1<MediaControlFrame[]>>(__onSendControlFrames)) {
                            action.invoke(frames);
                        }
                    }
                };
            }

            __onSendControlFrames.add(value);            
        }
    }

    /**
     * Delegates are matched by id. A fresh delegate instance with the same id as a registered one
     * therefore removes that registered one.
     */
    public void removeOnSendControlFrames(IAction1<MediaControlFrame[]> value) {
        if (value instanceof IActionDelegate1) {
            // Substitutes the registered instance so that the list's equality-based remove finds
            // it.
            IAction1<MediaControlFrame[]> replacement = Global.findIActionDelegate1WithId(__onSendControlFrames, ((IActionDelegate1<MediaControlFrame[]>)value).getId());
            if (replacement != null)
                value = replacement;
        }
        __onSendControlFrames.remove(value);
        // Dropping the composite once the list is empty makes doSendControlFrames skip dispatch
        // entirely.
        if (__onSendControlFrames.size() == 0)
            _onSendControlFrames = null;
    }

    /**
     * Subscribes to inbound media and RTCP from the SRTP layer. It runs on start after the SRTP
     * transport is known to be set.
     */
    private void attachTransportEvents() {
        getSrtpTransport().addOnReceiveFrame(new IActionDelegate1<TFrame>() {
            @Override
            public void invoke(TFrame frame) {
                receiveFrame(frame);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.MediaTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.receiveFrame";
            }
        });
        getSrtpTransport().addOnReceiveControlFrames(new IActionDelegate1<MediaControlFrame[]>() {
            @Override
            public void invoke(MediaControlFrame[] frames) {
                receiveControlFrames(frames);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.MediaTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.receiveControlFrames";
            }
        });
    }

    /**
     * Passes newly created delegates whose ids match those in attachTransportEvents. The id
     * strings in the two methods must stay identical.
     */
    private void detachTransportEvents() {
        getSrtpTransport().removeOnReceiveFrame(new IActionDelegate1<TFrame>() {
            @Override
            public void invoke(TFrame frame) {
                receiveFrame(frame);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.MediaTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.receiveFrame";
            }
        });
        getSrtpTransport().removeOnReceiveControlFrames(new IActionDelegate1<MediaControlFrame[]>() {
            @Override
            public void invoke(MediaControlFrame[] frames) {
                receiveControlFrames(frames);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.MediaTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.receiveControlFrames";
            }
        });
    }

    private StreamType _type;

    public StreamType getType() {
        return _type;
    }

    private void setType(StreamType value) {
        _type = value;
    }

    private SrtpTransport<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> _srtpTransport;

    public SrtpTransport<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> getSrtpTransport() {
        return _srtpTransport;
    }

    public void setSrtpTransport(SrtpTransport<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> value) {
        _srtpTransport = value;
    }

    /**
     * Timestamp of the first outgoing frame, the zero point for getTimestamp. -1 until set.
     */
    private long __baseFrameTimestamp = -1;

    /**
     * Decides the report type: ReceiveOnly sends receiver reports, Inactive sends none, and any
     * other direction sends sender reports.
     */
    private StreamDirection __direction = StreamDirection.Inactive;

    public StreamDirection getDirection() {
        return __direction;
    }

    public void setDirection(StreamDirection value) {
        __direction = value;
    }

    /**
     * Tick times and 8-bit FIR sequence numbers used to throttle key-frame requests in both
     * directions. A sequence number of -1 means no FIR has been seen.
     */
    private int __reportsReceived = 0;
    private long __lastPliSendTimestamp = 0;
    private long __lastFirSendTimestamp = 0;
    private int __lastFirSendSequenceNumber = -1;
    private long __lastPliReceiveTimestamp = 0;
    private long __lastFirReceiveTimestamp = 0;
    private int __lastFirReceiveSequenceNumber = -1;

    /**
     * Signed difference of two 8-bit FIR sequence numbers, taking wraparound into account.
     */
    private int getFirSequenceNumberDelta(int sequenceNumber1, int sequenceNumber2) {
        int delta = sequenceNumber1 - sequenceNumber2;

        // For example, 2 minus 250 is -248, which becomes 8, so sequence number 2 counts as newer
        // than 250.
        if (delta < -128) {
            return delta + 256;
        }
        else if (delta > 128) {
            return delta - 256;
        }
        return delta;
    }

    public int getKeyFrameDelayTicks() {
        // Minimum spacing between key-frame requests: twice the round-trip time, or one second
        // while no RTT is known. For example, an RTT of 150 ms allows one request every 300 ms.
        return getRoundTripTime() > 0 ? (getRoundTripTime() * 2 * Constants.getTicksPerMillisecond()) : (1000 * Constants.getTicksPerMillisecond());
    }

    /**
     * Set from this side's cumulative loss when validateReportControlFrame fills a report block.
     */
    private int _inboundPacketsLostRtp;

    public int getInboundPacketsLostRtp() {
        return _inboundPacketsLostRtp;
    }

    private void setInboundPacketsLostRtp(int value) {
        _inboundPacketsLostRtp = value;
    }

    /**
     * The cumulative loss the remote peer reported in its last report block.
     */
    private int _outboundPacketsLostRtp;

    public int getOutboundPacketsLostRtp() {
        return _outboundPacketsLostRtp;
    }

    private void setOutboundPacketsLostRtp(int value) {
        _outboundPacketsLostRtp = value;
    }

    /**
     * NACK handling needs a config with buffering enabled. Retransmission and the receive reorder
     * path both depend on this check.
     */
    public boolean getNackEnabled() {
        NackConfig nackConfig = getNackConfig();
        return nackConfig != null && !nackConfig.getDisableBuffering();
    }

    public boolean getFecEnabled() {
        RedFecConfig redFecConfig = getRedFecConfig();
        return redFecConfig != null && !redFecConfig.getDisabled();
    }

    /**
     * Fails start unless both the negotiated parameters and the SRTP transport are present. Event
     * wiring happens only after both checks pass.
     */
    @Override
    public boolean doStart() {
        if (super.getParameters() == null) {
            __log.error("Cannot start RTP transport. Rtp.Parameters must be set.");
            return false;
        }

        if (getSrtpTransport() == null) {
            __log.error("Cannot start RTP transport. Srtp.Transport must be set.");
            return false;
        }

        // Subscribes last, so no frame can arrive before the preconditions hold.
        attachTransportEvents();
        return true;
    }

    @Override
    public boolean doStop() {
        detachTransportEvents();
        return true;
    }

    /**
     * Sends one media frame. It returns true whenever the frame has buffers and a packetized
     * buffer, even if preparation fails and nothing is sent.
     */
    @Override
    public boolean doSendFrame(TFrame frame) {
        // A frame must carry buffers, and one of them must be packetized, before any RTP fields
        // can be assigned.
        if (ArrayExtensions.getLength(frame.getBuffers()) == 0) {
            __log.error("Frame has no buffers to send!");
            return false;
        }

        TBuffer buffer = frame.getBuffer(true);

        if (buffer == null) {
            __log.error("Frame has no packetized buffers to send. Are you missing a packetizer?");
            return false;
        }

        // Packets are stored for retransmission only after their headers are final, and before FEC
        // may add a RED buffer to the frame.
        if (prepareBufferForSend(buffer, frame)) {
            if (getNackEnabled()) {
                getSendBuffer().write(frame);
            }

            processSendFec(frame);
        }

        return true;
    }

    /**
     * Fills in the RTP header for every packet in the buffer and counts each one as sent. It
     * returns false at the first missing SSRC, header or payload type.
     */
    private boolean prepareBufferForSend(TBuffer buffer, TFrame frame) {
        if (frame.getSynchronizationSource() == -1) {
            __log.error("RTP Transport cannot process frame. SynchronizationSource not set.");
            return false;
        }

        // One internal sequence number per packet, filled only when the transport assigns RTP
        // sequence numbers itself.
        buffer.setSequenceNumbers(new long[ArrayExtensions.getLength(buffer.getDataBuffers())]);

        // An unpacketized buffer holds whole RTP packets, so each one is split into a parsed
        // header and its payload.
        if (!buffer.getIsPacketized()) {
            buffer.setRtpHeaders(new RtpPacketHeader[ArrayExtensions.getLength(buffer.getDataBuffers())]);

            for (int i = 0; i < ArrayExtensions.getLength(buffer.getDataBuffers()); i++) {
                RtpPacket rtpPacket = RtpPacket.wrap(buffer.getDataBuffers()[i]);

                buffer.getRtpHeaders()[i] = RtpPacketHeader.readFrom(rtpPacket.getHeader());
                buffer.getDataBuffers()[i] = rtpPacket.getPayload();
            }
        }

        // After the split, every data buffer must have a header slot, because the loop below
        // indexes both arrays together.
        if (ArrayExtensions.getLength(buffer.getDataBuffers()) != ArrayExtensions.getLength(buffer.getRtpHeaders())) {
            __log.error("RTP Transport cannot process frame. Missing rtp headers.");
            return false;
        }

        // Missing headers are created empty and then filled field by field.
        for (int i = 0; i < ArrayExtensions.getLength(buffer.getDataBuffers()); i++) {
            if (buffer.getRtpHeaders()[i] == null) {
                buffer.getRtpHeaders()[i] = new RtpPacketHeader();
            }

            RtpPacketHeader rtpHeader = buffer.getRtpHeaders()[i];

            // Replaces any existing header extension with a single one-byte abs-send-time element,
            // using the id registered for that type.
            if (Global.equals(getAbsoluteSenderTimeDirection(), StreamDirection.SendOnly) || Global.equals(getAbsoluteSenderTimeDirection(), StreamDirection.SendReceive)) {
                int id = getRtpHeaderExtensionRegistry().registeredIdForRtpHeaderExtensionType(RtpHeaderExtensionType.AbsSendTime);
                RtpHeaderAbsSendTime absSendTime = new RtpHeaderAbsSendTime(UnixTimestamp.getUtcNow());
                absSendTime.setId(id);
                rtpHeader.setHeaderExtension(new RtpHeaderExtension(RtpHeaderExtensionForm.OneByte, new RtpHeaderExtensionElement[] { (RtpHeaderExtensionElement)absSendTime }));
            }

            // The first frame's SSRC is kept for the life of the transport and stamped on every
            // later packet, whatever later frames carry.
            if (__currentLocalSynchronizationSource == 0) {
                __currentLocalSynchronizationSource = frame.getSynchronizationSource();
            }

            // A frame that already carries an RTP sequence number keeps the one in its header, and
            // its internal sequence slot stays 0.
            if (frame.getRtpSequenceNumber() == -1) {
                LongHolder rsn = new LongHolder(0);
                int rtpSequenceNumber = getNextRtpSequenceNumber(rsn);
                long internalSequenceNumber = rsn.getValue();
                rtpHeader.setSequenceNumber(rtpSequenceNumber);
                buffer.getSequenceNumbers()[i] = internalSequenceNumber;
            }

            // RTP timestamps are derived from the frame timestamp unless the frame already
            // supplies one.
            if (frame.getRtpTimestamp() == -1) {
                rtpHeader.setTimestamp(this.getTimestamp(frame.getTimestamp()));
            }

            rtpHeader.setSynchronizationSource(__currentLocalSynchronizationSource);
            rtpHeader.setContributingSources(frame.getContributingSources());

            // The payload type comes from the buffer's format. A format that was not negotiated
            // stops the frame.
            int payloadType = super.getNegotiatedPayloadType(buffer.getFormat());

            if (payloadType == -1) {
                __log.error("RTP Transport cannot process frame. No matching payload types found.");
                return false;
            }

            rtpHeader.setPayloadType(payloadType);

            // Packets counted before a later packet fails are still included in the statistics.
            updateRtpSenderStatistics(rtpHeader, buffer.getDataBuffers()[i].getLength());
        }

        return true;
    }

    /**
     * Refreshes the abs-send-time extension so a retransmitted packet reports when it was actually
     * resent.
     */
    private boolean preparePacketForResend(RtpPacketPair packetPair) {
        if (Global.equals(getAbsoluteSenderTimeDirection(), StreamDirection.SendOnly) || Global.equals(getAbsoluteSenderTimeDirection(), StreamDirection.SendReceive)) {
            int id = getRtpHeaderExtensionRegistry().registeredIdForRtpHeaderExtensionType(RtpHeaderExtensionType.AbsSendTime);
            RtpHeaderAbsSendTime absSendTime = new RtpHeaderAbsSendTime(UnixTimestamp.getUtcNow());
            absSendTime.setId(id);
            packetPair.getHeader().setHeaderExtension(new RtpHeaderExtension(RtpHeaderExtensionForm.OneByte, new RtpHeaderExtensionElement[] { (RtpHeaderExtensionElement)absSendTime }));
        }

        return true;
    }

    /**
     * Quietly does nothing when no SRTP transport is attached, and always reports success.
     */
    @Override
    public boolean doResendPacket(RtpPacketPair packetPair) {
        SrtpTransport<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> srtpTransport = getSrtpTransport();

        if (srtpTransport != null) {
            preparePacketForResend(packetPair);
            srtpTransport.resendPacket(packetPair);
        }

        return true;
    }

    // Random start sequence numbers.
    private int __currentRtpSequenceNumber = LockedRandomizer.next(0xFC00) + 512;
    /**
     * RTP sequence numbers begin at a random offset plus 512 and wrap at 65536. The FEC counter
     * follows the same rule.
     */
    private int __currentFecSequenceNumber = LockedRandomizer.next(0xFC00) + 512;

    /**
     * Scratch list reused for the packets recovered from each RED packet. It is cleared before
     * every recovery pass.
     */
    private LinkedList<DataBuffer> __fecBuffer = new LinkedList<DataBuffer>();

    /**
     * Returns the current 16-bit RTP sequence number and outputs the matching internal media
     * sequence number. Both counters advance together.
     */
    private int incrementRtpSequenceNumber(LongHolder mediaSequenceNumber) {
        mediaSequenceNumber.setValue((long)__currentMediaSequenceNumber++);
        int retVal = __currentRtpSequenceNumber++;
        // Wraps to zero after 65535, so the numbers run 65534, 65535, 0, 1.
        if (__currentRtpSequenceNumber == 65536)
            __currentRtpSequenceNumber = 0;
        return retVal;
    }

    private int getNextRtpSequenceNumber(LongHolder mediaSequenceNumber) {
        return incrementRtpSequenceNumber(mediaSequenceNumber);
    }

    /**
     * Post-increment with the same 16-bit wrap as the RTP counter.
     */
    private int incrementFecSequenceNumber() {
        int nextSequenceNumber = __currentFecSequenceNumber++;
        if (__currentFecSequenceNumber == 65536)
            __currentFecSequenceNumber = 0;

        return nextSequenceNumber;
    }

    /**
     * Entry point for inbound media. It updates statistics, then either sends the frame straight
     * to FEC processing or routes it through the NACK buffer.
     */
    @Override
    public void doReceiveFrame(TFrame frame) {
        final RtpPacketHeader rtpHeader = frame.getBuffer().getRtpHeader();
        long mediaSequenceNumber = frame.getBuffer().getSequenceNumber();
        // The length passed in adds the RTP header to the payload, so received octets count whole
        // packets.
        updateRtpReceiverStatistics(rtpHeader, mediaSequenceNumber, frame.getBuffer().getFormat().getClockRate(), rtpHeader.calculateHeaderLength() + frame.getBuffer().getDataBuffer().getLength());

        // Without NACK buffering, frames skip reordering and go straight to FEC, then to the
        // jitter buffer.
        if (!getNackEnabled()) {
            processReceiveFec(frame);
        }
        else {
            // The first frame defines where in-order reading starts.
            if (__nextNackBufferSequenceNumber == -1) {
                __nextNackBufferSequenceNumber = frame.getBuffer().getSequenceNumber();
                __nextNackBufferRtpSequenceNumber = frame.getBuffer().getRtpSequenceNumber();
            }

            // A gap wider than the buffer cannot be filled by retransmission. Each slot up to the
            // new frame is read with no NACK callback, which delivers what is present, and reading
            // then jumps forward.
            if (frame.getBuffer().getSequenceNumber() - __nextNackBufferSequenceNumber > getNackBuffer().getLength()) {
                long sn = __nextNackBufferSequenceNumber;
                int rsn = __nextNackBufferRtpSequenceNumber;

                // Compares raw 16-bit numbers without wraparound, so this flush stops at the first
                // RTP number that is not below the new frame's.
                while (rsn < frame.getBuffer().getRtpSequenceNumber()) {
                    getNackBuffer().read(sn, rsn, -1, new IActionDelegate1<TFrame>() {
                            @Override
                            public void invoke(TFrame frame) {
                                processReceiveFec(frame);
                            }

                            @Override
                            public String getId() {
                                return "fm.liveswitch.RtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processReceiveFec";
                            }
                        }, null);
                    rsn++;
                    sn++;
                }

                // Only the extended number is moved here. The RTP counterpart is updated when the
                // next in-order frame is delivered.
                __nextNackBufferSequenceNumber = frame.getBuffer().getSequenceNumber();
            }
            
            // A false result means the buffer rejected the frame as stale or duplicate, and it is
            // only counted.
            if (!getNackBuffer().write(frame)) {
                getPacketsDiscarded().increment();
                if (__log.getIsDebugEnabled()) {
                    __log.debug("NACK buffer is discarding stale/duplicate packet for video stream.");
                }
            }

            // Drains every frame that is now in order. The buffer may also emit a generic NACK for
            // missing packets through the second callback.
            while(getNackBuffer().read(__nextNackBufferSequenceNumber, __nextNackBufferRtpSequenceNumber, frame.getTimestamp(), new IActionDelegate1<TFrame>() {
                    @Override
                    public void invoke(TFrame frame) {
                        nackBufferReadFrameCallback(frame);
                    }

                    @Override
                    public String getId() {
                        return "fm.liveswitch.RtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.nackBufferReadFrameCallback";
                    }
                }, new IActionDelegate1<GenericNackControlFrame>() {
                    @Override
                    public void invoke(GenericNackControlFrame nack) {
                        nackBufferReadNackCallback(nack);
                    }

                    @Override
                    public String getId() {
                        return "fm.liveswitch.RtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.nackBufferReadNackCallback";
                    }
                }));
        }
    }

    /**
     * Advances the expected position past each frame the NACK buffer delivers, then passes the
     * frame on to FEC.
     */
    private void nackBufferReadFrameCallback(TFrame frame)
    {
        __nextNackBufferSequenceNumber = frame.getBuffer().getSequenceNumber() + 1;
        // The RTP number wraps like the sender's, so 65535 is followed by 0.
        __nextNackBufferRtpSequenceNumber = (frame.getBuffer().getRtpSequenceNumber() + 1) % 65536;
        processReceiveFec(frame);
    }

    /**
     * Sends the NACK produced by the buffer as RTCP through the normal control path, which
     * prepends a report and SDES.
     */
    private void nackBufferReadNackCallback(GenericNackControlFrame nack) {
        super.sendControlFrames(new MediaControlFrame[] { (MediaControlFrame)nack });

        // Sent NACKs are counted and checked against the thresholds only while debug logging is
        // enabled.
        if (__log.getIsDebugEnabled()) {
            updateNackSenderStatistics();
        }
    }

    /**
      Process the received FEC and recover any as necessary. Then feed it back into the jitter buffer
      @param frame A frame that may carry a RED/FEC packet.
      */
    private void processReceiveFec(TFrame frame) {
        // With FEC disabled, or for any non-RED format, frames go unchanged to the jitter buffer.
        if (!getFecEnabled()) {
            processJitterBuffer(frame);
        }
        else {
            // Format names are compared case-insensitively against the RED name.
            if (StringExtensions.isEqual(frame.getBuffer().getFormat().getName(), MediaFormat.getRedName(), StringComparison.OrdinalIgnoreCase)) {
                // The FEC receiver is created on the first RED frame and reused after that.
                if (_fecReceiver == null) {
                    _fecReceiver = new FecReceiver();
                }

                RtpPacketHeader rtpHeader = frame.getBuffer().getRtpHeader();
                int rtpHeaderLength = rtpHeader.calculateHeaderLength();
                DataBuffer dataBuffer = frame.getBuffer().getDataBuffer();

                // Add RTP header to packet buffer
                DataBuffer packetBuffer = DataBufferPool.getInstance().take(dataBuffer.getLength() + rtpHeaderLength);
                // The FEC receiver works on whole RTP packets, so the header is written back in
                // front of the payload in a pooled buffer.
                rtpHeader.writeTo(packetBuffer, 0);
                packetBuffer.write(dataBuffer, rtpHeaderLength);

                // Pass it through the FecReceiver
                if (_fecReceiver.addReceivedRedPacket(rtpHeaderLength, rtpHeader.getSequenceNumber(), packetBuffer, packetBuffer.getLength(), super.getNegotiatedPayloadTypeByFullName(MediaFormat.getUlpFecName()))) {
                    // Handle recovered packets
                    __fecBuffer.clear();
                    // Fills the scratch list with the media packets extracted or recovered from
                    // the RED stream. Only these packets continue towards playback.
                    _fecReceiver.processReceivedFec(__fecBuffer);

                    LinkedListEnumerator<DataBuffer> recoveredPacketEnumerator = __fecBuffer.getEnumerator();
                    while (recoveredPacketEnumerator.moveNext()) {
                        DataBuffer recoveredDataBuffer = recoveredPacketEnumerator.getCurrent();

                        // Each recovered buffer starts with its own RTP header, which gives the
                        // payload type and where the payload begins.
                        RtpPacketHeader recoveredRtpHeader = RtpPacketHeader.readFrom(recoveredDataBuffer);

                        // Packets whose payload type was not negotiated are logged and dropped,
                        // but their buffers are still freed below.
                        TFormat recoveredFormat = super.getNegotiatedFormat(recoveredRtpHeader.getPayloadType());

                        if (recoveredFormat == null) {
                            __log.warn(StringExtensions.format("Unknown packet type of {0} received from Fec.", IntegerExtensions.toString(recoveredRtpHeader.getPayloadType())));
                        }
                        else {
                            // Lets the SRTP layer build a frame of the right type from the parsed
                            // header and the payload after it.
                            TFrame recoveredFrame = getSrtpTransport().generateFrame(recoveredRtpHeader, recoveredDataBuffer.subset(recoveredRtpHeader.calculateHeaderLength()), recoveredFormat);
                            if (recoveredFrame != null) {
                                // Create the packet to send up.
                                processJitterBuffer(recoveredFrame);
                            }
                        }

                        // Freed after use only when the buffer came from the pool.
                        if(recoveredDataBuffer.getIsPooled()) {
                            recoveredDataBuffer.free();
                        }
                    }
                }
            }
            else {
                processJitterBuffer(frame);
            }
        }
    }

    /**
     * Last receive stage: it raises frames either directly or through a jitter buffer that
     * reorders and paces them.
     */
    private void processJitterBuffer(TFrame frame) {
        // The jitter config is read without a null check, so it must be supplied to the
        // constructor.
        if (getJitterConfig().getDisableBuffering()) {
            raiseReceiveFrame(frame);
        }
        else {
            if (getJitterBuffer() == null) {
                // Created lazily, because the clock rate is known only from the first frame's
                // negotiated payload type. Later frames reuse that clock rate.
                setJitterBuffer(new JitterBuffer<TFrame, TBuffer, TBufferCollection, TFormat>(getType().toString(), super.getNegotiatedFormat(frame.getBuffer().getRtpHeader().getPayloadType()).getClockRate(), getJitterConfig().getBufferLength()));
            }

            // A rejected push means the frame arrived too late to be played in order. It is
            // counted as discarded.
            if (!getJitterBuffer().push(frame)) {
                getPacketsDiscarded().increment();
                if (__log.getIsDebugEnabled()) {
                    __log.debug("Jitter buffer is discarding late packet for stream.");
                }
            }

            // Pulls after every push, whether or not the push succeeded, so frames that are ready
            // are released as soon as possible.
            getJitterBuffer().pull(new IActionDelegate1<TFrame>() {
                    @Override
                    public void invoke(TFrame frame) {
                            raiseReceiveFrame(frame);
                    }

                    @Override
                    public String getId() {
                        return "fm.liveswitch.MediaTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.raiseReceiveFrame";
                    }
                });
        }
    } 

    /**
     * Sends one prepared frame. When RED/FEC is active it first adds a RED copy of the frame's
     * last buffer, then sends any FEC packets the producer has ready.
     */
    private void processSendFec(TFrame frame) {
        SrtpTransport<TFrame, TBuffer, TBufferCollection,TFormat, TFormatCollection> srtpTransport = getSrtpTransport();

        if (srtpTransport != null) {
            ArrayList<FecRedPacket> fecPackets = null;

            // The producer is created the first time FEC activates and keeps its state across
            // later frames.
            if (getRedFecActivated()) {
                if (_fecProducer == null) {
                    _fecProducer = new FecProducer(new FecContext());
                }

                fecPackets = new ArrayList<FecRedPacket>();
                MediaBuffer buffer = frame.getLastBuffer();
                // The clone carries the RED packets as a second buffer on the same frame. Its
                // arrays are replaced below so the original buffer's entries stay untouched.
                MediaBuffer redFecBuffer = frame.getLastBuffer().clone();
                redFecBuffer.setDataBuffers(new DataBuffer[ArrayExtensions.getLength(buffer.getDataBuffers())]);

                for (int i = 0; i < ArrayExtensions.getLength(buffer.getDataBuffers()); i++) {
                    DataBuffer dataBuffer = buffer.getDataBuffers()[i];
                    RtpPacketHeader packetHeader = buffer.getRtpHeaders()[i];

                    // Build a full FEC RED packet.
                    FecRedPacket fecRedPacket = _fecProducer.buildRedPacket(packetHeader, dataBuffer, super.getNegotiatedPayloadTypeByFullName(MediaFormat.getRedName()));

                    // Store off the RTP header for the Red packet.
                    redFecBuffer.getRtpHeaders()[i] = fecRedPacket.getHeader();
                    redFecBuffer.getDataBuffers()[i] = fecRedPacket.getPayload();
                    fecPackets.add(fecRedPacket);

                    // Each media packet also goes into the FEC context. A failure returns before
                    // the frame is sent at all.
                    if (!_fecProducer.addRtpPacketAndGenerateFec(new RtpPacketPair(packetHeader, dataBuffer))) {
                        __log.warn("Could not add RTP packet to outbound FEC context.");
                        return;
                    }
                }

                // The added buffer is labelled with the negotiated RED format, so downstream code
                // picks the RED payload type.
                redFecBuffer.setFormat(super.getNegotiatedFormatByFullName(MediaFormat.getRedName()));
                frame.addBuffer((TBuffer)redFecBuffer);
            }

            // The RED payloads must stay valid until the frame has been sent, so they are freed
            // only after this call.
            srtpTransport.sendFrame(frame);

            if (getRedFecActivated() && fecPackets != null) {
                for (FecRedPacket packet : fecPackets) {
                    packet.getPayload().free();
                }
            }

            // Send any FEC packets as well.
            while (getRedFecActivated() && _fecProducer != null && _fecProducer.getFecAvailable()) {
                // Each FEC packet takes the next RTP and media sequence numbers from the same
                // counters as media packets.
                LongHolder rsn = new LongHolder(0);
                int rtpSequenceNumber = getNextRtpSequenceNumber(rsn);
                long mediaSequenceNumber = rsn.getValue();

                FecRedPacket packet = _fecProducer.getFecPacket(super.getNegotiatedPayloadTypeByFullName(MediaFormat.getRedName()), super.getNegotiatedPayloadTypeByFullName(MediaFormat.getUlpFecName()), rtpSequenceNumber);
                // The frame is cloned and emptied so the FEC packet travels with the original
                // frame's metadata but as its only buffer.
                TFrame recoveredFrame = (TFrame)frame.clone();
                recoveredFrame.removeBuffers();

                MediaBuffer fecBuffer = (MediaBuffer)frame.getLastBuffer().clone();
                fecBuffer.setFormat(super.getNegotiatedFormatByFullName(MediaFormat.getRedName()));
                // Only the packet's valid length is used. The buffer is freed after sending.
                fecBuffer.setDataBuffer(packet.getPayload().subset(0, packet.getLength()));
                fecBuffer.setSequenceNumber(mediaSequenceNumber);
                recoveredFrame.addBuffer((TBuffer)fecBuffer);

                ((SrtpTransport)srtpTransport).sendFrame(recoveredFrame);
                ((DataBuffer)(fecBuffer.getDataBuffer())).free();
            }
        }
    }

    /**
     * Processes inbound RTCP control frames (reports, key frame requests, NACKs and REMB).
     * @param frames List of ControlFrames.
     */
    @Override
    public void doReceiveControlFrames(MediaControlFrame[] frames) {
        // Statistics count the whole inbound batch before any frame in it is examined.
        updateRtcpReceiverStatistics(frames);


        // Set when a PLI or FIR in this batch arrives too soon after the last accepted one. The
        // filter then removes every frame of that kind from the batch.
        boolean discardPlis = false;
        boolean discardFirs = false;

        for (MediaControlFrame controlFrame : frames) {
            if (controlFrame instanceof ByeControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP goodbye (BYE) for {0} stream.", getType().toString()));
                }
            }
            else if (controlFrame instanceof SRControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP sender report (SR) for {0} stream.", getType().toString()));
                }

                SRControlFrame srControlFrame = (SRControlFrame)controlFrame;
                // Remembered so outgoing report blocks can echo the sender report time and the
                // delay since it arrived.
                __lastSenderReportNtpTimestamp = srControlFrame.getNtpTimestamp();
                __lastSenderReportTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());

                ReportBlock reportBlock = srControlFrame.getReportBlock();
                if (reportBlock != null) {
                    processReportBlock(reportBlock);
                }
            }
            else if (controlFrame instanceof RRControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP receiver report (RR) for {0} stream.", getType().toString()));
                }

                ReportBlock reportBlock = ((RRControlFrame)controlFrame).getReportBlock();
                if (reportBlock != null) {
                    processReportBlock(reportBlock);
                }
            }
            else if (controlFrame instanceof AppControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP application-specific message for {0} stream.", getType().toString()));
                }

            }
            else if (controlFrame instanceof SdesControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP source description (SDES) for {0} stream.", getType().toString()));
                }

            }
            else if (controlFrame instanceof AfbControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP application feedback (AFB) for {0} stream.", getType().toString()));
                }
            }
            else if (controlFrame instanceof PliControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP picture loss indication (PLI) for {0} stream.", getType().toString()));
                }

                getPlisReceived().increment();

                long currentTimestamp = DateExtensions.getTicks(DateExtensions.getUtcNow());

                // A PLI is accepted only if more than getKeyFrameDelayTicks has passed. Starting
                // from 0, the first PLI is always accepted.
                if (__lastPliReceiveTimestamp == -1 || (currentTimestamp - __lastPliReceiveTimestamp) > getKeyFrameDelayTicks()) {
                    __lastPliReceiveTimestamp = currentTimestamp;
                }
                else {
                    discardPlis = true;
                }
            }
            else if (controlFrame instanceof FirControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP full intra request (FIR) for {0} stream.", getType().toString()));
                }

                getFirsReceived().increment();

                FirControlFrame firControlFrame = (FirControlFrame)controlFrame;
                int sequenceNumber = firControlFrame.getEntry().getSequenceNumber();
                // The first FIR has no previous number and counts as new (delta 1).
                int sequenceNumberDelta = (__lastFirReceiveSequenceNumber != -1) ? getFirSequenceNumberDelta(sequenceNumber, __lastFirReceiveSequenceNumber) : 1;

                long currentTimestamp = DateExtensions.getTicks(DateExtensions.getUtcNow());

                // A newer FIR sequence number is always accepted. A repeated number is accepted
                // only after the key-frame delay, and an older one is discarded.
                if (sequenceNumberDelta > 0 || (sequenceNumberDelta == 0 && (currentTimestamp - __lastFirReceiveTimestamp) > getKeyFrameDelayTicks())) {
                    __lastFirReceiveTimestamp = currentTimestamp;
                    __lastFirReceiveSequenceNumber = sequenceNumber;
                    firControlFrame.getEntry().setLastSequenceNumber(sequenceNumber);
                }
                else {
                    discardFirs = true;
                }
            }
            else if (controlFrame instanceof SliControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP slice loss indication (SLI) for {0} stream.", getType().toString()));
                }

            }
            else if (controlFrame instanceof RpsiControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP reference picture selection indication (RPSI) for {0} stream.", getType().toString()));
                }

            }
            else if (controlFrame instanceof GenericNackControlFrame) {
                processGenericNack((GenericNackControlFrame)controlFrame);

                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Received RTCP generic NACK for {0} stream.", getType().toString()));
                }

                // Counted after the resend attempts, so the statistics include NACKs that matched
                // no stored packet.
                updateNackReceiverStatistics();
            }
            else if (controlFrame instanceof RembControlFrame) {
                processRembControlFrame((RembControlFrame)controlFrame);
            }
        }

        // Only the filtered batch is raised to subscribers. The statistics above still include the
        // discarded requests.
        frames = filterInboundControlFrames(frames, discardPlis, discardFirs);
        raiseReceiveControlFrames(frames);
    }

    /**
     * Builds a new array without the PLIs or FIRs flagged for discard and keeps the other frames
     * in order.
     */
    private MediaControlFrame[] filterInboundControlFrames(MediaControlFrame[] frames, boolean discardPlis, boolean discardFirs) {
        ArrayList<MediaControlFrame> validControlFrames = new ArrayList<MediaControlFrame>();

        for (MediaControlFrame controlFrame : frames) {
            if (discardPlis && controlFrame instanceof PliControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Discarding inbound PLI control frame (too frequent, RTT={0}).", IntegerExtensions.toString(getRoundTripTime())));
                }

                continue;
            }
            else if (discardFirs && controlFrame instanceof FirControlFrame) {
                if (__log.getIsVerboseEnabled()) {
                    __log.verbose(StringExtensions.format("Discarding inbound FIR control frame (too frequent, RTT={0}).", IntegerExtensions.toString(getRoundTripTime())));
                }

                continue;
            }

            validControlFrames.add(controlFrame);
        }

        return validControlFrames.toArray(new MediaControlFrame[] {  });
    }

    /**
     * Answers each NACK entry by resending its packet id and every packet flagged in the following
     * bitmask, marking each one that was found as handled.
     */
    private void processGenericNack(GenericNackControlFrame controlFrame) {
        for (GenericNack nack : controlFrame.getGenericNacks()) {
            // Try to resend the packet
            if (resendRtpPacket(nack.getPacketId())) {
                // Index 0 stands for the packet id itself. Indexes 1 and up are the bitmask
                // offsets.
                nack.setLostPacketIdPlusHandled(0, true);
            }

            int rtpSequenceNumber = nack.getPacketId();

            // Try to resend the additional packets
            for (int i = 1; i <= nack.getLostPacketIdPlusLength(); i++) {
                if (nack.getLostPacketIdPlus(i)) {
                    // Offsets wrap at 16 bits. For example, packet id 65535 with offset 2 resends
                    // sequence number 1.
                    if (resendRtpPacket((rtpSequenceNumber + i) % 65536)) {
                        nack.setLostPacketIdPlusHandled(i, true);
                    }
                }
            }
        }
    }

    /**
     * Resends a stored packet by RTP sequence number. It returns false when NACK is disabled or
     * the packet is no longer in the send buffer.
     */
    public boolean resendRtpPacket(int packetId) {
        boolean retVal = false;

        if (getNackEnabled()) {
            // The send buffer is keyed by the 16-bit RTP sequence number carried in the NACK.
            RtpPacketPair packetPair = getSendBuffer().read(packetId);
            if (packetPair != null) {
                RtpPacketHeader rtpHeader = packetPair.getHeader();

                // The send time is refreshed on the stored header, so the retransmitted copy
                // carries the time of resend.
                if (Global.equals(getAbsoluteSenderTimeDirection(), StreamDirection.SendOnly) || Global.equals(getAbsoluteSenderTimeDirection(), StreamDirection.SendReceive)) {
                    int id = getRtpHeaderExtensionRegistry().registeredIdForRtpHeaderExtensionType(RtpHeaderExtensionType.AbsSendTime);
                    RtpHeaderAbsSendTime absSendTime = new RtpHeaderAbsSendTime(UnixTimestamp.getUtcNow());
                    absSendTime.setId(id);
                    rtpHeader.setHeaderExtension(new RtpHeaderExtension(RtpHeaderExtensionForm.OneByte, new RtpHeaderExtensionElement[] { (RtpHeaderExtensionElement)absSendTime }));
                }

                getSrtpTransport().resendPacket(packetPair);
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Passes the remote peer's bitrate estimate to the bandwidth estimator, but only inside a
     * collection window.
     */
    private void processRembControlFrame(RembControlFrame remb) {
        if (__log.getIsVerboseEnabled())
            __log.verbose(StringExtensions.format("RTP Transport: Received {0}", remb.toString()));

        synchronized(__lock) {
            // Checked under the shared lock so it cannot race with the timers opening or closing
            // the window.
            if (!__ignoreStats) {
                __bandwidthEstimator.processUplinkBandwidthFromRemoteRemb(remb.getBitrate());
            }
        }
    }

    /**
     * Applies one report block about this side's outgoing stream: it updates the RTT, loss-based
     * bandwidth, NACK timeout, network warnings, FEC activation and outbound loss.
     */
    private void processReportBlock(ReportBlock reportBlock) {
        __reportsReceived++;

        if (reportBlock.getLastSenderReportTimestamp() > 0) {
            // The compact NTP time echoed from the sender report, converted to milliseconds.
            long lastSenderReportNtpTimestamp = DateExtensions.getTicks(NetworkTimeProtocol.compactNtpToDateTime(reportBlock.getLastSenderReportTimestamp())) / Constants.getTicksPerMillisecond();
            // DLSR is in units of 1/65536 second. For example, 32768 becomes 500 ms.
            long delaySinceLastSenderReportTime = (reportBlock.getDelaySinceLastSenderReport() * 1000l) / 65536;
            // Now, rounded through compact NTP so its precision matches the echoed value, minus
            // the echoed time and the peer's holding delay. For example, 1200 - 1000 - 150 gives
            // an RTT of 50 ms.
            long roundTripTimeInMilliseconds = (DateExtensions.getTicks(NetworkTimeProtocol.compactNtpToDateTime(NetworkTimeProtocol.dateTimeToCompactNtp(DateExtensions.getUtcNow()))) / Constants.getTicksPerMillisecond()) - lastSenderReportNtpTimestamp - delaySinceLastSenderReportTime;

            // The first sample is taken as is. After that, the moving average applies.
            if (__roundTripTimeRR == -1) {
                __roundTripTimeRR = (int)roundTripTimeInMilliseconds;
            }
            else {
                // Update our RTT using a moving average.
                __roundTripTimeRR = (int)((__roundTripTimeAlpha * __roundTripTimeRR) + ((1 - __roundTripTimeAlpha) * roundTripTimeInMilliseconds));
            }

            // Loss is fed to the estimator only inside the collection window.
            if (!__ignoreStats) {
                double fractionLost = reportBlock.getPercentLost();

                __bandwidthEstimator.updateLossBasedEstimatedAvailableBandwidth(fractionLost, true);
            }

            // Uses getRoundTripTime, which prefers the ICE RTT over the report-derived one when
            // the ICE RTT is available.
            if (getNackEnabled()) {
                // Pass the latest RTT on to the NACK buffer.
                getNackBuffer().setRetransmissionTimeout(getRoundTripTime());
            }
            
            // Send detect poor/critical network warnings.
            long currentTimeTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
            // Shares its ten-second window with the NACK-sent warnings, so whichever check runs
            // first resets it for both.
            if((currentTimeTicks - __lastNackNetworkConditionReportTicks) / Constants.getTicksPerMillisecond() > __nackNetworkConditionReportingInterval) {
                if (getRoundTripTime() > __roundTripTimeCriticalWarning) {
                    __log.warn(StringExtensions.format("Critical network condition detected! Round trip time exceeding {0}ms.", IntegerExtensions.toString(getRoundTripTime())));
                }
                else if (getRoundTripTime() > __roundTripTimePoorWarning) {
                    __log.warn(StringExtensions.format("Poor network condition detected! Round trip time exceeding {0}ms.", IntegerExtensions.toString(getRoundTripTime())));
                }
                __lastNackNetworkConditionReportTicks = currentTimeTicks;
            }
        }

        // Activate or deactivate redundant/FEC processing based on reported loss.
        if (getFecEnabled() && __reportsReceived > getRedFecConfig().getMinimumReportsBeforeFec()) {
            // FEC switches on only after more than the configured minimum number of reports, once
            // percent loss reaches the threshold. For example, a loss of 0.05 is compared as 5.
            if (!getRedFecActivated() && (reportBlock.getPercentLost() * 100) >= getRedFecConfig().getActivationThreshold()) {
                __log.info(StringExtensions.format("Activating FEC for RTP Transport '{0}'.", super.getId()));
                setRedFecActivated(true);
            }

            // Checked right after activation, so a single report above the threshold activates FEC
            // and leaves it on until a later report falls below it.
            if (getRedFecActivated() && (reportBlock.getPercentLost() * 100) < getRedFecConfig().getActivationThreshold()) {
                __log.info(StringExtensions.format("Deactivating FEC for RTP Transport '{0}'.", super.getId()));
                setRedFecActivated(false);
            }
        }

        // Taken from every report block, including ones without an LSR.
        setOutboundPacketsLostRtp(reportBlock.getCumulativeNumberOfPacketsLost());
    }

    /**
     * Sends one automatic report through the normal control path, which fills in its fields and
     * adds SDES. Errors are logged at debug level and ignored.
     */
    private void sendReport() {
        try {
            if (!getDisableAutomaticReports()) {
                super.sendControlFrames(new MediaControlFrame[] { (MediaControlFrame)getReport() });
            }
        }
        catch (Exception ex) {
            __log.debug("Could not send RTCP report.", ex);
        }
    }

    /**
     * The first call only starts the timer. After that, a report is sent each time more than one
     * report interval has passed since the last one.
     */
    private void sendReportIfNeeded() {
        if (__lastReportSent == -1) {
            __lastReportSent = DateExtensions.getTicks(DateExtensions.getUtcNow());
        }
        else {

            long ticks = DateExtensions.getTicks(DateExtensions.getUtcNow());

            // The timestamp is updated before sending, so a failure in sendReport does not cause a
            // retry on every packet.
            if ((ticks - __lastReportSent) > __reportIntervalInTicks) {
                boolean sendNow = false;

                if ((ticks - __lastReportSent) > __reportIntervalInTicks) {
                    sendNow = true;
                    __lastReportSent = ticks;
                }

                if (sendNow) {
                    sendReport();
                }
            }
        }
    }

    /**
     * Returns the round-trip time in milliseconds. The ICE transport's smoothed value is preferred
     * when it is available and not negative.
     */
    public int getRoundTripTime() {
        if (getSrtpTransport() != null) {
            // The SRTP transport's underlying transport is an ICE transport only in some setups.
            // Otherwise the cast yields null.
            IceTransport iceTransport = Global.tryCast(getSrtpTransport().getRtpTransport(), IceTransport.class);
            if (iceTransport != null) {
                int rtt = iceTransport.getSmoothedRoundTripTime();
                if (rtt > -1) {
                    return rtt;
                }
            }
        }

        // -1 until the first report block with an LSR arrives.
        return __roundTripTimeRR;
    }

    /**
     * Frames per second since the start tick. It returns -1 while no frames are counted or less
     * than one second has passed.
     */
    public int getAverageFrameRate() {
        if (__frameCount == 0) {
            return -1;
        }

        long diff = DateExtensions.getTicks(DateExtensions.getUtcNow()) - __startTicks;

        if (diff < Constants.getTicksPerSecond()) {
            return -1;
        }

        // For example, 300 frames over ten seconds of ticks gives 30.
        return (int)((__frameCount * Constants.getTicksPerSecond()) / diff);
    }

    /**
     * Snapshot of the outgoing side. Its SSRC is 0 until the first frame or outgoing control batch
     * sets it.
     */
    public MediaSenderStats getSenderStats() {
        MediaSenderStats senderReport = new MediaSenderStats();
        senderReport.setId(super.getId());
        senderReport.setTimestamp(DateExtensions.getUtcNow());
        senderReport.setSynchronizationSource(__currentLocalSynchronizationSource);
        senderReport.setCodec(getCodecStats(false));
        senderReport.setNackCount(getNacksSent().getValue());
        senderReport.setPliCount(getPlisSent().getValue());
        senderReport.setFirCount(getFirsSent().getValue());
        senderReport.setBytesSent(getOctetsSentRtp().getValue());
        senderReport.setPacketsSent(getPacketsSentRtp().getValue());
        senderReport.setRoundTripTime(getRoundTripTime());
        return senderReport;
    }

    /**
     * Snapshot of the incoming side, with loss taken from the last report block this side filled
     * in.
     */
    public MediaReceiverStats getReceiverStats() {
        MediaReceiverStats receiverReport = new MediaReceiverStats();
        receiverReport.setId(super.getId());
        receiverReport.setTimestamp(DateExtensions.getUtcNow());
        receiverReport.setSynchronizationSource(__currentRemoteSynchronizationSource);
        receiverReport.setCodec(getCodecStats(true));
        receiverReport.setNackCount(getNacksReceived().getValue());
        receiverReport.setPliCount(getPlisReceived().getValue());
        receiverReport.setFirCount(getFirsReceived().getValue());
        receiverReport.setBytesReceived(getOctetsReceivedRtp().getValue());
        receiverReport.setPacketsReceived(getPacketsReceivedRtp().getValue());
        receiverReport.setPacketsLost(getInboundPacketsLostRtp());
        receiverReport.setPacketsDiscarded(getPacketsDiscarded().getValue());
        // The jitter is truncated to whole RTP clock units.
        receiverReport.setJitter((int)__receiveJitter);
        return receiverReport;
    }

    /**
     * Describes the last payload type sent or received. It returns null until a packet has been
     * seen or if that type is not negotiated.
     */
    private CodecStats getCodecStats(boolean receive)
    {
        int payloadType = receive ? __currentReceivePayloadType : __currentSendPayloadType;
        if (payloadType == -1) {
            return null;
        }

        MediaFormat format = super.getNegotiatedFormat(payloadType);
        if (format == null) {
            return null;
        }

        CodecStats codecStats = new CodecStats();
        codecStats.setId(super.getId());
        codecStats.setTimestamp(DateExtensions.getUtcNow());
        codecStats.setName(format.getName());
        codecStats.setClockRate(format.getClockRate());
        codecStats.setParameters(format.getParameters());
        codecStats.setPayloadType(payloadType);
        codecStats.setCodecType(receive ? CodecType.Decode : CodecType.Encode);

        if (Global.equals(getType(), StreamType.Audio)) {
            AudioFormat audioFormat = Global.tryCast(format, AudioFormat.class);
            if (audioFormat != null) {
                codecStats.setChannelCount(audioFormat.getChannelCount());
            }
        }

        return codecStats;
    }

    /**
     * Builds an empty RTCP report whose zero fields are filled in later by the validate methods in
     * doSendControlFrames. It returns null for inactive streams.
     */
    private ReportControlFrame getReport() {
        ReportBlock reportBlock = null;

        // A report block is included only after at least one RTP packet has been received, since
        // loss and jitter need a baseline.
        if (__maxReceivedPacketIndex > -1) {
            reportBlock = new ReportBlock();
        }

        if (Global.equals(getDirection(), StreamDirection.ReceiveOnly)) {
            if (__log.getIsVerboseEnabled()) {
                __log.verbose("Generating RTCP receiver report.");
            }

            if (reportBlock != null) {
                return new RRControlFrame(__currentRemoteSynchronizationSource, reportBlock);
            }
            else {
                return new RRControlFrame();
            }
        }
        else if (Global.equals(getDirection(), StreamDirection.Inactive)) {
            return null;
        }
        else {
            if (__log.getIsVerboseEnabled()) {
                __log.verbose("Generating RTCP sender report.");
            }

            if (reportBlock != null) {
                // The zero NTP, RTP and count arguments are placeholders. validateSRControlFrame
                // fills any field left at zero.
                return new SRControlFrame(__currentLocalSynchronizationSource, 0, 0, 0, 0, reportBlock);
            }
            else {
                return new SRControlFrame();
            }
        }
    }

    /**
     * Canonical-name SDES for the local SSRC, taken from the negotiated parameters.
     */
    private SdesControlFrame getSdes() {
        return new SdesControlFrame(new SdesChunk(__currentLocalSynchronizationSource, new SdesItem(SdesItemType.getCanonicalName(), super.getParameters().getCanonicalName())));
    }

    /**
     * Sends a report followed by BYE. If the stream is inactive the report entry is null.
     */
    private void sendBye(String reason) {
        super.sendControlFrames(new MediaControlFrame[] { (MediaControlFrame)getReport(), (MediaControlFrame)new ByeControlFrame(__currentLocalSynchronizationSource, reason) });
    }

    /**
     * Final path for all outgoing RTCP. It throttles key-frame requests, prepends a report and
     * SDES, fills in SSRCs and statistics, then notifies handlers and sends.
     */
    @Override
    public void doSendControlFrames(MediaControlFrame[] frames) {
        // Control frames can be sent before any media has fixed the local SSRC, so the first
        // configured local SSRC is used as a fallback.
        if (__currentLocalSynchronizationSource == 0) {
            long[] localSsrcs = super.getLocalSynchronizationSources();
            if (localSsrcs != null) {
                if  (ArrayExtensions.getLength(localSsrcs) > 0) {
                    __currentLocalSynchronizationSource = localSsrcs[0];
                }
            }

        }

        if (ArrayExtensions.getLength(frames) > 0) {
            for (MediaControlFrame frame : frames) {
                // A PLI sent too soon after the last one drops the whole batch, including any
                // other frames in it.
                if (frame instanceof PliControlFrame) {                
                    long currentTimestamp = DateExtensions.getTicks(DateExtensions.getUtcNow());

                    // The last send time starts at 0, so the first PLI passes the delay check.
                    if (__lastPliSendTimestamp == -1 || (currentTimestamp - __lastPliSendTimestamp) > getKeyFrameDelayTicks()) {
                        __lastPliSendTimestamp = currentTimestamp;
                        getPlisSent().increment();

                        if (__log.getIsDebugEnabled()) {
                            __log.debug(StringExtensions.format("Sending RTCP picture loss indication (PLI) for {0} stream (RTT={1}).", getType().toString(), IntegerExtensions.toString(getRoundTripTime())));
                        }
                    }
                    else {
                        return;
                    }
                }
                else if (frame instanceof FirControlFrame) {                
                    int sequenceNumber = ((FirControlFrame)frame).getEntry().getSequenceNumber();
                    // FIR throttling follows the receive side: a newer sequence number is sent at
                    // once, and a repeated one only after the key-frame delay.
                    int sequenceNumberDelta = (__lastFirSendSequenceNumber != -1) ? getFirSequenceNumberDelta(sequenceNumber, __lastFirSendSequenceNumber) : 1;
                    long currentTimestamp = DateExtensions.getTicks(DateExtensions.getUtcNow());

                    if (sequenceNumberDelta > 0 || (sequenceNumberDelta == 0 && (currentTimestamp - __lastFirSendTimestamp) > getKeyFrameDelayTicks())) {
                        __lastFirSendTimestamp = currentTimestamp;
                        __lastFirSendSequenceNumber = sequenceNumber;
                        getFirsSent().increment();

                        if (__log.getIsDebugEnabled()) {
                            __log.debug(StringExtensions.format("Sending RTCP full intra request (FIR) for {0} stream (RTT={1}, SN={2}).", getType().toString(), IntegerExtensions.toString(getRoundTripTime()), IntegerExtensions.toString(sequenceNumber)));
                        }
                    }
                    else {
                        return;
                    }
                }
            }

            // RTCP compound packets are expected to start with a report, so one is inserted at
            // index 0 unless the batch already starts with SR or RR.
            if (ArrayExtensions.getLength(frames) < 1 || (!(frames[0] instanceof SRControlFrame) && !(frames[0] instanceof RRControlFrame))) {
                ReportControlFrame report = getReport();
                if (report != null) {
                    ArrayList<MediaControlFrame> newFrames = new ArrayList<MediaControlFrame>();
                    for (MediaControlFrame frame : frames) {
                        newFrames.add(frame);
                    }
                    ArrayListExtensions.insert(newFrames, 0, (MediaControlFrame)report);
                    frames = newFrames.toArray(new MediaControlFrame[] {  });
                }
            }

            // SDES is placed second unless it is already there. If no report could be inserted, it
            // lands after the caller's first frame.
            if (ArrayExtensions.getLength(frames) < 2 || !(frames[1] instanceof SdesControlFrame)) {
                SdesControlFrame sdes = getSdes();
                if (sdes != null) {
                    ArrayList<MediaControlFrame> newFrames = new ArrayList<MediaControlFrame>();
                    for (MediaControlFrame frame : frames) {
                        newFrames.add(frame);
                    }
                    ArrayListExtensions.insert(newFrames, 1, (MediaControlFrame)sdes);
                    frames = newFrames.toArray(new MediaControlFrame[] {  });
                }
            }

            // Every frame, including the inserted ones, gets its SSRCs and zero fields filled and
            // is counted as sent RTCP.
            for (MediaControlFrame frame : frames) {
                if (frame instanceof SRControlFrame) {
                    validateSRControlFrame((SRControlFrame)frame);
                }
                else if (frame instanceof RRControlFrame) {
                    validateRRControlFrame((RRControlFrame)frame);
                }
                else if (frame instanceof SdesControlFrame) {
                    validateSdesControlFrame((SdesControlFrame)frame);
                }
                else if (frame instanceof FeedbackControlFrame) {
                    validateFeedbackControlFrame((FeedbackControlFrame)frame);
                }
                else if (frame instanceof ByeControlFrame) {
                    validateByeControlFrame((ByeControlFrame)frame);
                }
                else if (frame instanceof AppControlFrame) {
                    validateAppControlFrame((AppControlFrame)frame);
                }

                // Counted before the SRTP check below, so frames are counted even when no
                // transport is attached.
                updateRtcpSenderStatistics(frame);
            }
        }

        SrtpTransport<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> srtpTransport = getSrtpTransport();

        // Handlers are notified only when there is a transport to send through, and they see the
        // final, completed batch.
        if (srtpTransport != null) {

            if (_onSendControlFrames != null)
                _onSendControlFrames.invoke(frames);

            srtpTransport.sendControlFrames(frames);
        }
    }

    /**
     * APP frames always carry the local SSRC, whatever the caller set.
     */
    private void validateAppControlFrame(AppControlFrame frame) {
        frame.setSynchronizationSource(__currentLocalSynchronizationSource);
    }

    private void validateByeControlFrame(ByeControlFrame frame) {
        if (frame.getSourceCount() == 0) {
            frame = new ByeControlFrame(__currentLocalSynchronizationSource);
        }
    }

    /**
     * Feedback is always addressed from the local SSRC to the remote media SSRC. FIR entries are
     * also pointed at the remote source.
     */
    private void validateFeedbackControlFrame(FeedbackControlFrame frame) {
        frame.setPacketSenderSynchronizationSource(__currentLocalSynchronizationSource);
        frame.setMediaSourceSynchronizationSource(__currentRemoteSynchronizationSource);
        if (frame instanceof FirControlFrame) {
            FirEntry[] entries = ((FirControlFrame)frame).getEntries();

            for (FirEntry entry : entries) {
                entry.setSynchronizationSource(__currentRemoteSynchronizationSource);
            }
        }
    }

    /**
     * Fills the report blocks of an SR or RR with this side's receive statistics. Only fields left
     * at zero are overwritten, and when nothing has been received the blocks are removed.
     */
    private void validateReportControlFrame(ReportControlFrame frame) {
        if (ArrayExtensions.getLength(frame.getReportBlocks()) > 0) {
            if (__maxReceivedPacketIndex == -1) {
                frame.setReportBlock(null);
            }
            else {
                for (ReportBlock block : frame.getReportBlocks()) {
                    block.setSynchronizationSource(__currentRemoteSynchronizationSource);

                    long lastSenderReportNtpTimestamp;
                    long lastSenderReportTicks;
                    long maxPacketIndex;
                    long expectedPacketCount;
                    long receivedPacketCount;
                    long expectedPacketDelta;
                    long receivedPacketDelta;
                    long jitter;
                    synchronized(__receiveCountsLock) {
                        lastSenderReportNtpTimestamp = __lastSenderReportNtpTimestamp;
                        lastSenderReportTicks = __lastSenderReportTicks;
                        maxPacketIndex = __maxReceivedPacketIndex;
                        // For example, indexes 100 to 199 give 100 expected packets. If 95 were
                        // received, the cumulative loss is 5.
                        expectedPacketCount =(maxPacketIndex - __minReceivedPacketIndex) + 1;
                        receivedPacketCount = getPacketsReceivedRtp().getValue();

                        // Each report consumes the deltas, so fraction lost covers only the
                        // interval since the previous report.
                        expectedPacketDelta = expectedPacketCount - __lastExpectedPacketCount;
                        __lastExpectedPacketCount = expectedPacketCount;
                        receivedPacketDelta = receivedPacketCount - __lastReceivedPacketCount;
                        __lastReceivedPacketCount = receivedPacketCount;

                        jitter = (long)__receiveJitter;
                    }

                    // Negative when duplicates push the received count above the expected count.
                    int cumulativeLoss = (int)(expectedPacketCount - receivedPacketCount);
                    int lossDelta = (int)(expectedPacketDelta - receivedPacketDelta);

                    short fractionOfPacketsLost;

                    // Duplicates or no new packets mean the interval reports zero loss instead of
                    // a negative fraction.
                    if (expectedPacketDelta == 0 || lossDelta <= 0) {
                        fractionOfPacketsLost = 0;
                    }
                    else {
                        // An 8-bit fixed-point fraction. For example, 5 lost out of 100 expected
                        // gives 1280 / 100 = 12, which is about 4.7 percent.
                        fractionOfPacketsLost = (short)((lossDelta << 8) / expectedPacketDelta);
                    }

                    // Takes the four bytes starting at offset 2 of the 64-bit NTP value, the
                    // compact form the peer uses to match its own sender report.
                    long lastSenderReportTimestamp = Binary.fromBytes32(Binary.toBytes64(lastSenderReportNtpTimestamp, false), 2, false);

                    long delaySinceLastSenderReport = 0;

                    if (lastSenderReportTicks > 0) {
                        // Elapsed time since the last sender report arrived, in units of 1/65536
                        // second. For example, half a second becomes 32768. It stays 0 if no
                        // sender report has arrived.
                        delaySinceLastSenderReport = (long)((DateExtensions.getTicks(DateExtensions.getUtcNow()) - lastSenderReportTicks) * (65536.0 / Constants.getTicksPerSecond()));
                    }

                    // Zero means "not set" for every field below, so true zero values are
                    // recomputed each time.
                    if (block.getFractionLost() == 0) {
                        block.setFractionLost(fractionOfPacketsLost);
                    }

                    if (block.getCumulativeNumberOfPacketsLost() == 0) {
                        block.setCumulativeNumberOfPacketsLost(cumulativeLoss);
                        setInboundPacketsLostRtp(cumulativeLoss);
                    }

                    if (block.getExtendedHighestSequenceNumberReceived() == 0) {
                        block.setExtendedHighestSequenceNumberReceived(maxPacketIndex);
                    }

                    if (block.getInterarrivalJitter() == 0) {
                        block.setInterarrivalJitter(jitter);
                    }

                    if (block.getLastSenderReportTimestamp() == 0) {
                        block.setLastSenderReportTimestamp(lastSenderReportTimestamp);
                    }

                    if (block.getDelaySinceLastSenderReport() == 0) {
                        block.setDelaySinceLastSenderReport(delaySinceLastSenderReport);
                    }

                    // This side's computed loss is also fed to the bandwidth estimator during a
                    // collection window.
                    if (!__ignoreStats) {
                        __bandwidthEstimator.updateLossBasedEstimatedAvailableBandwidth(block.getPercentLost(), false);
                    }
                }
            }
        }
    }

    // In case the client fails to set the SSRC in the SR.
    private void validateSRControlFrame(SRControlFrame frame) {
        // One current time is used for both the NTP and RTP fields, so the two describe the same
        // instant.
        Date utcNow = DateExtensions.getUtcNow();
        long packetCount = getPacketsSentRtp().getValue();
        long octetCount = getOctetsSentRtp().getValue();

        frame.setSynchronizationSource(__currentLocalSynchronizationSource);

        // The NTP timestamp is set from the current time only when the caller left it at zero.
        if (frame.getNtpTimestamp() == 0) {
            frame.setNtpTimestamp(NetworkTimeProtocol.dateTimeToNtp(utcNow));
        }

        // Extrapolates from the first sent packet using the send clock rate and start offset. It
        // stays 0 until something has been sent.
        if (frame.getRtpTimestamp() == 0) {
            long rtpTimestamp = 0;

            if (packetCount != 0) {
                // For example, 0.5 s after the first packet on a 90000 Hz clock this gives 45000
                // plus the start offset.
                rtpTimestamp = (long)((DateExtensions.getTicks(utcNow) - __firstSendTicks) * __sendRtpCyclesPerTick) + __startTimeOffset;
            }

            frame.setRtpTimestamp(rtpTimestamp);
        }

        if (frame.getPacketCount() == 0) {
            frame.setPacketCount(packetCount);
        }

        if (frame.getOctetCount() == 0) {
            frame.setOctetCount(octetCount);
        }

        validateReportControlFrame(frame);
    }

    /**
     * Receiver reports always carry the local SSRC as the reporter, then get their blocks filled.
     */
    private void validateRRControlFrame(RRControlFrame frame) {
        frame.setSynchronizationSource(__currentLocalSynchronizationSource);
        validateReportControlFrame(frame);
    }

    /**
     * Sets every SDES chunk to the local SSRC and walks its items, comparing canonical-name items
     * with the negotiated canonical name.
     */
    private void validateSdesControlFrame(SdesControlFrame frame) {
        if (frame.getChunks() != null) {
            for (SdesChunk chunk : frame.getChunks()) {
                chunk.setSynchronizationSource(__currentLocalSynchronizationSource);

                if (chunk.getSourceDescriptionItems() != null) {
                    for (int i = 0; i < ArrayExtensions.getLength(chunk.getSourceDescriptionItems()); i++) {
                        SdesItem item = chunk.getSourceDescriptionItems()[i];

                        // Item types are compared by reference with the canonical-name type.
                        if (item.getType() == SdesItemType.getCanonicalName()) {
                            if (!Global.equals(item.getText(), super.getParameters().getCanonicalName())) {
                                chunk.getSourceDescriptionItems()[i] = new SdesItem(SdesItemType.getCanonicalName(), super.getParameters().getCanonicalName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Periodic REMB dispatcher, created only for video streams in the constructor.
     */
    ScheduledItem _dispatchRembSI;

    /**
     * Advertises the receive bitrate to the remote sources. The estimate is capped by the
     * configured maximum input bitrate when both are known, and -1 marks either value as unknown.
     */
    private void sendRemb(ScheduledItem item) {
        long[] remoteSsrcs = super.getRemoteSynchronizationSources();

        long bitrate;

        // For example, an estimate of 800000 with a cap of 500000 advertises 500000.
        if (super.getMaxInputBitrate() > -1 && __bandwidthEstimator.getEstimatedDownstreamBitrate() > -1) {
            bitrate = MathAssistant.min(__bandwidthEstimator.getEstimatedDownstreamBitrate(), super.getMaxInputBitrate());
        }
        else if (super.getMaxInputBitrate() > -1) {
            bitrate = super.getMaxInputBitrate();
        }
        else {
            bitrate = __bandwidthEstimator.getEstimatedDownstreamBitrate();
        }

        // Nothing is sent while no positive bitrate is known.
        if (bitrate > 0) {
            RembControlFrame remb = new RembControlFrame(bitrate, remoteSsrcs);

            if (__log.getIsVerboseEnabled()) {
                __log.verbose(StringExtensions.format("RTP Transport: Dispatching {0}", remb.toString()));
            }

            super.sendControlFrames(new MediaControlFrame[] { (MediaControlFrame)remb });
        }
    }

    // Bandwidth
    private int __roundTripTimeRR = -1;
    /**
     * Holds the upstream and downstream estimates. Report blocks and REMB reach it only inside a
     * collection window.
     */
    private RtpBandwidthEstimator __bandwidthEstimator = new RtpBandwidthEstimator();
    /**
     * Delay before each collection window opens, in the scheduler's units.
     */
    private int __delayToStartCollectingBWData = 3000;
    /**
     * Length of each collection window. Its end triggers processBandwidthStats.
     */
    private int __durationOfBWDataCollection = 10000;
    ScheduledItem _startCollectingBWStatsSI;
    ScheduledItem _processBandwidthStatsSI;
    
    /**
     * The upstream estimate as last computed by the bandwidth estimator.
     */
    long getEstimatedUpstreamBitrate() {
        return __bandwidthEstimator.getEstimatedUpstreamBitrate();
    }

    /**
     * Opens a collection window: it stops its own timer, snapshots the octet counters, starts the
     * end-of-window timer and accepts statistics again.
     */
    void startCollectingBWStats(ScheduledItem item) {
        synchronized(__lock) {
            _startCollectingBWStatsSI.setSuspended(true);
            __bandwidthEstimator.startCollectingBWStats(getOctetsSentRtp(), getOctetsReceivedRtp());
            // Resume the bandwidth processing timer.
            _processBandwidthStatsSI.setSuspended(false);
            // Cleared last, inside the lock, so no sample is accepted before the estimator has its
            // baseline.
            __ignoreStats = false;
        }
    }

    /**
     * Closes the window: it stops accepting statistics, lets the estimator compare the counters
     * with the snapshot, and rearms the start timer so windows keep alternating.
     */
    private void processBandwidthStats(ScheduledItem item) {
        synchronized(__lock) {
            // Suspend the next calls to the following function                
            _processBandwidthStatsSI.setSuspended(true);
            // Set before processing so no sample arrives while the estimate is being computed.
            __ignoreStats = true;

            //Collect BW data here
            __bandwidthEstimator.processBandwidthStats(getOctetsSentRtp(), getOctetsReceivedRtp());

            // Resume the collection timer.
            _startCollectingBWStatsSI.setSuspended(false);
        }
    }
}
