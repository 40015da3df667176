/*
 * Manages one peer connection's lifecycle. It tears down stream transports on close, builds SDP
 * offers and answers, routes remote ICE candidates to each stream's core transports, folds RTCP
 * onto the RTP component when it is no longer needed, and indexes streams by their ICE and DTLS
 * transport ids. _connectionLock guards the state transitions and the building of SDP. The local
 * session id, session version and _originalSignallingExchangeComplete carry the SDP origin from
 * the first exchange into later renegotiations. Core transports must be assigned to a stream
 * before its remote candidates can reach an ICE transport; until then doAddRemoteCandidate
 * resolves with null.
 */
package fm.liveswitch;
import fm.liveswitch.sdp.MediaDescription;
import fm.liveswitch.sdp.Origin;
import fm.liveswitch.sdp.ice.CandidateAttribute;
import fm.liveswitch.sdp.ice.OptionTag;
import fm.liveswitch.sdp.ice.OptionsAttribute;
import fm.liveswitch.sdp.ice.TrickleIceOptionTag;

import java.util.ArrayList;
import java.util.HashMap;

/// <include path='doc/Connection/Type[@name="Connection"]/*' />
class Connection extends ConnectionBase<Connection, Stream, AudioStream, VideoStream, DataStream, DataChannel> {
    /**
     * Scheduled item built in the constructor that invokes logRTT, with 0 and 60000 passed as its
     * timing arguments.
     */
    private ScheduledItem __logRTT = null;
    /**
     * RTCP-component core transports kept apart from the RTP ones; disableSecondaryComponent
     * removes a stream's entry when it shuts that component down.
     */
    private ArrayList<CoreTransport> __secondaryCoreTransports = new ArrayList<CoreTransport>();
    /**
     * Maps a DTLS transport id to every stream using it, filled by doAssignCoreTransportToStream
     * only when the stream uses DTLS; a stream can sit under both its RTP and its RTCP id.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForDtlsTransport = new HashMap<String, ArrayList<Stream>>();
    /**
     * Maps an ICE transport id to every stream using it; each assigned stream is listed under its
     * RTP id and, if present, its RTCP id.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForIceTransport = new HashMap<String, ArrayList<Stream>>();
    /**
     * Local candidates held by the connection; entries for component 2 of a media index are purged
     * when that stream's secondary component is disabled.
     */
    private ArrayList<Candidate> __cachedLocalCandidates = new ArrayList<Candidate>();
    /**
     * Stays -1 until the first offer or answer is built, then holds that Origin's session id so
     * renegotiations can reuse it.
     */
    private long __localSignallingSessionId = -1;
    /**
     * Starts at 1 and is incremented only when building a renegotiation description, so the first
     * renegotiation carries version 2, the next 3, and so on.
     */
    private long __localSignallingSessionVersion = 1;
    /**
     * While false, createOfferAnswer treats each description as part of the first exchange; once
     * true it marks renegotiation, keeps the session id and bumps the version.
     */
    private boolean _originalSignallingExchangeComplete = false;
    /**
     * Starts as the default certificates, set in the constructor before the streams are
     * initialized.
     */
    private DtlsCertificate[] __localDtlsCertificates;

    /// <include path='doc/Connection/Method[@name="Close"]/*' />
    @Override
    public void close() {
        // The state check and the move to Closing happen under the lock, so a second concurrent
        // close sees Closing, logs a warning and returns instead of tearing down twice.
        synchronized (_connectionLock) {
            if (Global.equals(getState(),ConnectionState.Closing)) {
                Log.warn("Connection already closing.");
                return;
            }
            else if (Global.equals(getState(),ConnectionState.Closed)) {
                return;
            }
            else if (Global.equals(getState(),ConnectionState.New)) {
                setState(ConnectionState.Closing);
                setState(ConnectionState.Closed);
                return;
            }
            else if (Global.equals(getState(),ConnectionState.Failed)) {
                setState(ConnectionState.Closing);
                setState(ConnectionState.Closed);
                return;
            }
            else if (Global.equals(getState(),ConnectionState.Failing)) {
                return;
            }
            // Any other state moves to Closing here, and stream teardown then runs outside the
            // lock.
            setState(ConnectionState.Closing);
        }

        // Teardown only runs if the state still reads Closing after the lock is released.
        if (Global.equals(getState(),ConnectionState.Closing)) {
            // Stop streams.
            for (Stream stream : getStreams()) {
                if (Global.equals(stream.getType(),StreamType.Application)) {
                    DataStream dataStream = (DataStream)stream;
                    ReliableTransport reliableDataTransport = dataStream.getReliableDataTransport();
                    if (reliableDataTransport != null) {
                        reliableDataTransport.stop();
                    }
                    else {
                        // Data streams only have their reliable transport stopped; unlike audio
                        // and video, they are not disabled or destroyed here.
                        shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Connection cannot shut down Reliable Data Transport for data stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.", stream.getId()))), TransportType.Unset, StringExtensions.empty);
                    }
                }
                else if (Global.equals(stream.getType(),StreamType.Audio)) {
                    AudioStream audioStream = (AudioStream)stream;
                    RtpTransport<AudioFrame, AudioBuffer, AudioBufferCollection, AudioFormat, AudioFormatCollection> rtpTransport = audioStream.getRtpTransport();
                    if (rtpTransport != null) {
                        rtpTransport.stop();
                        SrtpTransport<AudioFrame, AudioBuffer, AudioBufferCollection, AudioFormat, AudioFormatCollection> srtpTransport = rtpTransport.getSrtpTransport();
                        if (srtpTransport != null) {
                            srtpTransport.stop();
                            SrtpListener srtpListener = srtpTransport.getListener();
                            if (srtpListener != null) {
                                srtpListener.stop();
                            }
                            else {
                                shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Connection cannot shut down SRTP Listener for audio stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.", stream.getId()))), TransportType.Unset, StringExtensions.empty);
                            }
                        }
                        else {
                            shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Connection cannot shut down SRTP Transport for audio stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.", stream.getId()))), TransportType.Unset, StringExtensions.empty);
                        }
                    }
                    else {
                        shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Connection cannot shut down RTP Transport for audio stream {0}, because it is not assigned. Proceeding with shutting down subsequent transports.", stream.getId()))), TransportType.Unset, StringExtensions.empty);
                    }
                    // Runs whether or not any transport layer was missing, so every audio stream
                    // ends disabled and destroyed.
                    audioStream.setDisabled(true);
                    audioStream.destroy();
                }
                else if (Global.equals(stream.getType(),StreamType.Video)) {
                    VideoStream videoStream = (VideoStream)stream;
                    RtpTransport<VideoFrame, VideoBuffer, VideoBufferCollection, VideoFormat, VideoFormatCollection> rtpTransport = videoStream.getRtpTransport();
                    if (rtpTransport != null) {
                        rtpTransport.stop();
                        SrtpTransport<VideoFrame, VideoBuffer, VideoBufferCollection, VideoFormat, VideoFormatCollection> srtpTransport = rtpTransport.getSrtpTransport();
                        if (srtpTransport != null) {
                            srtpTransport.stop();
                            SrtpListener srtpListener = srtpTransport.getListener();
                            if (srtpListener != null) {
                                srtpListener.stop();
                            }
                            else {
                                shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Connection cannot shut down SRTP Listener for video stream {0}, because it is not assigned.Proceeding with shutting down subsequent transports.", stream.getId()))), TransportType.Unset, StringExtensions.empty);
                            }
                        }
                        else {
                            shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Connection cannot shut down SRTP Transport for video stream {0}, because it is not assigned.Proceeding with shutting down subsequent transports.", stream.getId()))), TransportType.Unset, StringExtensions.empty);
                        }
                    }
                    else {
                        shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Connection cannot shut down RTP Transport for video stream {0}, because it is not assigned.Proceeding with shutting down subsequent transports.", stream.getId()))), TransportType.Unset, StringExtensions.empty);
                    }
                    // Same as for audio: the video stream is disabled and destroyed even when a
                    // transport layer was missing.
                    videoStream.setDisabled(true);
                    videoStream.destroy();
                }

            }
        }
    }

    /**
     * Starts ICE gathering on a core transport, reporting problems as a returned Error rather than
     * an exception. A missing gatherer gives ConnectionInternalError, an exception from start is
     * wrapped as ConnectionTransportStartError, and success returns null, so callers must check
     * the result.
     */
    private Error commenceGathering(CoreTransport coreTransport) {
        synchronized (_connectionLock) {
            IceGatherer gatherer = coreTransport.getGatherer();
            if (gatherer == null) {
                return new Error(ErrorCode.ConnectionInternalError, new Exception("Core transport not prepared prior to commencing to gather."));
            }
            try {
                gatherer.start();
            }
            catch (Exception ex) {
                return new Error(ErrorCode.ConnectionTransportStartError, ex);
            }
            return null;
        }
    }

    /// <include path='doc/Connection/Constructor[@name="__2_Streams"]/*' />
    public Connection(Object tag, Stream[] streams) {
        // Base setup runs first. The RTT logging item and the default DTLS certificates are in
        // place before initialize(streams) runs.
        super(tag);
        __logRTT = new ScheduledItem(new IActionDelegate1<ScheduledItem>() {
            @Override
            public void invoke(ScheduledItem scheduledItem) {
                logRTT(scheduledItem);
            }
            // Fixed correlation id that getId returns for this scheduled item.
            private String __correlationId = "fm.liveswitch.Connection.logRTT";
            @Override
            public String getId() {
                return __correlationId;
            }
        }, 0, 60000, ScheduledItem.getUnset(), ScheduledItem.getUnset());
        __localDtlsCertificates = getDefaultLocalDtlsCertificates();
        initialize(streams);
    }

    /**
     * Builds an offer or answer under the lock and settles the promise instead of throwing: any
     * exception rejects it. Streams are processed in order and each one's SDES flag is rewritten
     * as it goes. A codec-less stream rejects the promise and returns early, so streams before it
     * keep their updated SDES flag.
     */
    private void createOfferAnswer(final Promise<SessionDescription> promise, boolean offer) {
        try {
            SessionDescription desc;
            fm.liveswitch.sdp.Message msg;
            synchronized (_connectionLock) {
                desc = new SessionDescription();
                desc.setType(offer ? SessionDescriptionType.Offer : SessionDescriptionType.Answer);
                desc.setTieBreaker(super.getTieBreaker());
                // The renegotiation flag mirrors whether the first signalling exchange has
                // completed.
                desc.setRenegotiation(_originalSignallingExchangeComplete);
                Origin origin;
                // On renegotiation the stored session id is reused and the version bumped; for
                // example, a first offer with id X and version 1 is followed by a renegotiation
                // with id X and version 2. During the first exchange every call takes a fresh
                // Origin's session id and keeps version 1.
                if (_originalSignallingExchangeComplete) {
                    __localSignallingSessionVersion++;
                    origin = new Origin("127.0.0.1");
                    origin.setSessionId(__localSignallingSessionId);
                    origin.setSessionVersion(__localSignallingSessionVersion);
                }
                else {
                    origin = new Origin("127.0.0.1");
                    origin.setSessionVersion(__localSignallingSessionVersion);
                    __localSignallingSessionId = origin.getSessionId();
                }
                msg = new fm.liveswitch.sdp.Message(origin, "IceLink");
                // Full and half trickle both advertise the trickle option in a session-level
                // options attribute; any other policy omits it.
                if (Global.equals(super.getTrickleIcePolicy(),TrickleIcePolicy.FullTrickle) || Global.equals(super.getTrickleIcePolicy(),TrickleIcePolicy.HalfTrickle)) {
                    ArrayList<OptionTag> options = new ArrayList<OptionTag>();
                    options.add(new TrickleIceOptionTag());
                    msg.addSessionAttribute(new OptionsAttribute(options));
                }
                for (Stream stream : getStreams()) {
                    // SDES is only used for non-data streams with a negotiated SDES policy and encryption not disabled.
                    boolean canNegotiate = !Global.equals(stream.getType(),StreamType.Application) && Global.equals(stream.getSdesPolicy(),SdesPolicy.Negotiated) && !Global.equals(stream.getEncryptionPolicy(),EncryptionPolicy.Disabled);

                    // During the first exchange an offer always qualifies, and an answer qualifies
                    // only if the stream does not use DTLS. After that, only non-DTLS streams
                    // qualify. Example: a first answer for a DTLS stream gives false, so SDES is
                    // off for that stream.
                    boolean canNegotiateForExchangeType = (_originalSignallingExchangeComplete && !stream.getUseDtls()) ||
                            (!_originalSignallingExchangeComplete && (offer || !stream.getUseDtls()));

                    // Because the stream's current SDES flag is one of the conditions, this can
                    // turn SDES off but never on.
                    boolean useSdes = canNegotiate && canNegotiateForExchangeType && stream.getUseSdes();
                    stream.setUseSdes(useSdes);

                    MediaDescription sdpMd = stream.createSdpMediaDescription(msg, useSdes, offer, _originalSignallingExchangeComplete);
                    // An empty format description means no codec made it into the media line. An
                    // offer reports "No codecs", while an answer reports "No matching codecs",
                    // since it is limited by what the remote side offered.
                    if (StringExtensions.isNullOrEmpty(sdpMd.getMedia().getFormatDescription())) {
                        if (offer) {
                            promise.reject(new Exception(StringExtensions.format("No codecs in {0} stream.", stream.getType().toString())));
                        }
                        else {
                            promise.reject(new Exception(StringExtensions.format("No matching codecs in {0} stream.", stream.getType().toString())));
                        }
                        return;
                    }
                    msg.addMediaDescription(sdpMd);
                }
            }
            desc.setSdpMessage(msg);
            promise.resolve(desc);
        }
        catch (Exception ex) {
            promise.reject(ex);
        }
    }

    /**
     * Folds a stream onto its RTP component. It purges component-2 candidates, points SRTP's RTCP
     * path at its RTP transport, detaches the RTCP sub-transports from the RTP ICE transport and
     * gatherer, then shuts the RTCP core transport down. Any stream that is not audio is cast to
     * VideoStream, so callers pass only audio or video streams.
     */
    private void disableSecondaryComponent(Stream stream, int mediaIndex) {
        // Iterates over an array copy so removing from the list during the loop is allowed; only
        // entries matching both this media index and component 2 are removed.
        for (Candidate candidate : __cachedLocalCandidates.toArray(new Candidate[0])) {
            if (candidate.getSdpMediaIndex() == mediaIndex && candidate.getSdpCandidateAttribute().getComponentId() == 2) {
                __cachedLocalCandidates.remove(candidate);
            }
        }
        stream.eraseLocalCandidatesForSecondaryComponent();

        CoreTransport coreTransportRtcp = stream.getCoreTransportRtcp();
        CoreTransport coreTransportRtp = stream.getCoreTransportRtp();

        //1. Set RTP srtp.RtcpTransport to RTP transport
        if (Global.equals(stream.getType(),StreamType.Audio)) {
            AudioStream audioStream = (AudioStream)stream;
            RtpTransport<AudioFrame, AudioBuffer, AudioBufferCollection, AudioFormat, AudioFormatCollection> rtpTransport = audioStream.getRtpTransport();
            if (rtpTransport != null) {
                SrtpTransport<AudioFrame, AudioBuffer, AudioBufferCollection, AudioFormat, AudioFormatCollection> srtpTransport = rtpTransport.getSrtpTransport();
                if (srtpTransport != null) {
                    // After this, SRTP sends RTCP over the same transport it uses for RTP.
                    srtpTransport.setRtcpTransport(srtpTransport.getRtpTransport());
                }
            }
        }
        else {
            VideoStream videoStream = (VideoStream)stream;
            RtpTransport<VideoFrame, VideoBuffer, VideoBufferCollection, VideoFormat, VideoFormatCollection> rtpTransport = videoStream.getRtpTransport();
            if (rtpTransport != null) {
                SrtpTransport<VideoFrame, VideoBuffer, VideoBufferCollection, VideoFormat, VideoFormatCollection> srtpTransport = rtpTransport.getSrtpTransport();
                if (srtpTransport != null) {
                    srtpTransport.setRtcpTransport(srtpTransport.getRtpTransport());
                }
            }
        }
        if (coreTransportRtp != null) {
            //2. Remove the RTCP component from the RTP ICE transport and gatherer
            IceTransport iceTransport = coreTransportRtp.getIceTransport();
            IceGatherer gatherer = coreTransportRtp.getGatherer();
            iceTransport.removeRtcpTransport();
            gatherer.removeRtcpGatherer();
        }

        //3. Close off RTCP
        if (coreTransportRtcp != null) {
            Log.debug(StringExtensions.format("Multiplexing is supported for stream {0} of type {1}. Secondary (Rtcp) component will be disabled and related sockets will be closed.", stream.getId(), Global.equals(stream.getType(),StreamType.Audio) ? "Audio" : Global.equals(stream.getType(),StreamType.Video) ? "Video" : "Data"));
            // The RTCP transport is unhooked from the stream and from the secondary list before
            // anything is stopped.
            stream.setCoreTransportRtcp(null);
            __secondaryCoreTransports.remove(coreTransportRtcp);
            DtlsTransport dtlsTransport = coreTransportRtcp.getDtlsTransport();
            IceTransport iceTransport = coreTransportRtcp.getIceTransport();
            IceGatherer gatherer = coreTransportRtcp.getGatherer();
            // All three layers are flagged first, so stopping them does not trigger a
            // connection-wide non-graceful shutdown.
            if (dtlsTransport != null) {
                dtlsTransport.setClosingShouldNotTriggerGlobalNonGracefulShutdown(true);
            }
            if (iceTransport != null) {
                iceTransport.setClosingShouldNotTriggerGlobalNonGracefulShutdown(true);
            }
            if (gatherer != null) {
                gatherer.setClosingShouldNotTriggerGlobalNonGracefulShutdown(true);
            }
            // Stop only the first available of DTLS transport, ICE transport and gatherer.
            if (dtlsTransport != null) {
                dtlsTransport.stop();
            }
            else if (iceTransport != null) {
                iceTransport.stop();
            }
            else if (gatherer != null) {
                gatherer.stop();
            }
        }
    }

    @Override
    protected void doAddRemoteCandidate(Promise<Candidate> promise, Candidate candidate) {
        // The media index selects the stream by position. An index at or above the stream count
        // throws, and a negative one fails the array access.
        int mediaIndex = candidate.getSdpMediaIndex();
        CandidateAttribute candidateAttribute = candidate.getSdpCandidateAttribute();

        if (mediaIndex >= ArrayExtensions.getLength(getStreams())) {
            throw new RuntimeException(new Exception("Candidate received with invalid media index."));
        }
        Stream stream = getStreams()[mediaIndex];
        CoreTransport coreTransport;
        // Component 1 goes to the RTP core transport; any other component id goes to the RTCP one.
        if (candidateAttribute.getComponentId() == 1) {
            coreTransport = stream.getCoreTransportRtp();
        }
        else {
            coreTransport = stream.getCoreTransportRtcp();
        }

        // With no core transport for that component, for example after disableSecondaryComponent
        // set RTCP to null, the candidate is dropped and the promise resolves with null.
        if (coreTransport == null) {
            promise.resolve(null);
        }
        else {
            // Add to the Ice Transport
            IceCandidate iceCandidate = IceCandidate.fromSdpCandidateAttribute(_connectionLock, candidateAttribute);
            IceTransport iceTransport = coreTransport.getIceTransport();
            if (iceTransport == null) {
                throw new RuntimeException(new Exception(StringExtensions.format("Could not add SDP candidate '{0}' for {1} stream. No Ice transport has been prepared.", candidateAttribute.toString(), stream.getType().toString(), IntegerExtensions.toString(candidateAttribute.getComponentId()))));
            }
            // The promise resolves with the original Candidate once it has been handed to the ICE
            // transport.
            iceTransport.addRemoteCandidate(iceCandidate);
            promise.resolve(candidate);
        }
    }

    /**
     * Attaches the RTP core transport and an optional RTCP one to the stream, and indexes the
     * stream under each ICE id and, with DTLS, each DTLS id. It also copies a media stream's
     * encryption modes onto each DTLS transport. Any exception is logged, wrapped as
     * ConnectionInternalError, passed to shutdownOnFailure and returned; success returns null.
     */
    private Error doAssignCoreTransportToStream(Stream stream, CoreTransport coreTransportRtp, CoreTransport coreTransportRtcp) {
        try {
            String transportId;
            // The stream holds its RTP transport before the id lookups, so a later exception
            // leaves the stream assigned but possibly not indexed.
            stream.setCoreTransportRtp(coreTransportRtp);
            transportId = coreTransportRtp.getIceTransport().getId();
            addToDictionaryList(__streamsForIceTransport, transportId, stream);

            if (Global.equals(stream.getType(),StreamType.Audio) || Global.equals(stream.getType(),StreamType.Video)) {
                // The RTP component prefix appears only when an RTCP transport is also given, e.g.
                // "Assigned RTP component IceTransport with ID ...".
                Log.debug(StringExtensions.format("Assigned {3}IceTransport with ID {0} to {1} stream with ID {2}.", new Object[] {transportId, Global.equals(stream.getType(),StreamType.Audio) ? "Audio" : "Video", stream.getId(),coreTransportRtcp == null ? "" : "RTP component "}));
            }
            else if (Global.equals(stream.getType(),StreamType.Application)) {
                Log.debug(StringExtensions.format("Assigned IceTransport with ID {0} to a {1} stream with ID {2}.", transportId, "Data", stream.getId()));
            }

            // With DTLS in use, the RTP core transport's DTLS transport id is used to index the
            // stream.
            if (stream.getUseDtls()) {
                transportId = coreTransportRtp.getDtlsTransport().getId();
                addToDictionaryList(__streamsForDtlsTransport, transportId, stream);
                // Set the encryption modes of this DTLS transport from the stream.
                DtlsTransport dtlsTransport = coreTransportRtp.getDtlsTransport();
                if (dtlsTransport != null) {
                    // Only media streams supply encryption modes; for other stream types the DTLS
                    // transport's modes are left as they are.
                    if (stream instanceof MediaStreamBase) {
                        MediaStreamBase mediaStream = (MediaStreamBase)stream;
                        dtlsTransport.setEncryptionModes(mediaStream.getEncryptionModes());
                    }
                }
            }



            // A null RTCP transport leaves the stream with only its RTP component set and indexed.
            if (coreTransportRtcp != null) {
                transportId = coreTransportRtcp.getIceTransport().getId();

                if (Global.equals(stream.getType(),StreamType.Audio) || Global.equals(stream.getType(),StreamType.Video)) {
                    Log.debug(StringExtensions.format("Assigned RTCP component IceTransport with ID {0} to {1} stream with ID {2}.", transportId, Global.equals(stream.getType(),StreamType.Audio) ? "Audio" : "Video", stream.getId()));
                }

                // The RTCP transport is set and indexed under its own ICE id, alongside the RTP
                // entry made above.
                stream.setCoreTransportRtcp(coreTransportRtcp);
                addToDictionaryList(__streamsForIceTransport, transportId, stream);
                // The RTCP DTLS transport is handled the same way as the RTP one: indexed by id
                // and given the stream's encryption modes.
                if (stream.getUseDtls()) {
                    transportId = coreTransportRtcp.getDtlsTransport().getId();
                    addToDictionaryList(__streamsForDtlsTransport, transportId, stream);
                    // Set the encryption modes of this DTLS transport from the stream.
                    DtlsTransport dtlsTransport = coreTransportRtcp.getDtlsTransport();
                    if (dtlsTransport != null) {
                        if (stream instanceof MediaStreamBase) {
                            MediaStreamBase mediaStream = (MediaStreamBase)stream;
                            dtlsTransport.setEncryptionModes(mediaStream.getEncryptionModes());
                        }
                    }
                }
            }

            return null;
        }
        catch (Exception e) {
            Log.error(StringExtensions.format("Could not assign core transport for stream {0}.", stream.getId()), e);
            // The same exception is passed to the constructor and set again on the error.
            Error error = new Error(ErrorCode.ConnectionInternalError, e);
            error.setException(e);
            shutdownOnFailure(error, TransportType.Unset, null);
            return error;
        }

    }
}
