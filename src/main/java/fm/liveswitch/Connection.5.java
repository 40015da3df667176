/*
 * Implements a connection that holds audio, video and data streams along with the transports
 * beneath them, and drives them through setup, signalling and teardown. initialize sets defaults,
 * creates the Scheduler and registers the streams. initialiseInternalTransports then builds the
 * transports and starts gathering on each primary core transport. Session descriptions pass
 * through processAndSetDescription, which moves the signalling state. DTLS state events are
 * matched by transport id against the shared maps: they start SCTP or SRTP once a transport is
 * connected and stop the ICE transport when one goes down. These handlers and the bandwidth
 * handling synchronize on _connectionLock and share one Scheduler.
 */
package fm.liveswitch;

import java.util.ArrayList;
import java.util.HashMap;

class Connection extends ConnectionBase<Connection, Stream, AudioStream, VideoStream, DataStream, DataChannel>
{
    /**
     * DTLS transports being watched, keyed by transport id; an entry is dropped once its transport
     * shuts down expectedly, so later events for it are no longer tracked here.
     */
    private HashMap<String, DtlsTransport> __dtlsTransports = new HashMap<String, DtlsTransport>();
    /**
     * Maps a DTLS transport id to the core transport carrying it; processDtlsTransportDown uses it
     * to reach and stop the ICE transport underneath, then drops the entry.
     */
    private HashMap<String, CoreTransport> __coreTransportForDtlsTransport = new HashMap<String, CoreTransport>();
    /**
     * Maps a DTLS transport id to every stream that rides on it, so that one Connected event can
     * start the SCTP or SRTP transports of all those streams.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForDtlsTransport = new HashMap<String, ArrayList<Stream>>();
    private StreamCollection __streams = new StreamCollection();
    /**
     * Core transports on which gathering is started, in list order; gathering stops at the first
     * one that fails.
     */
    private ArrayList<CoreTransport> __primaryCoreTransports = new ArrayList<CoreTransport>();
    private SessionDescription __remoteDescription;
    private String[] _privateIPAddresses;
    private String[] _publicIPAddresses;
    /**
     * Becomes true the first time an answer, local or remote, is applied and signalling returns to
     * Stable; nothing shown sets it back to false.
     */
    private boolean _originalSignallingExchangeComplete = false;

    public String[] getPrivateIPAddresses()
    {
        return _privateIPAddresses;
    }

    public String getPublicIPAddress()
    {
        // Return the first public address on the list, if any.
        String[] addresses = getPublicIPAddresses();
        // For example {"a","b"} gives "a", while a null or empty array gives null rather than
        // throwing.
        return addresses != null && ArrayExtensions.getLength(addresses) > 0 ? addresses[0] : null;
    }

    public String[] getPublicIPAddresses()
    {
        return _publicIPAddresses;
    }

    public SessionDescription getRemoteDescription()
    {
        return __remoteDescription;
    }

    public ConnectionState getState()
    {
        return super.getState();
    }

    public Future<ConnectionStats> getStats()
    {
        // The stats are assembled synchronously and the promise is settled before it is returned;
        // an exception while reading stream stats rejects the promise instead of propagating to
        // the caller.
        final Promise<ConnectionStats> promise = new Promise<ConnectionStats>();
        try
        {
            ConnectionStats connectionStats = new ConnectionStats();
            connectionStats.setId(super.getId());
            connectionStats.setTimestamp(DateExtensions.getUtcNow());
            ArrayList<MediaStreamStats> statsList = new ArrayList<MediaStreamStats>();
            {
                for (Stream stream : getStreams())
                {
                    // Audio and video stats go into the media list in stream order; any other type
                    // is treated as the data stream, and with several such streams only the last
                    // one's stats remain because setDataStream overwrites.
                    if (Global.equals(stream.getType(), StreamType.Audio))
                        statsList.add(((AudioStream)(stream)).getStats());
                    else if (Global.equals(stream.getType(), StreamType.Video))
                        statsList.add(((VideoStream)(stream)).getStats());
                    else
                        connectionStats.setDataStream(((DataStream)(stream)).getStats());
                }
            }
            // A connection with no audio or video streams yields an empty array, not null.
            connectionStats.setMediaStreams(statsList.toArray(new MediaStreamStats[0]));
            promise.resolve(connectionStats);
        }
        catch (Exception exception)
        {
            promise.reject(exception);
        }
        return promise;
    }

    public <TStream extends Stream> TStream getStreamByType(final StreamType streamType)
    {
        return __streams.getByType(streamType);
    }

    public Stream[] getStreams()
    {
        return __streams.getValues();
    }

    public <TStream extends Stream> ArrayList<TStream> getStreamsByType(final StreamType streamType)
    {
        return __streams.getManyByType(streamType);
    }

    public int getStunBindingRequestLimit()
    {
        return _stunBindingRequestLimit;
    }

    private int _stunBindingRequestLimit;

    public int getStunRequestTimeout()
    {
        return _stunRequestTimeout;
    }

    private int _stunRequestTimeout;

    public int getTcpConnectTimeout()
    {
        return _tcpConnectTimeout;
    }

    private int _tcpConnectTimeout;

    public int getTurnAllocateRequestLimit()
    {
        return _turnAllocateRequestLimit;
    }

    private int _turnAllocateRequestLimit;

    public VideoStream[] getVideoStreams()
    {
        // Filters by type on every call and keeps collection order; the returned array is newly
        // built.
        ArrayList<VideoStream> videoStreams = new ArrayList<VideoStream>();
        {
            for (Stream stream : getStreams())
            {
                if (Global.equals(stream.getType(), StreamType.Video))
                    videoStreams.add((VideoStream)(stream));
            }
        }
        return videoStreams.toArray(new VideoStream[0]);
    }

    private boolean initialiseInternalTransports()
    {
        // Runs under _connectionLock so building and gathering do not interleave with transport
        // event handlers. A failure while the connection is already Closing or Closed is not
        // reported and does not stop the method, which can then still return true.
        synchronized (_connectionLock)
        {
            // Initialise transports.
            Error buildError = buildStreamTransports();
            if (buildError != null && !Global.equals(getState(), ConnectionState.Closed) && !Global.equals(getState(), ConnectionState.Closing))
            {
                // Building the transports failed.
                Log.error(StringExtensions.format("Connection: internal transports could not be initialised: {0}", buildError.getDescription()));
                super.setError(buildError);
                // Failing is set before Failed so the state passes through both steps instead of
                // jumping straight to the end state.
                setState(ConnectionState.Failing);
                setState(ConnectionState.Failed);
                return false;
            }

            // Start gathering process.
            for (CoreTransport coeTransport : __primaryCoreTransports)
            {
                // Gathering is begun on each primary core transport in turn; a failure aborts the
                // loop, so later transports in the list are never started.
                Error gatherErr = commenceGathering(coeTransport);
                if (gatherErr != null && !Global.equals(getState(), ConnectionState.Closed) && !Global.equals(getState(), ConnectionState.Closing))
                {
                    // Starting gathering process failed.
                    Log.error(StringExtensions.format("Cannot start gathering: {0}", gatherErr.getDescription()));
                    super.setError(gatherErr);
                    setState(ConnectionState.Failing);
                    setState(ConnectionState.Failed);
                    return false;
                }
            }

            return true;
        }
    }

    private void initialize(Stream[] streams)
    {
        // Must run before transports are built: it creates the Scheduler, sets default policies
        // and limits, and gives every supplied stream its index and listeners before adding them
        // to the collection. The license key is checked before any of this.
        License.checkKey();

        // The scheduler is given _connectionLock, the same lock the connection's own handlers
        // synchronize on.
        __scheduler = new Scheduler(_connectionLock);

        // Default settings.
        setBundlePolicy(BundlePolicy.MaxCompatibility);
        setMultiplexPolicy(MultiplexPolicy.Required);
        setGatheringState(IceGatheringState.New);
        super.setSignallingState(SignallingState.New);
        setIcePortRange(new IcePortRange());
        setIceAddressTypes(new AddressType[] { AddressType.IPv4, AddressType.IPv6 });
        // Defaults: 1000 for TCP connect and 2000 for STUN request timeouts, with at most 5 TURN
        // allocate and 5 STUN binding requests.
        setTcpConnectTimeout(1000);
        setTurnAllocateRequestLimit(5);
        setStunBindingRequestLimit(5);
        setStunRequestTimeout(2000);
        setIceRole(IceRole.Controlling);
        // Eight random bytes are packed into one 64-bit value for the ICE tie-breaker, replacing
        // the -1 field default.
        byte[] iceTieBreakerBytes = new byte[8];
        LockedRandomizer.nextBytes(iceTieBreakerBytes);
        __iceTieBreaker = Binary.fromBytes64(iceTieBreakerBytes, 0, false);

        // Enumerate over streams, add them to the internal collection and register update listeners.
        int index = __streams.getCount();
        {
            for (Stream stream : streams)
            {
                stream.setIndex(index++);
                // Every stream takes the connection id as its canonical name.
                stream.setCanonicalName(super.getId());

                if (Global.equals(stream.getType(), StreamType.Audio))
                {
                    final AudioStream aStream = (AudioStream)(stream);
                    // Connect up the audio stream's BandwidthAdaptationPolicyChange event with the connection's update event.
                    aStream.removeOnBandwidthAdaptationPolicyStateChange(new IActionDelegate1<Stream>()
                    {
                        public void invoke(Stream arg1) { processBandwidthAdaptationPolicyStateChanged(arg1); }
                        public String getId() { return "fm.liveswitch.Connection.processBandwidthAdaptationPolicyStateChanged"; }
                    });
                    aStream.addOnBandwidthAdaptationPolicyStateChange(new IActionDelegate1<Stream>()
                    {
                        public void invoke(Stream arg1) { processBandwidthAdaptationPolicyStateChanged(arg1); }
                        public String getId() { return "fm.liveswitch.Connection.processBandwidthAdaptationPolicyStateChanged"; }
                    });
                }
                else if (Global.equals(stream.getType(), StreamType.Video))
                {
                    final VideoStream vStream = (VideoStream)(stream);
                    // Same single-registration pattern as audio, routing the video stream's policy
                    // changes to processBandwidthAdaptationPolicyStateChanged.
                    vStream.removeOnBandwidthAdaptationPolicyStateChange(new IActionDelegate1<Stream>()
                    {
                        public void invoke(Stream arg1) { processBandwidthAdaptationPolicyStateChanged(arg1); }
                        public String getId() { return "fm.liveswitch.Connection.processBandwidthAdaptationPolicyStateChanged"; }
                    });
                    vStream.addOnBandwidthAdaptationPolicyStateChange(new IActionDelegate1<Stream>()
                    {
                        public void invoke(Stream arg1) { processBandwidthAdaptationPolicyStateChanged(arg1); }
                        public String getId() { return "fm.liveswitch.Connection.processBandwidthAdaptationPolicyStateChanged"; }
                    });
                }
            }
        }
        // Streams join the collection only after every one of them has its index, name and
        // listeners set.
        __streams.addMany(streams);
    }

    /**
     * Holds -1 until initialize replaces it with a random value.
     */
    private long __iceTieBreaker = -1;
    private Scheduler __scheduler;

    private void logIceTransportRtt(IceTransport iceTransport, StreamType streamType, boolean primaryTransport)
    {
        // Logs nothing for a null transport or when the smoothed round trip time is the -1
        // sentinel; the relay server time is logged only when the transport's own time is known.
        if (iceTransport != null)
        {
            int rtt = iceTransport.getSmoothedRoundTripTime();
            String id = iceTransport.getId();
            String transportType = primaryTransport ? "primary" : "secondary";
            String stype = "Undefined";
            // Application streams are labelled Data in the log; any other type stays Undefined.
            if (Global.equals(streamType, StreamType.Audio)) stype = "Audio";
            else if (Global.equals(streamType, StreamType.Application)) stype = "Data";
            else if (Global.equals(streamType, StreamType.Video)) stype = "Video";

            if (rtt != -1)
            {
                // Placeholders index into the array: {0} id, {1} round trip time, {2} stream
                // label, {3} primary or secondary.
                Log.debug(StringExtensions.format("Round Trip Time on the {3} IceTransport {0} for {2} stream is {1} ms.", new Object[] { id, IntegerExtensions.toString((Integer) rtt), stype, transportType }));

                // Round trip time to the relay server, if one is known.
                int NatServerRtt = iceTransport.getSmoothedRelayServerRoundTripTime();
                if (NatServerRtt != -1)
                    Log.debug(StringExtensions.format("Round Trip Time to the relay server on the {3} IceTransport {0} for {2} stream is {1} ms.", new Object[] { id, IntegerExtensions.toString((Integer) NatServerRtt), stype, transportType }));
            }
        }
    }

    private void logRTT(ScheduledItem dummy)
    {
        // The ScheduledItem argument is not read. Each stream's RTP core transport is logged as
        // primary and its RTCP one as secondary, skipping whichever is absent.
        for (Stream stream : __streams.getValues())
        {
            CoreTransport coreTransportRTP = stream.getCoreTransportRtp();

            if (coreTransportRTP != null)
            {
                IceTransport iceTransport = coreTransportRTP.getIceTransport();
                logIceTransportRtt(iceTransport, stream.getType(), true);
            }

            CoreTransport coreTransportRTCP = stream.getCoreTransportRtcp();

            if (coreTransportRTCP != null)
            {
                IceTransport iceTransport = coreTransportRTCP.getIceTransport();
                logIceTransportRtt(iceTransport, stream.getType(), false);
            }
        }
    }

    private boolean prepareTransports()
    {
        // Returns false when transport setup moved the connection to Failed.
        return initialiseInternalTransports();
    }

    private void processAndSetDescription(SessionDescription description, boolean isFromLocal, Promise<SessionDescription> result)
    {
        // The base class validates the description first; on error the connection is shut down and
        // the error is rethrown as a RuntimeException, so the promise is never resolved on that
        // path.
        Error processError = super.processDescription(description, isFromLocal);

        if (processError != null)
        {
            shutdownOnFailure(processError, TransportType.Unset, null);
            // The underlying exception is wrapped when there is one; otherwise the error's text is
            // wrapped in a new Exception so a cause is always attached.
            if (processError.getException() != null)
                throw new RuntimeException(processError.getException());
            else
                throw new RuntimeException(new Exception(processError.toString()));
        }
        verifyDtlsStillNeeded();
        // Offer and answer drive the state: a local offer gives HaveLocalOffer, a remote offer
        // HaveRemoteOffer, and any answer, from either side, gives Stable.
        if (isFromLocal)
        {
            setDescription(description, true);
            if (description.getIsOffer())
                super.setSignallingState(SignallingState.HaveLocalOffer);
            else
            {
                super.setSignallingState(SignallingState.Stable);
                _originalSignallingExchangeComplete = true;
            }
        }
        else
        {
            setDescription(description, false);
            if (description.getIsOffer())
                super.setSignallingState(SignallingState.HaveRemoteOffer);
            else
            {
                super.setSignallingState(SignallingState.Stable);
                _originalSignallingExchangeComplete = true;
            }
        }
        // The promise resolves with the same description object it was given.
        result.resolve(description);
    }

    private void processBandwidthAdaptationPolicyStateChanged(Stream sender)
    {
        // Acts only when the connection is Connected, Closing or Failing. Only while Connected
        // with the stream's policy Enabled are the RTP transport's bandwidth items added to the
        // scheduler; otherwise they are removed, so Closing or Failing always takes them off. For
        // example, a video stream switching to Enabled while Connected schedules stats processing
        // and collection, plus REMB dispatch only if REMB is on.
        synchronized (_connectionLock)
        {
            boolean closing = Global.equals(getState(), ConnectionState.Closing);
            closing = closing || Global.equals(getState(), ConnectionState.Failing);
            if (Global.equals(getState(), ConnectionState.Connected) || closing)
            {
                if (Global.equals(sender.getType(), StreamType.Video))
                {
                    VideoStream video = (VideoStream)(sender);
                    RtpTransport rtpTransport = video.getRtpTransport();
                    boolean adaptive = Global.equals(video.getBandwidthAdaptationPolicy(), BandwidthAdaptationPolicy.Enabled) && !closing;
                    if (rtpTransport != null && adaptive)
                    {
                        // REMB dispatch is scheduled only for video with REMB enabled, while the
                        // removal branch below takes it off regardless of the REMB setting.
                        if (video.getRembEnabled())
                        {
                            __scheduler.add(rtpTransport._dispatchRembSI);
                        }
                        __scheduler.add(rtpTransport._processBandwidthStatsSI);
                        __scheduler.add(rtpTransport._startCollectingBWStatsSI);
                    }
                    else if (rtpTransport != null)
                    {
                        __scheduler.remove(rtpTransport._dispatchRembSI);
                        __scheduler.remove(rtpTransport._processBandwidthStatsSI);
                        __scheduler.remove(rtpTransport._startCollectingBWStatsSI);
                    }
                }
                else if (Global.equals(sender.getType(), StreamType.Audio))
                {
                    // Audio has no REMB item, so only the stats processing and stats collection
                    // items are added or removed.
                    AudioStream audio = (AudioStream)(sender);
                    RtpTransport rtpTransport = audio.getRtpTransport();
                    boolean adaptive = Global.equals(audio.getBandwidthAdaptationPolicy(), BandwidthAdaptationPolicy.Enabled) && !closing;

                    if (rtpTransport != null && adaptive)
                    {
                        __scheduler.add(rtpTransport._processBandwidthStatsSI);
                        __scheduler.add(rtpTransport._startCollectingBWStatsSI);
                    }
                    else if (rtpTransport != null)
                    {
                        __scheduler.remove(rtpTransport._processBandwidthStatsSI);
                        __scheduler.remove(rtpTransport._startCollectingBWStatsSI);
                    }
                }
            }
        }
    }

    private void processDtlsTransportDown(DtlsTransport dtlsTransport)
    {
        // remove listener
        dtlsTransport.removeOnStateChange(new IActionDelegate1<DtlsTransport>()
        {
            public void invoke(DtlsTransport arg1) { processDtlsTransportStateChange(arg1); }
            public String getId() { return "fm.liveswitch.Connection.processDtlsTransportStateChange"; }
        });

        // remove mapping dtls transport > streams
        HashMapExtensions.remove(__streamsForDtlsTransport, dtlsTransport.getId());

        try
        {
            // check core transport
            // remove core transport mapping
            Holder<CoreTransport> coreTransport = new Holder<CoreTransport>(null);
            // The mapping is read before it is removed, since the core transport is still needed
            // to reach its ICE transport.
            boolean containsCT = HashMapExtensions.tryGetValue(__coreTransportForDtlsTransport, dtlsTransport.getId(), coreTransport);
            if (containsCT)
            {
                HashMapExtensions.remove(__coreTransportForDtlsTransport, dtlsTransport.getId());
            }

            // get ice transport and kill it
            IceTransport iceTransport = null;

            if (containsCT && coreTransport.getValue() != null) // core transport is still alive
            {
                iceTransport = coreTransport.getValue().getIceTransport();
            }

            if (iceTransport != null)
            {
                Log.debug(StringExtensions.format("Shutting down Ice Transport {0} for connection {1}.", iceTransport.getId(), super.getId()));
            }

            if (iceTransport != null)
            {
                iceTransport.stop();
            }
        }
        catch (Exception exception)
        {
            // Any exception during cleanup is escalated into a shutdown of the whole connection
            // with ConnectionInvalidArchitecture, tagged with this DTLS transport's id.
            Log.debug(StringExtensions.format("No Ice transport found for a core transport while shutting down. Will attempt to close all remaining inner transports.", new Object[0]), exception);
            shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, exception), TransportType.DtlsTransport, dtlsTransport.getId());
        }
    }

    private void processDtlsTransportStateChange(DtlsTransport dtlsTransport)
    {
        // Handles DTLS state events under _connectionLock. Connected starts the upper transports
        // of every stream mapped to that DTLS transport. Failed or Closed either releases just
        // that transport or shuts the connection down, depending on the transport's flag and on
        // the connection's own state.
        synchronized (_connectionLock)
        {
            DtlsTransportState state = dtlsTransport.getState();

            if (Global.equals(state, DtlsTransportState.Connected)) // If state is connected then proceed with the setup and start.
            {
                if (!super.getIsInTerminatingOrTerminatedState())
                {
                    Holder<ArrayList<Stream>> streams = new Holder<ArrayList<Stream>>(null);
                    // A transport id with no stream mapping, such as one already removed by
                    // processDtlsTransportDown, is ignored.
                    boolean containsKey = HashMapExtensions.tryGetValue(__streamsForDtlsTransport, dtlsTransport.getId(), streams);
                    if (containsKey)
                    {
                        Log.debug(StringExtensions.format("Dtls transport {0} connected. Starting remaining transports on associated streams.", dtlsTransport.getId()));
                        for (Stream stream : streams.getValue())
                        {
                            // A data stream needs its SCTP transport started; a data stream
                            // without one counts as an architecture error and shuts the connection
                            // down.
                            if (Global.equals(stream.getType(), StreamType.Application))
                            {
                                SctpTransport sctpTransport = ((DataStream)(stream)).getSctpTransport();
                                if (sctpTransport != null)
                                {
                                    sctpTransport.start();
                                }
                                else
                                {
                                    shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception("Data stream does not have Sctp Transport assigned.")), TransportType.DtlsTransport, dtlsTransport.getId());
                                }
                            }
                            else if (Global.equals(stream.getType(), StreamType.Audio) || Global.equals(stream.getType(), StreamType.Video))
                            {
                                CoreTransport rtcpCoreTransport = stream.getCoreTransportRtcp();
                                CoreTransport rtpCoreTransport = stream.getCoreTransportRtp();

                                DtlsTransport rtpTransport = rtpCoreTransport == null ? null : rtpCoreTransport.getDtlsTransport();
                                DtlsTransport rtcpTranspot = rtcpCoreTransport == null ? null : rtcpCoreTransport.getDtlsTransport();

                                // With no RTCP core transport the stream starts on this event;
                                // otherwise the RTP and RTCP DTLS transports must both be
                                // Connected, so the later of their two events is the one that
                                // starts SRTP. Keys, salts and profile always come from the
                                // RTP-side DTLS transport.
                                if (stream.getCoreTransportRtcp() == null || (rtpTransport != null && Global.equals(rtpTransport.getState(), DtlsTransportState.Connected) && rtcpTranspot != null && Global.equals(rtcpTranspot.getState(), DtlsTransportState.Connected)))
                                {
                                    // Get the dtls attributes to be passed on to srtp in order to start it.
                                    int srtpProfile = rtpTransport.getSelectedSrtpProtectionProfile();
                                    DataBuffer localKey = rtpTransport.getLocalKey();
                                    DataBuffer remoteKey = rtpTransport.getRemoteKey();
                                    DataBuffer localSalt = rtpTransport.getLocalSalt();
                                    DataBuffer remoteSalt = rtpTransport.getRemoteSalt();

                                    startRtpTransport(stream, srtpProfile, localKey, localSalt, remoteKey, remoteSalt);
                                }
                            }
                            else
                            {
                                // Unsupported stream type.
                                shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Unsupported data stream type {0}.", stream.getType().toString()))), TransportType.DtlsTransport, dtlsTransport.getId());
                            }
                        }
                    }
                }
            }
            else if (Global.equals(state, DtlsTransportState.Failed) || Global.equals(state, DtlsTransportState.Closed))
            {
                if (!super.getIsInTerminatingOrTerminatedState())
                {
                    // A transport flagged as expected to close only has its own resources
                    // released, and the connection keeps running.
                    if (dtlsTransport.getClosingShouldNotTriggerGlobalNonGracefulShutdown())
                    {
                        Log.debug(StringExtensions.format("DTLS transport {0} shut down expectedly. Proceeding with Ice Transport shutdown.", dtlsTransport.getId()));
                        HashMapExtensions.remove(__dtlsTransports, dtlsTransport.getId()); // remove dtls transport from transients. No need to monitor anymore for events.
                        processDtlsTransportDown(dtlsTransport); // do the clean up without triggering the connection shut down.
                    }
                    else
                    {
                        Error error = null;
                        // A Failed transport supplies its own error, while an unflagged Closed one
                        // is reported as ConnectionTransportClosed; either way the whole
                        // connection is shut down.
                        if (Global.equals(state, DtlsTransportState.Failed))
                        {
                            error = dtlsTransport.getError();
                            Log.error(StringExtensions.format("{0}. Connection {1} will shut down.", error.getDescription(), super.getId()));
                        }
                        else
                        {
                            error = new Error(ErrorCode.ConnectionTransportClosed, new Exception("Dtls Transport shut down unexpectedly. Connection will shut down."));
                        }
                        shutdownOnFailure(error, TransportType.DtlsTransport, dtlsTransport.getId());
                    }
                }
                else if (!Global.equals(getState(), ConnectionState.Closing) && !Global.equals(getState(), ConnectionState.Failing)) // connection is not shutting down; only clean up if it is already down.
                {
                    // If the connection has already reached Closed or Failed, the handler only
                    // unsubscribes and does no further cleanup.
                    if (Global.equals(getState(), ConnectionState.Closed) || Global.equals(getState(), ConnectionState.Failed))
                    {
                        Log.debug(StringExtensions.format("Dtls transport reports being in {1} state, but Connection {0} is already closed.", super.getId(), state.toString()));
                        dtlsTransport.removeOnStateChange(new IActionDelegate1<DtlsTransport>()
                        {
                            public void invoke(DtlsTransport arg1) { processDtlsTransportStateChange(arg1); }
                            public String getId() { return "fm.liveswitch.Connection.processDtlsTransportStateChange"; }
                        });
                    }
                }
                else if (state == DtlsTransportState.Closed || state == DtlsTransportState.Failed)
                {
                    // While the connection is Closing or Failing, each transport that goes down is
                    // released individually.
                    processDtlsTransportDown(dtlsTransport);
                }
            }
        }
    }

}
