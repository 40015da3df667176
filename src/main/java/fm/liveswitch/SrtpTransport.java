/*
 * Adds SRTP protection to one RTP transport and one RTCP transport. Outgoing frames and control
 * frames are encrypted, and incoming packets are decrypted into frames for the base media
 * transport. setProtectionParameters must run first to build the SrtpContext. doStart then checks
 * the inner transports, base parameters and listener, and subscribes to the listener's RTP and
 * RTCP events. Outgoing media goes through encryptBuffer and sendEncryptedDataBuffer, and incoming
 * media goes through processReceiveRtp or processReceiveRtcp into receiveFrame or
 * receiveControlFrames. doStop discards the context, parameters and timer, so parameters must be
 * set again before the next start.
 */
package fm.liveswitch;

import fm.liveswitch.diagnostics.DurationTimer;
import fm.liveswitch.diagnostics.Timers;

abstract class SrtpTransport<TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends MediaBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends MediaFormat<TFormat>, TFormatCollection extends MediaFormatCollection<TFormat, TFormatCollection>> extends MediaTransport<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> {
    private static ILog __log = Log.getLogger("FM.LiveSwitch.Srtp.Transport");

    /**
     * Source of incoming SRTP and SRTCP packets, which doStart subscribes to and doStop
     * unsubscribes from.
     */
    private SrtpListener __listener = null;

    public SrtpListener getListener() {
        return __listener;
    }

    public void setListener(SrtpListener value) {
        // Replacing a listener is refused only when one already exists and the transport is
        // Started; setting the first listener, or swapping it while stopped, is allowed.
        if (__listener != null && Global.equals(__state, MediaTransportState.Started)) {
            throw new RuntimeException(new Exception("Cannot set new Listener when one has already been set and the transport has already been started."));
        }
        __listener = value;
    }

    private SrtpProtectionParameters __localParameters;

    public SrtpProtectionParameters getLocalParameters() {
        return __localParameters;
    }

    private SrtpProtectionParameters __remoteParameters;

    public SrtpProtectionParameters getRemoteParameters() {
        return __remoteParameters;
    }

    /**
     * Null until setProtectionParameters succeeds and again after doStop; every send and receive
     * path copies it into a local once and treats null as "not ready".
     */
    private SrtpContext __context = null;

    /**
     * Created in doStart and destroyed in doStop; encryptBuffer samples it around each RTP
     * encryption.
     */
    private DurationTimer __timer;

    private java.util.ArrayList<DataBuffer> __sendQueue = new java.util.ArrayList<DataBuffer>();

    private java.util.ArrayList<DataBuffer> __receiveQueue = new java.util.ArrayList<DataBuffer>();

    /**
     * Serializes encryptRtp calls from doSendFrame and doResendPacket on the shared context.
     */
    private Object __encryptRtpLock = new Object();

    /**
     * Kept separate from the RTP lock so RTCP encryption does not wait on RTP encryption.
     */
    private java.lang.Object _encryptRtcpLock = new java.lang.Object();

    private Transport __rtpTransport;

    public Transport getRtpTransport() {
        return __rtpTransport;
    }

    private Transport __rtcpTransport;

    public Transport getRtcpTransport() {
        return __rtcpTransport;
    }

    void setRtcpTransport(Transport value) {
        __rtcpTransport = value;
    }

    public SrtpTransport(final java.lang.Object formatType, final Transport rtpTransport, final Transport rtcpTransport) {
        super(formatType);
        // Null transports are only logged, not rejected; the values are stored either way.
        if (rtpTransport == null) {
            __log.error("Null RTP transport argument.");
        }
        if (rtcpTransport == null) {
            __log.error("Null RTCP transport argument.");
        }
        __rtpTransport = rtpTransport;
        __rtcpTransport = rtcpTransport;
    }

    /**
     * Create a frame from a data buffer. Use this in a derived class which only creates certain types of frames.
     * For example, use this (non-static) method to create an `AudioFrame` when implementing an `AudioTransport`.
     * @param header The RTP packet header.
     * @param dataBuffer The data buffer.
     * @param format The media format.
     * @return A frame created from the data buffer.
     */
    public abstract TFrame doCreateFrame(RtpPacketHeader header, DataBuffer dataBuffer, TFormat format);

    @Override
    public void doReceiveControlFrames(MediaControlFrame[] controlFrames) {
        raiseReceiveControlFrames(controlFrames);
    }

    @Override
    public void doReceiveFrame(TFrame frame) {
        raiseReceiveFrame(frame);
    }

    @Override
    public boolean doResendPacket(RtpPacketPair pair) {
        // A packet that is resent is encrypted again from its plain header and payload, not taken
        // from a stored encrypted copy.
        SrtpContext context = __context;
        if (context == null) {
            Log.error("Cannot send frame. No context set. Did you SetParameters and Start?");
            return false;
        }

        // encrypt
        DataBuffer encryptedRtpDataBuffer = null;
        try {
            synchronized (__encryptRtpLock) {
                encryptedRtpDataBuffer = context.encryptRtp(pair.getHeader(), pair.getPayload());
            }
        } catch (Exception ex) {
            Log.error(StringExtensions.format("Encrypt failed. Srtp transport cannot send: {0}", ex.getMessage()));
            return false;
        }

        // A null result and an exception both return false, and nothing is sent.
        if (encryptedRtpDataBuffer == null) {
            Log.error("Encrypt failed. Srtp transport cannot send.");
            return false;
        }

        sendEncryptedDataBuffer(encryptedRtpDataBuffer);

        return true;
    }

    @Override
    public void doSendControlFrames(MediaControlFrame[] controlFrames) {
        // Control frames go out on the RTCP transport; when it is null they are dropped without
        // logging.
        Transport rtp = __rtcpTransport;
        if (rtp != null) {
            // Each control frame's data buffer becomes one RtcpPacket, and encryptRtcp turns the
            // whole array into a single DataBuffer.
            RtcpPacket[] packets = new RtcpPacket[ArrayExtensions.getLength(controlFrames)];
            for (int i = 0; i < ArrayExtensions.getLength(controlFrames); i++) {
                packets[i] = new RtcpPacket(controlFrames[i].getDataBuffer());
            }

            DataBuffer encryptedDataBuffer = null;
            try {
                encryptedDataBuffer = encryptRtcp(packets);
            } catch (Exception ex) {
                // Encryption failure is logged and swallowed, so the caller sees no error and
                // nothing is sent.
                __log.error("Could not encrypt RTCP packet.", ex);
            }

            if (encryptedDataBuffer != null) {
                rtp.send(encryptedDataBuffer);
            }
        }
    }

    /**
     * Do not call this unless you know what you're doing.
     * @param frame The frame to send.
     * @return A value indicating whether the frame was sent successfully.
     */
    @Override
    public boolean doSendFrame(TFrame frame) {
        SrtpContext context = __context;
        if (context == null) {
            __log.error("Cannot send frame. No context set. Did you SetParameters and Start?");
            return false;
        }

        // getBuffer(true, true) is tried first; only when it returns null is the getBuffer(true)
        // buffer encrypted and added to the frame before sending.
        MediaBuffer<TFormat, TBuffer> buffer = frame.getBuffer(true, true);
        if (buffer == null) {
            // create
            MediaBuffer<TFormat, TBuffer> packetizedBuffer = frame.getBuffer(true);
            if (packetizedBuffer == null) {
                __log.error("Frame has no packetized buffers to send.");
                return false;
            }

            buffer = encryptBuffer((TBuffer)packetizedBuffer);
            if (buffer == null) {
                return false;
            }

            frame.addBuffer((TBuffer)buffer);
        }
        DataBuffer[] dataBuffers = buffer.getDataBuffers();
        // Each packet is handed to the RTP transport separately, and true is returned whatever the
        // inner transport does with them.
        for (DataBuffer dataBuffer : dataBuffers) {
            sendEncryptedDataBuffer(dataBuffer);
        }

        return true;
    }

    /**
     * Start the SRTP transport.
     */
    @Override
    public boolean doStart() {
        // Checks run in a fixed order: context, inner RTP transport, inner RTCP transport, base
        // parameters, then listener. The first failure logs and returns false.
        if (__context == null) {
            __log.error("Parameters must be set prior to calling Start().");
            return false;
        }

        if (getRtpTransport().getIsClosed()) {
            __log.error("Cannot start SRTP transport. Inner RTP transport is closed.");
            return false;
        }
        if (getRtcpTransport().getIsClosed()) {
            __log.error("Cannot start SRTP transport. Inner RTCP transport is closed.");
            return false;
        }

        if (super.getParameters() == null) {
            __log.error("Cannot start SRTP transport. Parameters must be set.");
            return false;
        } else if (getListener() == null) {
            __log.error("Cannot start SRTP transport. A Listener must be set.");
            return false;
        }

        // encryptBuffer samples this timer on every RTP encryption, so it must exist before frames
        // are sent.
        __timer = Timers.getDurationTimer("SRTP Encrypt");

        // Each handler is removed before it is added, and both delegates report the same getId
        // string.
        __listener.removeOnReceiveRtp(new IActionDelegate1<DataBuffer>() {
            @Override
            public void invoke(DataBuffer dataBuffer) {
                processReceiveRtp(dataBuffer);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.SrtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processReceiveRtp";
            }
        });
        __listener.addOnReceiveRtp(new IActionDelegate1<DataBuffer>() {
            @Override
            public void invoke(DataBuffer dataBuffer) {
                processReceiveRtp(dataBuffer);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.SrtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processReceiveRtp";
            }
        });
        __listener.removeOnReceiveRtcp(new IActionDelegate1<DataBuffer>() {
            @Override
            public void invoke(DataBuffer dataBuffer) {
                processReceiveRtcp(dataBuffer);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.SrtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processReceiveRtcp";
            }
        });
        __listener.addOnReceiveRtcp(new IActionDelegate1<DataBuffer>() {
            @Override
            public void invoke(DataBuffer dataBuffer) {
                processReceiveRtcp(dataBuffer);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.SrtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processReceiveRtcp";
            }
        });

        return true;
    }

    /**
     * Stop the transport.
     */
    @Override
    public boolean doStop() {
        __listener.removeOnReceiveRtp(new IActionDelegate1<DataBuffer>() {
            @Override
            public void invoke(DataBuffer dataBuffer) {
                processReceiveRtp(dataBuffer);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.SrtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processReceiveRtp";
            }
        });
        __listener.removeOnReceiveRtcp(new IActionDelegate1<DataBuffer>() {
            @Override
            public void invoke(DataBuffer dataBuffer) {
                processReceiveRtcp(dataBuffer);
            }

            @Override
            public String getId() {
                return "fm.liveswitch.SrtpTransport<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processReceiveRtcp";
            }
        });

        // Receive handlers that are still running hold their own copy of the context. Later
        // packets read null here and are dropped.
        __context.destroy();

        __context = null;
        __localParameters = null;
        __remoteParameters = null;

        __timer.destroy();
        __timer = null;

        return true;
    }

    /**
     * Rollover state for getMediaFrameTimestamp, kept per transport instance; -1 means no
     * timestamp has been seen yet.
     */
    private long _timestampRolloverCounter = 0;
    private long _highestTimestamp = -1;

    /**
     * Try to figure out which timestamps have rolledover and which have not.
     * @param rtpTimestamp RTP timestamp associated with a frame in encoded media buffer
     * @return Actual media frame timestamp.
     */
    public long getMediaFrameTimestamp(long rtpTimestamp) {
        // The first timestamp seeds the highest value and is returned unchanged, in rollover
        // period 0.
        if (_highestTimestamp == -1) {
            _highestTimestamp = rtpTimestamp;
            return rtpTimestamp;
        }
        /**                     ---------------|---------------                          
                                |<- 2^32 ->                                     
            ------------------------------------------------------------------------|
             rollover point - 0                                       2^32-1
            |--- 2^32/2 ---|                      |--- 2^32/2 ---|       rtp timestamps
        0 <---| Time | Time |---> Time       Time <---| Time | Time |---> 2^32-1
        ------|################|###------|----###|################|#------------------
        
        r ==> 0                                        0xFFFFFFFF <== r
        **/

        long rolloverCounter;
        // The 32-bit range is split at 2^31. A timestamp more than 2^31 away from the highest
        // value seen is taken to lie across a wrap boundary rather than far ahead or behind.
        if (_highestTimestamp < (1l << 31))
        {
            // Example: with highest 256 and counter 1, a late timestamp 4294967280 differs by
            // 4294967024, which is more than 2^31. It gets counter 0 and returns 4294967280. With
            // counter 0, Java's % gives -1, so the result is the timestamp minus 2^32.
            if ((rtpTimestamp - _highestTimestamp) > (1l << 31))
            {
                // a late packet from before the rollover belongs to the previous rollover period
                rolloverCounter = (_timestampRolloverCounter - 1) % (1l << 32);
            }
            else
            {
                rolloverCounter = _timestampRolloverCounter;
                // base newHigh on largest of two rtpTimestamp and highestTimestamp pairs
                _highestTimestamp = MathAssistant.max(_highestTimestamp, rtpTimestamp);
            }
        }
        else
        {
            // Example: with highest 4294967040 and counter 0, timestamp 256 is below 4294967040 -
            // 2^31 = 2147483392. The counter becomes 1, highest becomes 256, and the result is
            // 2^32 + 256 = 4294967552.
            if (_highestTimestamp - (1l << 31) > rtpTimestamp)
            {
                // we see packets with rtpTimestamp after rollover
                // therefore we need to set a new high
                rolloverCounter = (_timestampRolloverCounter + 1) % (1l << 32);
                _highestTimestamp = rtpTimestamp;
                _timestampRolloverCounter = rolloverCounter;
            }
            else
            {
                rolloverCounter = _timestampRolloverCounter;
                // base newHigh on largest of two rtpTimestamp and highestTimestamp pairs
                _highestTimestamp = MathAssistant.max(_highestTimestamp, rtpTimestamp);
            }
        }
        // The extended timestamp is the rollover count times 2^32 plus the raw 32-bit value.
        return rolloverCounter * (1l << 32) + rtpTimestamp;
    }

    /**
     * Returns null when there is no context, and receiveDecryptedRtp then drops the packet.
     */
    public TFrame generateFrame(RtpPacketHeader packetHeader, DataBuffer dataBuffer, TFormat format) {
        SrtpContext context = __context;
        if (context == null) {
            return null;
        }

        TFrame frame = doCreateFrame(packetHeader, dataBuffer, format);
        frame.setRtpTimestamp(packetHeader.getTimestamp());
        // Each call advances the rollover state, so frames should be generated in arrival order.
        frame.setTimestamp(getMediaFrameTimestamp(packetHeader.getTimestamp()));
        frame.setRtpSequenceNumber(packetHeader.getSequenceNumber());
        // The frame sequence number is the context's decryption packet index for this 16-bit RTP
        // sequence number; the raw value is kept separately as the RTP sequence number.
        frame.setSequenceNumber(context.getRtpDecryptionPacketIndex(packetHeader.getSequenceNumber()));
        // The buffer is given the same extended sequence number as its frame.
        frame.getBuffer().setSequenceNumber(frame.getSequenceNumber());
        frame.setSynchronizationSource(packetHeader.getSynchronizationSource());
        frame.setContributingSources(packetHeader.getContributingSources());

        return frame;
    }

    /**
     * Data buffers and RTP headers are matched by index, so the buffer must hold a header for each
     * data buffer. Any missing header, exception or null result returns null for the whole buffer,
     * with no partial result.
     */
    private TBuffer encryptBuffer(TBuffer buffer) {
        SrtpContext context = __context;
        if (context == null) {
            return null;
        }
        DataBuffer[] originalDataBuffers = buffer.getDataBuffers();
        RtpPacketHeader[] rtpPacketHeaders = buffer.getRtpHeaders();

        DataBuffer[] encryptedDataBuffers = new DataBuffer[ArrayExtensions.getLength(originalDataBuffers)];
        for (int i = 0; i < ArrayExtensions.getLength(originalDataBuffers); i++) {
            if (rtpPacketHeaders[i] == null) {
                __log.error("Malformed RTP packet in frame. Transport cannot send.");
                return null;
            }

            try {
                // encrypt
                DataBuffer encryptedBuffer;
                // The timer sample is taken inside the lock, so it counts encryption time and not
                // time spent waiting for the lock.
                synchronized (__encryptRtpLock) {
                    try {
                        __timer.beginSample();
                        encryptedBuffer = context.encryptRtp(rtpPacketHeaders[i], originalDataBuffers[i]);
                    } finally {
                        __timer.endSample();
                    }
                }

                if (encryptedBuffer == null) {
                    __log.error("Encrypt failed. Srtp transport cannot send.");
                    return null;
                }

                encryptedDataBuffers[i] = encryptedBuffer;
            } catch (Exception ex) {
                __log.error(StringExtensions.format("Encrypt failed. Srtp transport cannot send: {0}", ex.getMessage()));
                return null;
            }
        }

        // clone buffer and replace data
        TBuffer newBuffer = (TBuffer)buffer.clone();
        // The copy is marked encrypted and given the encrypted packets, while the caller's buffer
        // keeps its plain data.
        newBuffer.getFormat().setIsEncrypted(true);
        newBuffer.setDataBuffers(encryptedDataBuffers);
        return newBuffer;
    }

    private DataBuffer encryptRtcp(RtcpPacket[] rtcpPackets) {
        // The lock and context are captured once so a concurrent doStop cannot clear the context
        // between the null check and the call; with no context the result is null.
        final java.lang.Object contextLocal_lock = _encryptRtcpLock;
        final SrtpContext contextLocal_context = __context;
        if (contextLocal_context != null) {
            synchronized (contextLocal_lock) {
                return contextLocal_context.encryptRtcp(rtcpPackets);
            }
        }
        return null;
    }

    private void processReceiveRtcp(DataBuffer dataBuffer) {
        SrtpContext context = __context;
        if (context != null) {
            // Packets that fail to decrypt are logged at warn level and dropped; the transport
            // keeps running.
            RtcpPacket[] packets = context.decryptRtcp(dataBuffer);
            if (packets == null) {
                __log.warn("Could not decrypt SRTCP packet.");
            } else {
                receiveRtcp(packets);
            }
        }
    }

    private void processReceiveRtp(DataBuffer dataBuffer) {
        SrtpContext context = __context;
        if (context != null) {
            RtpPacketPair packetPair = context.decryptRtp(dataBuffer);

            // Three outcomes: decryption failure is warned and dropped, a null payload is dropped
            // with a debug message, and anything else is forwarded.
            if (packetPair == null) {
                __log.warn("Could not decrypt SRTP packet.");
            } else if (packetPair.getPayload() == null) {
                __log.debug(StringExtensions.format("Discarding RTP packet of length {0} and padding {1} due to payload length of 0.", IntegerExtensions.toString(packetPair.getCombinedSize()), IntegerExtensions.toString(packetPair.getHeader().getPaddingLength())));
            } else {
                receiveDecryptedRtp(packetPair.getHeader(), packetPair.getPayload());
            }
        }
    }

    /**
     * Method for forwarding received decrypted RTP packets.
     * @param packetHeader RTP packet header.
     * @param dataBuffer Payload data buffer.
     */
    private void receiveDecryptedRtp(RtpPacketHeader packetHeader, DataBuffer dataBuffer) {
        if ((packetHeader == null) || (dataBuffer == null)) {
            __log.error("Null packet raised to SRTP transport.");
        } else {
            // Packets whose payload type has no negotiated format are dropped without logging.
            TFormat negotiatedFormat = super.getNegotiatedFormat(packetHeader.getPayloadType());
            if (negotiatedFormat != null) {
                // The frame's format is flagged as not encrypted because its payload has already
                // been decrypted.
                TFormat receivedFormat = (TFormat)negotiatedFormat.clone();
                receivedFormat.setIsEncrypted(false);

                TFrame mediaFrame = generateFrame(packetHeader, dataBuffer, (TFormat)receivedFormat);

                if (mediaFrame != null) {
                    super.receiveFrame(mediaFrame);
                }
            }
        }
    }

    private void receiveRtcp(RtcpPacket[] packets) {
        MediaControlFrame[] controlFrames = new MediaControlFrame[ArrayExtensions.getLength(packets)];
        for (int i = 0; i < ArrayExtensions.getLength(packets); i++) {
            // Each decrypted RTCP packet is parsed into one control frame, keeping the array
            // order.
            controlFrames[i] = MediaControlFrame.parse(packets[i]);
        }
        super.receiveControlFrames(controlFrames);
    }

    private void sendEncryptedDataBuffer(DataBuffer encryptedRtpDataBuffer) {
        // Encrypted packets are dropped without logging when the RTP transport is null.
        Transport rtp = __rtpTransport;
        if (rtp != null) {
            rtp.send(encryptedRtpDataBuffer);
        }
    }

    public boolean setProtectionParameters(SrtpProtectionParameters localParameters, SrtpProtectionParameters remoteParameters) {
        // Both parameter sets must name the same protection profile, or no context is created.
        // Null arguments throw NullPointerException.
        if (Global.equals(localParameters.getProtectionProfileString(), remoteParameters.getProtectionProfileString()) == false) {
            __log.error("SRTP protection profiles do not match.");
            return false;
        }

        __localParameters = localParameters;
        __remoteParameters = remoteParameters;

        // The context takes the local key and salt, then the remote key and salt. A successful
        // call replaces any earlier context.
        __context = new SrtpContext(localParameters.getProtectionProfileString(), __localParameters.getKey(), __localParameters.getSalt(), __remoteParameters.getKey(), __remoteParameters.getSalt());

        return true;
    }
}
