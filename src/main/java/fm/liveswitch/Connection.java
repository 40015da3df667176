/*
 * Builds and tracks the transport stack behind each stream of a peer connection. For a data stream
 * it layers SCTP over the core's DTLS transport and then a reliable transport over that. For audio
 * or video it layers RTP over SRTP with an SrtpListener fed by one or two ICE transports. Every
 * transport's id is recorded in maps pointing back to its stream, so the shared state-change
 * handlers can find the owning stream from the transport alone. Each build or assign step runs
 * under _connectionLock, the same lock handed to every transport, and the heavier work is
 * delegated to the matching do* method.
 */
package fm.liveswitch;

import fm.liveswitch.sdp.Attribute;
import fm.liveswitch.sdp.CryptoAttribute;
import fm.liveswitch.sdp.MediaDescription;
import fm.liveswitch.sdp.Origin;
import fm.liveswitch.sdp.ice.CandidateAttribute;
import fm.liveswitch.sdp.ice.OptionTag;
import fm.liveswitch.sdp.ice.OptionsAttribute;
import fm.liveswitch.sdp.ice.TrickleIceOptionTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/// <include path='doc/Connection/Type[@name="Connection"]/*' />
/**
 * Binds ConnectionBase to this package's stream and data-channel types; the registries below are
 * filled together by doBuildCoreTransport and mostly emptied together when it fails.
 */
/**
 * Represents a connection to a remote peer.
 */
/**
 * Binds the generic base to this package's stream and channel types; most handlers below take the
 * inherited _connectionLock before reading connection state or the maps.
 */
/**
 * Represents a WebRTC connection.
 */
/**
 * Gives ConnectionBase its concrete stream, audio, video, data stream and data channel types; most
 * methods here synchronize on _connectionLock, which this class uses but does not declare.
 */
class Connection extends ConnectionBase<Connection, Stream, AudioStream, VideoStream, DataStream, DataChannel> {
    /**
     * Static, so these default certificates are shared by every Connection in the process rather
     * than owned by one instance.
     */
	/**
	 * Default certificates shared by every instance; getDefaultLocalDtlsCertificate returns
	 * element 0, or null when the array is null or empty.
	 */
    /**
     * Static, so one value is shared by every Connection.
     */
    private static DtlsCertificate[] _defaultLocalDtlsCertificates;

    private IceGatheringState __gatheringState;

    private SessionDescription __localDescription;
    /**
     * Snapshot that rollbackLocalDescription copies back into __localDescription, discarding
     * whatever local description was set after it.
     */
    private SessionDescription __oldLocalDescription;
	/**
	 * Replaced only by a description that keeps the same session id and carries a higher session
	 * version.
	 */
    private SessionDescription __remoteDescription;

    /**
     * Used here only to queue the item that checks whether all gatherers are down while the
     * connection is closing.
     */
    /**
     * Started when the connection enters Initializing, and then given the connection-establishment
     * timeout item.
     */
    private Scheduler __scheduler;
    /**
     * Holds the most recent verification item; each gatherer that reaches Closed during Closing or
     * Failing replaces it with a new one.
     */
	/**
	 * Holds the item built at the end of each stream's teardown in simpleNonGracefulShutdown. The
	 * last stream's item is the one left here.
	 */
    private ScheduledItem __verifyGatherersDownScheduledItem;

    private BundlePolicy _bundlePolicy;
    /**
     * Socket factory functions, stored as given by the public setters; null is stored as null.
     */
    private IFunction1<DatagramSocketCreateArgs, DatagramSocket> _createDatagramSocket;

    private IFunction1<StreamSocketCreateArgs, StreamSocket> _createStreamSocket;
    private AddressType[] _iceAddressTypes;
    private IcePortRange _icePortRange;
    private IceRole _iceRole;
    private MultiplexPolicy _multiplexPolicy;
    private String[] _privateIPAddresses;
    private String[] _publicIPAddresses;
    private int _stunBindingRequestLimit;
    private int _stunRequestTimeout;
    private int _tcpConnectTimeout;
    private int _turnAllocateRequestLimit;
    /**
     * Off by default; when true, every ICE transport state change is logged before it is handled.
     */
    private boolean _verboseDebugMessages = false;
    /**
     * Scheduled item built in the constructor that invokes logRTT, with 0 and 60000 passed as its
     * timing arguments.
     */
    private ScheduledItem __logRTT = null;
	/**
	 * Defaults to Required until setIcePolicy is called.
	 */
    private IcePolicy __icePolicy = IcePolicy.Required;
	/**
	 * Passed as the keep-alive interval to every IceTransportOptions built by
	 * getIceTransportOptions.
	 */
	/**
	 * Default keep-alive interval is 1000 milliseconds.
	 */
    private int __keepAliveInterval = 1000;

    /**
     * Holds -1 until initialize replaces it with a random value.
     */
    /**
     * Passed unchanged as the tie-breaker to every ICE transport start.
     */
    private long __iceTieBreaker = -1;

    /**
     * This and the maps below are keyed by the string id of a transport, gatherer or channel, so a
     * callback that only receives the transport object can look up the related core or stream.
     */
	/**
	 * Holds the ICE transports of both primary and complementary core transports, keyed by each
	 * transport's own id.
	 */
	/**
	 * Keyed by ICE transport id. doProcessIceTransportClosed removes an entry only when the
	 * transport was closed with the flag that suppresses connection-wide shutdown.
	 */
    /**
     * ICE transports keyed by a string; updateIceConnectionsState reads every value in this map.
     */
    private HashMap<String, IceTransport> __iceTransports = new HashMap<String, IceTransport>();
	/**
	 * Starts at New and is changed only through setIceConnectionState.
	 */
    private IceConnectionState __iceConnectionState = IceConnectionState.New;

	/**
	 * Only filled when DTLS is required, because only then do core transports carry a
	 * DtlsTransport.
	 */
    /**
     * DTLS transports being watched, keyed by transport id; an entry is dropped once its transport
     * shuts down expectedly, so later events for it are no longer tracked here.
     */
    private HashMap<String, DtlsTransport> __dtlsTransports = new HashMap<String, DtlsTransport>();

    /**
     * Starts as the default certificates, set in the constructor before the streams are
     * initialized.
     */
    private DtlsCertificate[] __localDtlsCertificates;
	/**
	 * Guards creation and in-place regeneration of __localDtlsCertificates in
	 * getLocalDtlsCertificates.
	 */
	/**
	 * Guards the writes to __localDtlsCertificates in setLocalDtlsCertificates.
	 */
    private Object __dtlsCertificatesLock = new Object();
    /**
     * DTLS settings start at these defaults: as server, version 1.0 to 1.2; as client, 1.0.
     */
	/**
	 * These three versions are passed unchanged, in server-min, server-max, client order, into
	 * every DtlsTransport and complementary core transport built here.
	 */
	/**
	 * By default the server accepts Dtls10 up to Dtls12 and the client offers Dtls10. The setters
	 * above replace these values.
	 */
    private DtlsProtocolVersion __dtlsServerMinVersion = DtlsProtocolVersion.Dtls10;
    private DtlsProtocolVersion __dtlsServerMaxVersion = DtlsProtocolVersion.Dtls12;
    private DtlsProtocolVersion __dtlsClientVersion = DtlsProtocolVersion.Dtls10;
    /**
     * Cipher suites in preference order; ECDSA-keyed suites are listed before RSA-keyed ones.
     */
    private DtlsCipherSuite[] __cipherSuites = new DtlsCipherSuite[]{DtlsCipherSuite.EcdheEcdsaAes128Sha, DtlsCipherSuite.EcdheEcdsaAes128GcmSha256, DtlsCipherSuite.EcdheEcdsaAes128CbcSha256, DtlsCipherSuite.EcdheRsaAes128Sha, DtlsCipherSuite.EcdheRsaAes128GcmSha256, DtlsCipherSuite.EcdheRsaAes128CbcSha256, DtlsCipherSuite.RsaAes128Sha, DtlsCipherSuite.RsaAes128GcmSha256, DtlsCipherSuite.RsaAes128CbcSha256};

	/**
	 * getLocalDtlsFingerprints holds this lock while calling getLocalDtlsCertificates, which takes
	 * __dtlsCertificatesLock, so these locks are taken fingerprint lock first.
	 */
    private Object __localDtlsFingerprintLock = new Object();
	/**
	 * Filled once, on the first call to getLocalDtlsFingerprints that finds certificates, and
	 * returned as is after that.
	 */
    private DtlsFingerprint[] __localDtlsFingerprints;

    /**
     * Cores that serve as the primary transport of a stream, kept apart from secondary cores;
     * beginConnectingToPeer starts the primary ones first.
     */
	/**
	 * One entry per stream, appended in build order, so index i matches the i-th stream in audio,
	 * video, data order.
	 */
	/**
	 * doSetRemoteDescription checks whether this list is empty to decide if prepareTransports must
	 * run before a remote offer is processed.
	 */
    /**
     * Core transports on which gathering is started, in list order; gathering stops at the first
     * one that fails.
     */
    /**
     * Core transports are kept in primary and secondary lists, which verifyGatherersDown clears
     * once all gatherers are down.
     */
    private ArrayList<CoreTransport> __primaryCoreTransports = new ArrayList<CoreTransport>();
    /**
     * RTCP-component core transports kept apart from the RTP ones; disableSecondaryComponent
     * removes a stream's entry when it shuts that component down.
     */
	/**
	 * Receives a transport only for streams built without RTCP mux, so it can be shorter than the
	 * primary list.
	 */
    private ArrayList<CoreTransport> __secondaryCoreTransports = new ArrayList<CoreTransport>();

    /**
     * One gatherer may feed several cores, hence a list per gatherer id; addToDictionaryList
     * appends to these lists.
     */
	/**
	 * Keyed by gatherer id and holding a list, since entries are appended through
	 * addToDictionaryList rather than replaced.
	 */
	/**
	 * Core transports still using each gatherer, keyed by gatherer id; doStopGatherer refuses to
	 * stop a gatherer while its list is non-empty.
	 */
    /**
     * Gatherer id to every core transport that shares that gatherer; a candidate from one gatherer
     * is fanned out across this whole list, and entries are pruned as ICE transports go down.
     */
    private HashMap<String, ArrayList<CoreTransport>> __coreTransportsForGatherer = new HashMap<String, ArrayList<CoreTransport>>();

	/**
	 * Reverse lookup from an ICE transport id to the core transport that owns it.
	 */
	/**
	 * When the core transport mapped to an ICE transport id has a DTLS transport, the connected
	 * handler starts DTLS for it instead of starting RTP stream by stream.
	 */
    /**
     * ICE transport id to its core transport, looked up when the ICE transport shuts down to find
     * the gatherer that must be stopped.
     */
    private HashMap<String, CoreTransport> __coreTransportForIceTransport = new HashMap<String, CoreTransport>();
	/**
	 * The same reverse lookup as the ICE map, for DTLS transport ids; filled only when DTLS is
	 * required.
	 */
    /**
     * Maps a DTLS transport id to the core transport carrying it; processDtlsTransportDown uses it
     * to reach and stop the ICE transport underneath, then drops the entry.
     */
    private HashMap<String, CoreTransport> __coreTransportForDtlsTransport = new HashMap<String, CoreTransport>();

    /**
     * Lists rather than single values because one DTLS or ICE transport can carry more than one
     * stream.
     */
    /**
     * Maps a DTLS transport id to every stream using it, filled by doAssignCoreTransportToStream
     * only when the stream uses DTLS; a stream can sit under both its RTP and its RTCP id.
     */
    /**
     * Maps a DTLS transport id to every stream that rides on it, so that one Connected event can
     * start the SCTP or SRTP transports of all those streams.
     */
    /**
     * DTLS transport id to every stream carried over that transport, since several streams can
     * share one DTLS transport; removeFromDictionaryList prunes a stream and drops the key once
     * its list is empty.
     */
    /**
     * Streams keyed by DTLS transport id; verifyDtlsStillNeeded removes an entry when it stops
     * that transport.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForDtlsTransport = new HashMap<String, ArrayList<Stream>>();
    /**
     * Maps an ICE transport id to every stream using it; each assigned stream is listed under its
     * RTP id and, if present, its RTCP id.
     */
	/**
	 * Streams carried by each ICE transport id; the connected handler reads it in both the DTLS
	 * and the RTP path.
	 */
    /**
     * ICE transport id to the streams carried over it; every stream gets its own copy of each
     * local candidate gathered for that transport.
     */
    /**
     * Streams keyed by ICE transport id; startStreamCore needs a non-empty entry, and
     * stopStreamCore removes it.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForIceTransport = new HashMap<String, ArrayList<Stream>>();

    /**
     * SCTP transport id to its data stream; read when SCTP connects and removed when SCTP goes
     * down.
     */
    private HashMap<String, DataStream> __streamForSctpTransport = new HashMap<String, DataStream>();
    /**
     * Transport id to the data stream that owns it; the entry is removed and the stream's SCTP
     * transport is stopped when the transport goes down.
     */
    private HashMap<String, DataStream> __streamForReliableDataTransport = new HashMap<String, DataStream>();

    /**
     * Each audio or video stream is entered three times: under its RTP transport id, its SRTP
     * transport id and its SrtpListener id (see buildMediaStream).
     */
    /**
     * Transport id to the audio stream whose RTP transport must be unhooked when this transport
     * goes down.
     */
    /**
     * SRTP listener id to its audio stream; processRtpListenerDown looks up and removes by
     * srtpListener.getId().
     */
    private HashMap<String, AudioStream> __streamForAudioTransport = new HashMap<String, AudioStream>();
    /**
     * Transport id to the video stream, handled the same way as the audio map.
     */
    /**
     * SRTP listener id to its video stream; checked before the audio map when a listener stops.
     */
    private HashMap<String, VideoStream> __streamForVideoTransport = new HashMap<String, VideoStream>();

	/**
	 * Holds both primary and complementary gatherers, keyed by id, so a gatherer reported by an
	 * event can be matched to this connection's set.
	 */
    /**
     * Gatherers by id; an entry is removed only when a gatherer flagged not to trigger a global
     * shutdown finishes on its own.
     */
    /**
     * Gatherers keyed by a string; read by both the gathering-state update and
     * verifyGatherersDown.
     */
    private HashMap<String, IceGatherer> __gatherers = new HashMap<String, IceGatherer>();

    /**
     * Local candidates held by the connection so they can be reused later.
     */
    /**
     * Local candidates held by the connection; entries for component 2 of a media index are purged
     * when that stream's secondary component is disabled.
     */
	/**
	 * Holds local candidates until doSendCachedLocalCandidates raises them all through the base
	 * class.
	 */
    /**
     * Candidates held back instead of raised, either because trickle ICE is off or because the
     * connection is not yet Connecting or Connected.
     */
    private ArrayList<Candidate> __cachedLocalCandidates = new ArrayList<Candidate>();

    /**
     * All streams of the connection; verifyGatherersDown resets each one once the gatherers are
     * down.
     */
    private StreamCollection __streams = new StreamCollection();

    /**
     * Starts at -1; the session version starts at 1.
     */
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
	 * Parked by doCreateOffer or doCreateAnswer when the description cannot be made yet; the two
	 * flags below record which kind is pending.
	 */
	/**
	 * A pending offer or answer request, waiting for gathering to finish. __createOffer and
	 * __createAnswer pick which one setGatheringState produces.
	 */
    private Promise<SessionDescription> __promiseToBeResolved = null;
    private boolean __createOffer = false;
    private boolean __createAnswer = false;
    /**
     * While false, createOfferAnswer treats each description as part of the first exchange; once
     * true it marks renegotiation, keeps the session id and bumps the version.
     */
	/**
	 * Copied into each remote description's renegotiation flag; while false, a second remote
	 * description is rejected as already set.
	 */
    /**
     * Becomes true the first time an answer, local or remote, is applied and signalling returns to
     * Stable; nothing shown sets it back to false.
     */
    private boolean _originalSignallingExchangeComplete = false;

    /**
     * Appends value to the list stored under id, creating the list on first use. Example: on an
     * empty map, a call with "a" and x stores a new list [x]; a second call with "a" and y makes
     * it [x, y]. Duplicate values are not filtered out.
     */
    private <T> void addToDictionaryList(HashMap<String, ArrayList<T>> dictionaryList, String id, T value) {

        Holder<ArrayList<T>> v = new Holder<ArrayList<T>>(null);
        boolean b = HashMapExtensions.tryGetValue(dictionaryList, id, v);
        ArrayList<T> list = v.getValue();
        if (!b) {
            list = new ArrayList<T>();
        }
        list.add(value);
        // Writing the list back is what stores a newly created list; for an existing list it
        // stores the same reference again.
        HashMapExtensions.set(HashMapExtensions.getItem(dictionaryList), id, list);

    }

    /**
     * Takes _connectionLock around the do* variant. Java monitors are reentrant, so
     * buildDataStream and buildMediaStream can call this while already holding the lock.
     */
    private Error assignCoreTransportToStream(Stream stream, CoreTransport primaryTransport, CoreTransport secondaryTransport) {
        synchronized (_connectionLock) {
            return doAssignCoreTransportToStream(stream, primaryTransport, secondaryTransport);
        }

    }

    /**
     * Returns false without side effects unless the state is Initializing, so only the first call
     * can move the connection to Connecting and start the cores.
     */
    private boolean beginConnectingToPeer() {
        synchronized (_connectionLock) {
            if (!Global.equals(getState(), ConnectionState.Initializing)) {
                return false;
            }

            setState(ConnectionState.Connecting);

            // Primary cores are visited before secondary ones, so they start first.
            ArrayList<CoreTransport> allCoreTransports = new ArrayList<CoreTransport>(__primaryCoreTransports);
            ArrayListExtensions.addRange(allCoreTransports, __secondaryCoreTransports);

            for (CoreTransport transport : allCoreTransports) {

                // The first core that fails to start stops the loop. Cores started before it are
                // not stopped here.
                Error error = startStreamCore(transport);

                if (error != null) {
                    Log.error(StringExtensions.format("Cannot start internal transport core: {0}", error.getDescription()));
                    super.setError(error);

                    // Passes through Failing before Failed, so state listeners see both
                    // transitions in order.
                    setState(ConnectionState.Failing);
                    setState(ConnectionState.Failed);
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * The two Holder arguments act as out parameters for the primary and secondary cores built
     * from the two gatherers; the dedicated flags are passed through unchanged.
     */
    private Error buildCoreTransport(IceGatherer primaryGatherer, IceGatherer secondaryGatherer, Holder<CoreTransport> transportHolder, Holder<CoreTransport> secondaryTransportHolder, boolean dedicatedIceTransport, boolean dedicatedDtlsTransport) {
        synchronized (_connectionLock) {
            return doBuildCoreTransport(primaryGatherer, secondaryGatherer, transportHolder, secondaryTransportHolder, dedicatedIceTransport, dedicatedDtlsTransport);
        }

    }

    /**
     * Assigns the core to the stream, then builds SCTP over the core's DTLS transport and a
     * reliable transport over SCTP, registering both for state callbacks. Returns null on success,
     * or the Error from assignment or from a missing DTLS transport.
     */
    private Error buildDataStream(DataStream stream, CoreTransport transport) {
        synchronized (_connectionLock) {
            Error error = assignCoreTransportToStream(stream, transport, null);

            if (error != null) {
                return error;
            }

            // Only used for the missing-DTLS failure below.
            ErrorCode errorCode = ErrorCode.ConnectionInternalError;
            SctpTransport sctpTransport = null;
            String failureReason = null;

            DtlsTransport dtlsTransport = transport.getDtlsTransport();

            // SCTP is carried over DTLS, so a core without a DTLS transport cannot host a data
            // stream.
            if (dtlsTransport == null) {
                failureReason = "Core not prepared prior to building data stream architecture. No DTLS Transport present.";
            } else {
                // The SCTP transport shares the connection lock and scheduler.
                sctpTransport = new SctpTransport(_connectionLock, __scheduler, dtlsTransport, 65535, 65535, 5000L);
                stream.setSctpTransport(sctpTransport);

                DataChannel[] channels = stream.getChannels();

                // With no channels set up in advance, the connection instead listens for channels
                // announced on the stream and treats SCTP as the top transport for state changes.
                if ((channels == null) || (ArrayExtensions.getLength(channels) == 0)) {
                    if (channels == null) {
                        // An empty array stands in for null, so the reliable channel array below
                        // gets length 0 and the loop does nothing.
                        channels = new DataChannel[0];
                    }

                    // The delegate given to remove is a new object that shares only its id with
                    // the one added next, so matching relies on that id. Removing first stops a
                    // repeated build from registering the handler twice; the same pattern follows
                    // for every handler in this method.
                    stream.removeOnChannel(new IActionDelegate1<DataChannel>() {
                        public void invoke(DataChannel dataChannel) {
                            processOnNewDataChannel(dataChannel);
                        }

                        public String getId() {
                            return "fm.liveswitch.Connection.processOnNewDataChannel";
                        }
                    });

                    stream.addOnChannel(new IActionDelegate1<DataChannel>() {
                        public void invoke(DataChannel dataChannel) {
                            processOnNewDataChannel(dataChannel);
                        }

                        public String getId() {
                            return "fm.liveswitch.Connection.processOnNewDataChannel";
                        }
                    });

                    stream.getSctpTransport().removeOnStateChange(new IActionDelegate1<SctpTransport>() {
                        public void invoke(SctpTransport transport) {
                            processSctpTransportStateTransitionsAsTopTransport(transport);
                        }

                        public String getId() {
                            return "fm.liveswitch.Connection.processSctpTransportStateTransitionsAsTopTransport";
                        }
                    });

                    stream.getSctpTransport().addOnStateChange(new IActionDelegate1<SctpTransport>() {
                        public void invoke(SctpTransport transport) {
                            processSctpTransportStateTransitionsAsTopTransport(transport);
                        }

                        public String getId() {
                            return "fm.liveswitch.Connection.processSctpTransportStateTransitionsAsTopTransport";
                        }
                    });
                }

                // Lets processSctpTransportStateChange map the SCTP transport back to this stream.
                HashMapExtensions.add(__streamForSctpTransport, sctpTransport.getId(), stream);

                sctpTransport.removeOnStateChange(new IActionDelegate1<SctpTransport>() {
                    public void invoke(SctpTransport transport) {
                        processSctpTransportStateChange(transport);
                    }

                    public String getId() {
                        return "fm.liveswitch.Connection.processSctpTransportStateChange";
                    }
                });

                sctpTransport.addOnStateChange(new IActionDelegate1<SctpTransport>() {
                    public void invoke(SctpTransport transport) {
                        processSctpTransportStateChange(transport);
                    }

                    public String getId() {
                        return "fm.liveswitch.Connection.processSctpTransportStateChange";
                    }
                });

                // One ReliableChannel per DataChannel, in the same order, so index i of each array
                // refers to the same channel.
                ReliableChannel[] reliableChannels = new ReliableChannel[ArrayExtensions.getLength(channels)];

                for (int i = 0; i < ArrayExtensions.getLength(reliableChannels); i++) {
                    reliableChannels[i] = channels[i].getInnerDataChannel();

                    channels[i].removeOnStateChange(new IActionDelegate1<DataChannel>() {
                        public void invoke(DataChannel channel) {
                            processReliableDataChannelStateChange(channel);
                        }

                        public String getId() {
                            return "fm.liveswitch.Connection.processReliableDataChannelStateChange";
                        }
                    });

                    channels[i].addOnStateChange(new IActionDelegate1<DataChannel>() {
                        public void invoke(DataChannel channel) {
                            processReliableDataChannelStateChange(channel);
                        }

                        public String getId() {
                            return "fm.liveswitch.Connection.processReliableDataChannelStateChange";
                        }
                    });
                }

                // The reliable transport wraps the SCTP transport and the inner channels collected
                // above.
                ReliableTransport reliableDataTransport = new ReliableTransport(_connectionLock, sctpTransport, reliableChannels);
                stream.setReliableDataTransport(reliableDataTransport);
                HashMapExtensions.add(__streamForReliableDataTransport, reliableDataTransport.getId(), stream);

                reliableDataTransport.removeOnStateChange(new IActionDelegate1<ReliableTransport>() {
                    public void invoke(ReliableTransport transport) {
                        processReliableDataTransportStateChange(transport);
                    }

                    public String getId() {
                        return "fm.liveswitch.Connection.processReliableDataTransportStateChange";
                    }
                });

                reliableDataTransport.addOnStateChange(new IActionDelegate1<ReliableTransport>() {
                    public void invoke(ReliableTransport transport) {
                        processReliableDataTransportStateChange(transport);
                    }

                    public String getId() {
                        return "fm.liveswitch.Connection.processReliableDataTransportStateChange";
                    }
                });
            }

            // The only failure set in this method is a core without DTLS. It shuts the connection
            // down, tagged as a reliable data transport failure, before returning the error.
            if (failureReason != null) {
                Error debugException = new Error(errorCode, new Exception(failureReason));
                shutdownOnFailure(debugException, TransportType.ReliableDataTransport, null);
                return debugException;
            }

            return null;
        }

    }

    /**
     * Assigns the cores, then builds RTP over SRTP for a video or audio stream, with an
     * SrtpListener that reads from the primary ICE transport and, if present, the secondary one.
     * Returns the assignment error or null.
     */
    private Error buildMediaStream(Stream stream, CoreTransport transport, CoreTransport secondaryTransport) {
        synchronized (_connectionLock) {
            Error error = assignCoreTransportToStream(stream, transport, secondaryTransport);

            // With a secondary core, SRTP is given its ICE transport as the second transport;
            // otherwise the primary ICE transport fills both slots. Example: secondary null, so
            // both arguments to the SRTP constructor are transport.getIceTransport().
            IceTransport iceTransport = secondaryTransport == null ? transport.getIceTransport() : secondaryTransport.getIceTransport();

            if (error != null) {
                return error;
            }

            SrtpListener srtpListener = null;

            if (stream instanceof VideoStream) {
                VideoStream videoStream = (VideoStream)stream;
                // NACK, RED/FEC, jitter and automatic-report settings are taken from the stream
                // when the RTP transport is built.
                RtpVideoTransport rtpVideoTransport = new RtpVideoTransport(_connectionLock, videoStream.getNackConfig(), videoStream.getRedFecConfig(), videoStream.getJitterConfig(), videoStream.getDisableAutomaticReports());
                SrtpVideoTransport srtpVideoTransport = new SrtpVideoTransport(_connectionLock, transport.getIceTransport(), iceTransport);

                rtpVideoTransport.setSrtpTransport(srtpVideoTransport);
                videoStream.setRtpTransport(rtpVideoTransport);

                // The listener gets the secondary ICE transport only when a secondary core exists,
                // and null otherwise.
                srtpListener = new SrtpListener(_connectionLock, transport.getIceTransport(), secondaryTransport == null ? null : secondaryTransport.getIceTransport(), srtpVideoTransport);
                srtpVideoTransport.setListener(srtpListener);

                // Registering all three ids means a state change from the RTP transport, SRTP
                // transport or listener resolves to this video stream.
                HashMapExtensions.add(__streamForVideoTransport, videoStream.getRtpTransport().getId(), videoStream);
                HashMapExtensions.add(__streamForVideoTransport, videoStream.getRtpTransport().getSrtpTransport().getId(), videoStream);
                HashMapExtensions.add(__streamForVideoTransport, videoStream.getRtpTransport().getSrtpTransport().getListener().getId(), videoStream);

                // RTP and SRTP share one handler, processMediaTransportStateChange, which tells
                // them apart through the IMediaTransport it receives.
                videoStream.getRtpTransport().addOnStateChange(new IActionDelegate1<IMediaTransport>() {
                    public void invoke(IMediaTransport transport) {
                        processMediaTransportStateChange(transport);
                    }

                    public String getId() {
                        return "fm.liveswitch.Connection.processMediaTransportStateChange";
                    }
                });

                videoStream.getRtpTransport().getSrtpTransport().addOnStateChange(new IActionDelegate1<IMediaTransport>() {
                    public void invoke(IMediaTransport transport) {
                        processMediaTransportStateChange(transport);
                    }

                    public String getId() {
                        return "fm.liveswitch.Connection.processMediaTransportStateChange";
                    }
                });
            } else if (stream instanceof AudioStream) {
                AudioStream audioStream = (AudioStream)stream;
                // Audio follows the same layering as video: RTP transport, then SRTP, then
                // listener.
                audioStream.setRtpTransport(new RtpAudioTransport(_connectionLock, audioStream.getNackConfig(), audioStream.getRedFecConfig(), audioStream.getJitterConfig(), audioStream.getDisableAutomaticReports()));
                SrtpAudioTransport srtpAudioTransport = new SrtpAudioTransport(_connectionLock, transport.getIceTransport(), iceTransport);

                audioStream.getRtpTransport().setSrtpTransport(srtpAudioTransport);

                srtpListener = new SrtpListener(_connectionLock, transport.getIceTransport(), secondaryTransport == null ? null : secondaryTransport.getIceTransport(), srtpAudioTransport);
                srtpAudioTransport.setListener(srtpListener);

                // Same three-id registration as video, in the audio map.
                HashMapExtensions.add(__streamForAudioTransport, audioStream.getRtpTransport().getId(), audioStream);
                HashMapExtensions.add(__streamForAudioTransport, audioStream.getRtpTransport().getSrtpTransport().getId(), audioStream);
                HashMapExtensions.add(__streamForAudioTransport, audioStream.getRtpTransport().getSrtpTransport().getListener().getId(), audioStream);

                // RTP and SRTP again share the processMediaTransportStateChange handler.
                audioStream.getRtpTransport().addOnStateChange(new IActionDelegate1<IMediaTransport>() {
                    public void invoke(IMediaTransport transport) {
                        processMediaTransportStateChange(transport);
                    }

                    public String getId() {
                        return "fm.liveswitch.Connection.processMediaTransportStateChange";
                    }
                });

                audioStream.getRtpTransport().getSrtpTransport().addOnStateChange(new IActionDelegate1<IMediaTransport>() {
                    public void invoke(IMediaTransport transport) {
                        processMediaTransportStateChange(transport);
                    }

                    public String getId() {
                        return "fm.liveswitch.Connection.processMediaTransportStateChange";
                    }
                });
            }

            // hook up the listener
            srtpListener.addOnStateChange(new IActionDelegate1<SrtpListener>() {
                public void invoke(SrtpListener listener) {
                    processSrtpListenerStateChange(listener);
                }

                public String getId() {
                    return "fm.liveswitch.Connection.processSrtpListenerStateChange";
                }
            });

            return null;
        }

    }

    /**
     * Lock wrapper around doBuildStreamTransports, matching the other build methods.
     */
    private Error buildStreamTransports() {
        synchronized (_connectionLock) {
            return doBuildStreamTransports();
        }

    }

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

/*
 * Builds and tracks the ICE and DTLS transports behind a connection, and decides when offers and
 * answers may be created. doBuildStreamTransports counts the streams and calls buildCoreTransport
 * once per stream. Audio and video streams also get a complementary transport unless multiplexing
 * is required, and the transports are then handed to streams in audio, video, data order. Each
 * core transport bundles a gatherer, an ICE transport and an optional DTLS transport.
 * doBuildCoreTransport records these in id-keyed maps shared across the class and wires their
 * events to the process* handlers. doCreateOffer and doCreateAnswer run under _connectionLock and
 * either create the description at once or park the promise in fields for later.
 */

	/**
	 * Creates one core transport (gatherer, ICE, optional DTLS), plus a complementary one when
	 * rtcpMux is false, and returns them through the two holders. Each object is registered in the
	 * shared maps and its events are subscribed. The return value is null on success or an Error
	 * on any exception, in which case both holders end up null.
	 */
	private Error doBuildCoreTransport(final IceGatherer gatherer, final IceGatherer complementaryGatherer, Holder<CoreTransport> primaryCoreTransport, Holder<CoreTransport> complementaryCoreTransport, boolean rtcpMux, boolean dtlsRequired) {
		IceServer[] gathererIceServers;
		try {
			// Clears the out-values first, because the caller passes in the results of its
			// previous iteration and must not get them back on this call.
			primaryCoreTransport.setValue(null);
			complementaryCoreTransport.setValue(null);

			// Only this branch creates new objects; all registration after it reads from
			// primaryCoreTransport's value.
			if (gatherer == null) {
				// create primary gatherer
				IceGatherer primaryGatherer = new IceGatherer(_connectionLock, this.__scheduler, this.getIceGatherOptions());

				// log what we've created
				IceGatherOptions gathererOptions = primaryGatherer.getOptions();
				String servers;
				gathererIceServers = gathererOptions.getServers();
				IceGatherPolicy policy = gathererOptions.getPolicy();
				// A null or empty server array is logged as plain text instead of an empty join.
				if ((gathererIceServers == null) || (ArrayExtensions.getLength(gathererIceServers) == 0)) {
					servers = "no stun or turn servers";
				} else {
					String[] urls = new String[ArrayExtensions.getLength(gathererIceServers)];
					for (int i = 0; i < ArrayExtensions.getLength(gathererIceServers); i++) {
						String url = gathererIceServers[i].getUrl();
						if (url == null) {
							// Null URLs become empty entries, so the joined list keeps one slot
							// per server.
							url = "";
						}
						urls[i] = url;
					}
					// For example, two servers with URLs a and b give "servers: a, b", while a
					// single server gives "server: a".
					servers = StringExtensions.concat(ArrayExtensions.getLength(urls) == 1 ? "server: " : "servers: ", StringExtensions.join(", ", urls));
				}
				// Any policy other than All or NoHost is labelled "Relay only".
				String policyString = (Global.equals(policy, IceGatherPolicy.All) ? "All" : (Global.equals(policy, IceGatherPolicy.NoHost) ? "No host" : "Relay only"));
				Log.debug(StringExtensions.format("Prepared Gatherer {0} with gather policy {1} and {2}.", primaryGatherer.getId(), policyString, servers));

				// create ice transport
				IceTransport primaryIceTransport = new IceTransport(_connectionLock, super.getId(), this.__scheduler, this.getIceTransportOptions());
				// The ICE transport is built with this connection's ICE policy before anything is
				// layered on it.
				primaryIceTransport.setIcePolicy(this.getIcePolicy());

				// create dtls transport
				DtlsTransport primaryDtlsTransport;
				// When DTLS is required, the DTLS transport wraps the new ICE transport. Otherwise
				// the core transport gets null, which is why later DTLS steps sit behind the same
				// flag.
				if (dtlsRequired) {
					primaryDtlsTransport = new DtlsTransport(_connectionLock, super.getId(), primaryIceTransport, this.getLocalDtlsCertificates(), this.__cipherSuites, this.__dtlsServerMinVersion, this.__dtlsServerMaxVersion, this.__dtlsClientVersion);
					primaryCoreTransport.setValue(new CoreTransport(_connectionLock, super.getId(), this.__scheduler, primaryGatherer, primaryIceTransport, primaryDtlsTransport));
				} else {
					primaryCoreTransport.setValue(new CoreTransport(_connectionLock, super.getId(), this.__scheduler, primaryGatherer, primaryIceTransport, null));
				}

				// The gatherer is stored before its events are hooked, so a state change raised
				// during registration can already be matched.
				HashMapExtensions.set(HashMapExtensions.getItem(this.__gatherers), primaryCoreTransport.getValue().getGatherer().getId(), primaryCoreTransport.getValue().getGatherer());
				// Each handler is removed and then added, using delegates that report the same
				// getId string, so that only one copy stays subscribed if removal matches on that
				// id.
				primaryCoreTransport.getValue().getGatherer().removeOnStateChange(
					new IActionDelegate1<IceGatherer>() {
						public void invoke(IceGatherer gatherer) {
							Connection.this.processGathererStateChange(gatherer);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processGathererStateChange";
						}
					}
				);
				primaryCoreTransport.getValue().getGatherer().addOnStateChange(
					new IActionDelegate1<IceGatherer>() {
						public void invoke(IceGatherer gatherer) {
							Connection.this.processGathererStateChange(gatherer);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processGathererStateChange";
						}
					}
				);
				primaryCoreTransport.getValue().getGatherer().removeOnLocalCandidate(
					new IActionDelegate2<IceGatherer, IceCandidate>() {
						public void invoke(IceGatherer gatherer, IceCandidate candidate) {
							Connection.this.processNewLocalCandidate(gatherer, candidate);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processNewLocalCandidate";
						}
					}
				);
				primaryCoreTransport.getValue().getGatherer().addOnLocalCandidate(
					new IActionDelegate2<IceGatherer, IceCandidate>() {
						public void invoke(IceGatherer gatherer, IceCandidate candidate) {
							Connection.this.processNewLocalCandidate(gatherer, candidate);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processNewLocalCandidate";
						}
					}
				);

				// Without RTCP mux, the complementary transport is derived from the primary one
				// and gets the same DTLS settings when DTLS is required.
				if (!rtcpMux) {
					if (dtlsRequired) {
						complementaryCoreTransport.setValue(primaryCoreTransport.getValue().createComplementaryCoreTransport(this.getLocalDtlsCertificates(), this.__cipherSuites, this.__dtlsServerMinVersion, this.__dtlsServerMaxVersion, this.__dtlsClientVersion));
					} else {
						complementaryCoreTransport.setValue(primaryCoreTransport.getValue().createComplementaryCoreTransport());
					}

					// register for gatherer events for the RTCP gatherer
					HashMapExtensions.set(HashMapExtensions.getItem(this.__gatherers), complementaryCoreTransport.getValue().getGatherer().getId(), complementaryCoreTransport.getValue().getGatherer());
					complementaryCoreTransport.getValue().getGatherer().removeOnStateChange(
						new IActionDelegate1<IceGatherer>() {
							public void invoke(IceGatherer gatherer) {
								Connection.this.processGathererStateChange(gatherer);
							}

							public String getId() {
								return "fm.liveswitch.Connection.processGathererStateChange";
							}
						}
					);
					complementaryCoreTransport.getValue().getGatherer().addOnStateChange(
						new IActionDelegate1<IceGatherer>() {
							public void invoke(IceGatherer gatherer) {
								Connection.this.processGathererStateChange(gatherer);
							}

							public String getId() {
								return "fm.liveswitch.Connection.processGathererStateChange";
							}
						}
					);
					complementaryCoreTransport.getValue().getGatherer().removeOnLocalCandidate(
						new IActionDelegate2<IceGatherer, IceCandidate>() {
							public void invoke(IceGatherer gatherer, IceCandidate candidate) {
								Connection.this.processNewLocalCandidate(gatherer, candidate);
							}

							public String getId() {
								return "fm.liveswitch.Connection.processNewLocalCandidate";
							}
						}
					);
					complementaryCoreTransport.getValue().getGatherer().addOnLocalCandidate(
						new IActionDelegate2<IceGatherer, IceCandidate>() {
							public void invoke(IceGatherer gatherer, IceCandidate candidate) {
								Connection.this.processNewLocalCandidate(gatherer, candidate);
							}

							public String getId() {
								return "fm.liveswitch.Connection.processNewLocalCandidate";
							}
						}
					);
				}
			}

			// add the primary core transport to the list for its gatherer's ID
			this.addToDictionaryList(this.__coreTransportsForGatherer, primaryCoreTransport.getValue().getGatherer().getId(), primaryCoreTransport.getValue());

			// add the rtp ice transport
			HashMapExtensions.set(HashMapExtensions.getItem(this.__iceTransports), primaryCoreTransport.getValue().getIceTransport().getId(), primaryCoreTransport.getValue().getIceTransport());

			// map the ice transport to this core transport
			HashMapExtensions.set(HashMapExtensions.getItem(this.__coreTransportForIceTransport), primaryCoreTransport.getValue().getIceTransport().getId(), primaryCoreTransport.getValue());

			// register for state changes
			primaryCoreTransport.getValue().getIceTransport().removeOnStateChange(
				new IActionDelegate1<IceTransport>() {
					public void invoke(IceTransport iceTransport) {
						Connection.this.processIceTransportStateChange(iceTransport);
					}

					public String getId() {
						return "fm.liveswitch.Connection.processIceTransportStateChange";
					}
				}
			);
			primaryCoreTransport.getValue().getIceTransport().addOnStateChange(
				new IActionDelegate1<IceTransport>() {
					public void invoke(IceTransport iceTransport) {
						Connection.this.processIceTransportStateChange(iceTransport);
					}

					public String getId() {
						return "fm.liveswitch.Connection.processIceTransportStateChange";
					}
				}
			);
			primaryCoreTransport.getValue().getIceTransport().removeOnActiveCandidatePairChange(
				new IActionDelegate2<IceTransport, IceCandidatePair>() {
					public void invoke(IceTransport iceTransport, IceCandidatePair iceCandidatePair) {
						Connection.this.processActiveCandidatePairChange(iceTransport, iceCandidatePair);
					}

					public String getId() {
						return "fm.liveswitch.Connection.processActiveCandidatePairChange";
					}
				}
			);
			primaryCoreTransport.getValue().getIceTransport().addOnActiveCandidatePairChange(
				new IActionDelegate2<IceTransport, IceCandidatePair>() {
					public void invoke(IceTransport iceTransport, IceCandidatePair iceCandidatePair) {
						Connection.this.processActiveCandidatePairChange(iceTransport, iceCandidatePair);
					}

					public String getId() {
						return "fm.liveswitch.Connection.processActiveCandidatePairChange";
					}
				}
			);

			// The guard matters: without DTLS, getDtlsTransport is null and the next lines would
			// throw into the catch below.
			if (dtlsRequired) {
				// add the rtp dtls transport
				HashMapExtensions.set(HashMapExtensions.getItem(this.__dtlsTransports), primaryCoreTransport.getValue().getDtlsTransport().getId(), primaryCoreTransport.getValue().getDtlsTransport());

				// map the dtls transport to this core transport
				HashMapExtensions.set(HashMapExtensions.getItem(this.__coreTransportForDtlsTransport), primaryCoreTransport.getValue().getDtlsTransport().getId(), primaryCoreTransport.getValue());

				// register for state changes
				primaryCoreTransport.getValue().getDtlsTransport().removeOnStateChange(
					new IActionDelegate1<DtlsTransport>() {
						public void invoke(DtlsTransport dtlsTransport) {
							Connection.this.processDtlsTransportStateChange(dtlsTransport);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processDtlsTransportStateChange";
						}
					}
				);
				primaryCoreTransport.getValue().getDtlsTransport().addOnStateChange(
					new IActionDelegate1<DtlsTransport>() {
						public void invoke(DtlsTransport dtlsTransport) {
							Connection.this.processDtlsTransportStateChange(dtlsTransport);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processDtlsTransportStateChange";
						}
					}
				);
			}

			// The primary transport is listed only after every registration step succeeded.
			this.__primaryCoreTransports.add(primaryCoreTransport.getValue());

			// The complementary value is null when rtcpMux is true, so in that case only primary
			// registrations happen.
			if (complementaryCoreTransport.getValue() != null) {
				// add this core transport to its corresponding gatherer's list
				this.addToDictionaryList(this.__coreTransportsForGatherer, complementaryCoreTransport.getValue().getGatherer().getId(), complementaryCoreTransport.getValue());

				// add the rtcp ice transport
				HashMapExtensions.set(HashMapExtensions.getItem(this.__iceTransports), complementaryCoreTransport.getValue().getIceTransport().getId(), complementaryCoreTransport.getValue().getIceTransport());

				// map the ice transport to this core transport
				HashMapExtensions.set(HashMapExtensions.getItem(this.__coreTransportForIceTransport), complementaryCoreTransport.getValue().getIceTransport().getId(), complementaryCoreTransport.getValue());

				// register for state changes
				complementaryCoreTransport.getValue().getIceTransport().removeOnStateChange(
					new IActionDelegate1<IceTransport>() {
						public void invoke(IceTransport iceTransport) {
							Connection.this.processIceTransportStateChange(iceTransport);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processIceTransportStateChange";
						}
					}
				);
				complementaryCoreTransport.getValue().getIceTransport().addOnStateChange(
					new IActionDelegate1<IceTransport>() {
						public void invoke(IceTransport iceTransport) {
							Connection.this.processIceTransportStateChange(iceTransport);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processIceTransportStateChange";
						}
					}
				);
				complementaryCoreTransport.getValue().getIceTransport().removeOnActiveCandidatePairChange(
					new IActionDelegate2<IceTransport, IceCandidatePair>() {
						public void invoke(IceTransport iceTransport, IceCandidatePair iceCandidatePair) {
							Connection.this.processActiveCandidatePairChange(iceTransport, iceCandidatePair);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processActiveCandidatePairChange";
						}
					}
				);
				complementaryCoreTransport.getValue().getIceTransport().addOnActiveCandidatePairChange(
					new IActionDelegate2<IceTransport, IceCandidatePair>() {
						public void invoke(IceTransport iceTransport, IceCandidatePair iceCandidatePair) {
							Connection.this.processActiveCandidatePairChange(iceTransport, iceCandidatePair);
						}

						public String getId() {
							return "fm.liveswitch.Connection.processActiveCandidatePairChange";
						}
					}
				);

				if (dtlsRequired) {
					// add the rtcp dtls transport
					HashMapExtensions.set(HashMapExtensions.getItem(this.__dtlsTransports), complementaryCoreTransport.getValue().getDtlsTransport().getId(), complementaryCoreTransport.getValue().getDtlsTransport());

					// map the dtls transport to this core transport
					HashMapExtensions.set(HashMapExtensions.getItem(this.__coreTransportForDtlsTransport), complementaryCoreTransport.getValue().getDtlsTransport().getId(), complementaryCoreTransport.getValue());

					// register for state changes
					complementaryCoreTransport.getValue().getDtlsTransport().removeOnStateChange(
						new IActionDelegate1<DtlsTransport>() {
							public void invoke(DtlsTransport dtlsTransport) {
								Connection.this.processDtlsTransportStateChange(dtlsTransport);
							}

							public String getId() {
								return "fm.liveswitch.Connection.processDtlsTransportStateChange";
							}
						}
					);
					complementaryCoreTransport.getValue().getDtlsTransport().addOnStateChange(
						new IActionDelegate1<DtlsTransport>() {
							public void invoke(DtlsTransport dtlsTransport) {
								Connection.this.processDtlsTransportStateChange(dtlsTransport);
							}

							public String getId() {
								return "fm.liveswitch.Connection.processDtlsTransportStateChange";
							}
						}
					);
				}

				// Secondary transports are appended in the same order as their primaries, so
				// matching indices belong to the same stream.
				this.__secondaryCoreTransports.add(complementaryCoreTransport.getValue());
			}

			return null;
		} catch (Exception ex) {
			// On any failure, both outputs are nulled and the shared registries are cleared, which
			// also drops transports built for earlier streams.
			primaryCoreTransport.setValue(null);
			complementaryCoreTransport.setValue(null);
			this.__gatherers.clear();
			this.__primaryCoreTransports.clear();
			this.__secondaryCoreTransports.clear();
			this.__coreTransportForIceTransport.clear();
			this.__coreTransportForDtlsTransport.clear();
			this.__dtlsTransports.clear();
			this.__iceTransports.clear();

			Log.error(StringExtensions.format("Could not build core transport for connection {0}.", super.getId()), ex);
			// Failures are reported as ConnectionInternalError with the exception attached,
			// instead of being thrown.
			Error error = new Error(ErrorCode.ConnectionInternalError, ex);
			error.setException(ex);
			return error;
		}
	}

	/**
	 * Builds core transports for every stream and attaches them. It returns null on success;
	 * otherwise it returns the first Error from a build step, or ConnectionInvalidArchitecture for
	 * any thrown exception.
	 */
	private Error doBuildStreamTransports() {
		try {
			// Streams are split by type because transports are assigned positionally, with all
			// audio first, then video, then data.
			AudioStream[] audioStreams = (AudioStream[])(this.<AudioStream>getStreamsByType(StreamType.Audio).toArray(new AudioStream[0]));
			VideoStream[] videoStreams = (VideoStream[])(this.<VideoStream>getStreamsByType(StreamType.Video).toArray(new VideoStream[0]));
			DataStream[] dataStreams = (DataStream[])(this.<DataStream>getStreamsByType(StreamType.Application).toArray(new DataStream[0]));

			// count the number of core transports required
			int totalCount = ArrayExtensions.getLength(audioStreams) + ArrayExtensions.getLength(videoStreams) + ArrayExtensions.getLength(dataStreams);
			// Data streams never get a complementary transport. For example, with 1 audio, 2 video
			// and 1 data stream and a non-required policy, totalCount is 4 and complementaryCount
			// is 3; with Required it is 0.
			int complementaryCount = (!Global.equals(this.getMultiplexPolicy(), MultiplexPolicy.Required) ? ArrayExtensions.getLength(videoStreams) + ArrayExtensions.getLength(audioStreams) : 0);
			CoreTransport[] primaryCoreTransports = new CoreTransport[totalCount];
			CoreTransport[] complementaryCoreTransports = new CoreTransport[complementaryCount];
			
			// Once any stream uses DTLS the flag stays true, so the result is true if at least one
			// stream uses DTLS, and false for no streams.
			boolean dtlsRequired = false;
			for (Stream stream : this.getStreams()) {
				if (dtlsRequired || stream.getUseDtls()) {
					dtlsRequired = true;
				} else {
					dtlsRequired = false;
				}
			}

			// make some core transports
			CoreTransport nullPrimaryCoreTransport = null;
			CoreTransport nullComplementaryCoreTransport = null;
			// rtcpMux is true once i reaches complementaryCount. In the 4-and-3 example, indices 0
			// to 2 get complementary transports and index 3, the data stream, is muxed.
			for (int i = 0; i < ArrayExtensions.getLength(primaryCoreTransports); i++) {
				// if no complementary transport was made then we will have a nil destination 
				// for that transport - meaning RTCP mux is on
				boolean rtcpMux = (i > (ArrayExtensions.getLength(complementaryCoreTransports) - 1) ? true : false);

				Holder<CoreTransport> primaryCoreTransport = new Holder<CoreTransport>(nullPrimaryCoreTransport);
				Holder<CoreTransport> complementaryCoreTransport = new Holder<CoreTransport>(nullComplementaryCoreTransport);
				Error err = this.buildCoreTransport(null, null, primaryCoreTransport, complementaryCoreTransport, rtcpMux, dtlsRequired);
				// The holders' values are kept in these locals and passed into the next
				// iteration's holders, where the callee resets them.
				nullPrimaryCoreTransport = primaryCoreTransport.getValue();
				nullComplementaryCoreTransport = complementaryCoreTransport.getValue();
				// An early return leaves transports from earlier iterations in place in the
				// registries.
				if (err != null) {
					return err;
				}
				primaryCoreTransports[i] = nullPrimaryCoreTransport;

				// Storing only when not muxed keeps index i inside complementaryCoreTransports.
				if (!rtcpMux) {
					complementaryCoreTransports[i] = nullComplementaryCoreTransport;
				}
			}

			// copy core transports to the streams
			for (int i = 0; i < ArrayExtensions.getLength(this.getStreams()); i++) {
				// Streams past the complementary range, such as data streams or any stream under
				// Required multiplexing, get null here.
				CoreTransport complementaryCoreTransport = (i < ArrayExtensions.getLength(complementaryCoreTransports) ? complementaryCoreTransports[i] : null);
				Error err;
				Stream stream;
				// Index i walks the three typed arrays in sequence: below the audio count it is
				// audio, then video offset by the audio count, then data offset by both.
				if (i < ArrayExtensions.getLength(audioStreams)) {
					err = buildMediaStream(audioStreams[i], primaryCoreTransports[i], complementaryCoreTransport);
					stream = audioStreams[i];
				} else if (i < ArrayExtensions.getLength(audioStreams) + ArrayExtensions.getLength(videoStreams)) {
					int index = i - ArrayExtensions.getLength(audioStreams);
					err = buildMediaStream(videoStreams[index], primaryCoreTransports[i], complementaryCoreTransport);
					stream = videoStreams[index];
				} else {
					int index = i - ArrayExtensions.getLength(audioStreams) - ArrayExtensions.getLength(videoStreams);
					// Data streams take only the primary transport.
					err = buildDataStream(dataStreams[index], primaryCoreTransports[i]);
					stream = dataStreams[index];
				}

				if (err != null) {
					return err;
				}

				// Local parameters are pushed to the core transports only after the stream has
				// been built on them.
				stream.assignLocalParametersToCoreTransports();

				// Any policy other than Disabled gets local DTLS parameters with an Auto role and
				// the connection's local fingerprints.
				if (!Global.equals(stream.getEncryptionPolicy(), EncryptionPolicy.Disabled)) {
					stream.setLocalDtlsParameters(new DtlsParameters(DtlsRole.Auto, this.getLocalDtlsFingerprints()));
				}
			}

			return null;
		} catch (Exception ex) {
			// Exceptions here, such as an index past one of the typed arrays, surface as
			// ConnectionInvalidArchitecture.
			return new Error(ErrorCode.ConnectionInvalidArchitecture, ex);
		}
	}

	/**
	 * Answers right away when trickle ICE is on or gathering is complete. Otherwise the promise is
	 * parked and the answer flag is set; unlike doCreateOffer, no state check or transport
	 * preparation happens here.
	 */
	@Override
	protected void doCreateAnswer(Promise<SessionDescription> promise)
	{
		synchronized (_connectionLock)
		{
			if (super.getUseTrickleIce() || Global.equals(this.getGatheringState(), IceGatheringState.Complete))
			{
				// create the actual answer at this point
				this.createOfferAnswer(promise, false);
			}
			else
			{
				// The parked promise replaces any earlier one still stored.
				this.__promiseToBeResolved = promise;
				this.__createAnswer = true;
			}
		}
	}

	/**
	 * Moves a New connection to Initializing and rejects renegotiation unless Connected. It
	 * prepares transports on first use, then either creates the offer or parks the promise. It
	 * returns false only for the state rejection.
	 */
	@Override
	protected boolean doCreateOffer(Promise<SessionDescription> promise)
	{
		synchronized (_connectionLock)
		{
			// If Connection is new then set state to Initializing. Otherwise, check if we're 
			// renegotiating and exit if the connection state isn't Connected.
			if (Global.equals(this.getState(), ConnectionState.New))
			{
				this.setState(ConnectionState.Initializing);
			}
			else if (!Global.equals(this.getState(), ConnectionState.Connected))
			{
				// Only this case returns false; every other outcome, including a failed
				// preparation, returns true.
				promise.reject(new Exception("SDP Renegotiation is only allowed when Connection is in the Connected state."));
				return false;
			}
			
			// Make sure the transports are prepared. If no primary core transports
			// exist yet then the prepareTransports method will be called.
			if (ArrayListExtensions.getCount(this.__primaryCoreTransports) == 0 && !this.prepareTransports())
			{
				// prepareTransports is skipped when primary transports already exist. On failure
				// the promise is rejected with the base class's error, and any parked work is
				// cleared.
				promise.reject(super.getError().getException());
				this.__promiseToBeResolved = null;
				this.__createOffer = false;
				this.__createAnswer = false;
			}
			else if (super.getUseTrickleIce() || Global.equals(this.getGatheringState(), IceGatheringState.Complete))
			{
				// create the actual offer at this point
				this.__promiseToBeResolved = null;
				// Clearing the pending fields first means an earlier parked promise is dropped
				// instead of being resolved alongside this offer.
				this.__createOffer = false;
				this.__createAnswer = false;
				this.createOfferAnswer(promise, true);
			}
			else
			{
				// The offer waits for later completion; the answer flag is left as it was.
				this.__promiseToBeResolved = promise;
				this.__createOffer = true;
			}
			// True means the promise was handled here, either fulfilled, parked or rejected.
			return true;
		}
	}

/*
 * Manages one peer connection's transports: it reacts to ICE transport events (closed, connected,
 * disconnected) and media transport state changes, and after an ICE transport connects it starts
 * either DTLS or SDES/unencrypted RTP on the streams linked to it. Maps keyed by ICE transport id
 * or gatherer id link streams, core transports and gatherers, so each event handler can find what
 * to start or stop. Any unexpected failure goes to shutdownOnFailure with an error code, transport
 * type and transport id. Session descriptions and connection state change under _connectionLock.
 * Local DTLS certificates are created lazily under their own lock, and their fingerprints are
 * derived once and cached.
 */

	/**
	 * A close is unexpected when the connection is not terminating and the transport was not
	 * flagged; that fails the whole connection. Otherwise it is treated as a normal transport
	 * going down, and flagged transports are also dropped from __iceTransports.
	 */
	private void doProcessIceTransportClosed(fm.liveswitch.IceTransport sender) {
		if (!super.getIsInTerminatingOrTerminatedState() && !sender.getClosingShouldNotTriggerGlobalNonGracefulShutdown()) {
			shutdownOnFailure(new Error(ErrorCode.ConnectionTransportClosed, new Exception("IceTransport shut down unexpectedly. Connection will shut down.")), TransportType.IceTransport, sender.getId());
		}
		else {
			if (sender.getClosingShouldNotTriggerGlobalNonGracefulShutdown()) {
				HashMapExtensions.remove(__iceTransports, sender.getId());
			}
			processIceTransportDown(sender);
		}
	}

	/**
	 * Two paths: if the ICE transport's core transport has a DTLS transport, DTLS starts with the
	 * remote parameters of the first linked stream; if not, each linked stream starts RTP with
	 * SDES keys or with no encryption. DTLS-path errors are stored and reported once at the end,
	 * while RTP-path errors shut down the connection and return at once.
	 */
	private void doProcessIceTransportConnected(fm.liveswitch.IceTransport sender) {
		DtlsTransport dtlsTransport = null;
		// Stays Unset when there are no linked streams; the final shutdown then passes an empty
		// transport id.
		TransportType errorTransportType = TransportType.Unset;
		ErrorCode errorCode = ErrorCode.ConnectionInternalError;
		String errorReason = null;
		{
			Holder<CoreTransport> coreTransportHolder = new Holder<CoreTransport>(null);
			boolean hasCoreTransport = HashMapExtensions.tryGetValue(__coreTransportForIceTransport, sender.getId(), coreTransportHolder);
			CoreTransport coreTransport = coreTransportHolder.getValue();
			if (hasCoreTransport && coreTransport != null) {
				dtlsTransport = coreTransport.getDtlsTransport();
			}
		}
		if (dtlsTransport != null) {
			// Core transport has associated DTLS transport
			// Start DTLS transport
			Holder<ArrayList<fm.liveswitch.Stream>> streamsHolder = new Holder<ArrayList<fm.liveswitch.Stream>>(null);
			boolean hasStreams = HashMapExtensions.tryGetValue(__streamsForIceTransport, sender.getId(), streamsHolder);
			ArrayList<fm.liveswitch.Stream> streams = streamsHolder.getValue();
			fm.liveswitch.DtlsParameters remoteDtlsParameters = null;
			// Only the first linked stream's remote DTLS parameters are used to start the shared
			// DTLS transport.
			if (hasStreams && ArrayListExtensions.getCount(streams) >= 1) {
				fm.liveswitch.Stream firstStream = ArrayListExtensions.getItem(streams).get(0);
				remoteDtlsParameters = firstStream.getRemoteDtlsParameters();
				if (remoteDtlsParameters == null) {
					errorReason = StringExtensions.format("Remote DTLS parameters are not set for connection {0}. Connection will shut down.", super.getId());
					errorTransportType = TransportType.DtlsTransport;
				}
			}
			else {
				// The error type stays Unset here, so the shutdown at the end reports no transport
				// id even though a DTLS transport exists.
				errorReason = StringExtensions.format("Core transport cannot start because there are no streams associated with core transport.");
			}
			if (errorReason == null) {
				try {
					// Any exception from start becomes ConnectionTransportStartError, reported
					// against the DTLS transport.
					dtlsTransport.start(remoteDtlsParameters);
				}
				catch (Exception ex) {
					errorCode = ErrorCode.ConnectionTransportStartError;
					errorReason = ex.getMessage();
					errorTransportType = TransportType.DtlsTransport;
				}
			}
		}
		else
		{
			Holder<ArrayList<fm.liveswitch.Stream>> streamsToSetupHolder = new Holder<ArrayList<fm.liveswitch.Stream>>(null);
			boolean hasStreamsToSetup = HashMapExtensions.tryGetValue(__streamsForIceTransport, sender.getId(), streamsToSetupHolder);
			ArrayList<fm.liveswitch.Stream> streamsToSetup = streamsToSetupHolder.getValue();
			if (hasStreamsToSetup) {
				Log.debug(StringExtensions.format("ICE transport {0} connected. Starting remaining transports on associated streams.", sender.getId()));
				for (fm.liveswitch.Stream stream : streamsToSetup) {
					// Only audio and video can start here without DTLS. An Application stream or
					// any other type fails the connection and returns without looking at the
					// remaining streams.
					if (!Global.equals(stream.getType(), StreamType.Audio) && !Global.equals(stream.getType(), StreamType.Video)) {
						if (Global.equals(stream.getType(), StreamType.Application)) {
							shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Data streams must use DTLS, but no DTLS transport has been prepared.", stream.getType().toString()))), TransportType.DtlsTransport, StringExtensions.empty);
						}
						else {
							shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("Unsupported data stream type {0}.", stream.getType().toString()))), TransportType.DtlsTransport, StringExtensions.empty);
						}
						return;
					}
					CoreTransport rtcpCoreTransport = stream.getCoreTransportRtcp();
					CoreTransport rtpCoreTransport = stream.getCoreTransportRtp();
					// if this stream has a separate RTCP transport, wait until both ICE transports are connected.
					if (stream.getCoreTransportRtcp() != null && (!Global.equals(rtpCoreTransport.getIceTransport().getState(), IceTransportState.Connected) || !Global.equals(rtcpCoreTransport.getIceTransport().getState(), IceTransportState.Connected))) {
						continue;
					}
					// Only the first crypto attribute on each side is used; a null or empty array
					// yields null.
					CryptoAttribute localCryptoAttribute = stream.getLocalCryptoAttributes() == null || ArrayExtensions.getLength(stream.getLocalCryptoAttributes()) == 0 ? null : stream.getLocalCryptoAttributes()[0];
					CryptoAttribute remoteCryptoAttribute = stream.getRemoteCryptoAttributes() == null || ArrayExtensions.getLength(stream.getRemoteCryptoAttributes()) == 0 ? null : stream.getRemoteCryptoAttributes()[0];
					// This stream is not DTLS-SRTP but requires SDES SRTP, due to signalling an SRTP crypto attribute.
					// Both sides must have cryptography parameters.
					if (localCryptoAttribute != null && remoteCryptoAttribute != null) {
						// Both sides have a key
						fm.liveswitch.DataBuffer localKey = localCryptoAttribute.getKey();
						fm.liveswitch.DataBuffer remoteKey = remoteCryptoAttribute.getKey();
						fm.liveswitch.DataBuffer localMasterSalt = localCryptoAttribute.getSalt();
						fm.liveswitch.DataBuffer remoteMasterSalt = remoteCryptoAttribute.getSalt();
						// The profile code comes from the stream's first encryption mode, or from
						// EncryptionMode.Null when it has none.
						int srtpProfileCode = SrtpProtectionProfile.encryptionModeToProtectionProfileCode(stream.getEncryptionModes() == null || ArrayExtensions.getLength(stream.getEncryptionModes()) <= 0 ? EncryptionMode.Null : stream.getEncryptionModes()[0]);
						startRtpTransport(stream, srtpProfileCode, localKey, localMasterSalt, remoteKey, remoteMasterSalt);
					}
					// No encryption -- nothing to protect
					else if (Global.equals(stream.getEncryptionMode(), EncryptionMode.Null)) {
						startRtpTransport(stream, 0, null, null, null, null);
					}
					// Encryption is required but crypto attributes are missing
					else {
						// Names the side that lacks attributes for the error text; for example,
						// local present and remote null gives "remote".
						String missingDirection = localCryptoAttribute == null && remoteCryptoAttribute == null ? "local and remote" : localCryptoAttribute == null ? "local" : "remote";
						shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(StringExtensions.format("SDES is in use for stream {0} of type {1}. But {2} attributes are missing", stream.getId(), stream.getType().toString(), missingDirection))), TransportType.SrtpTransport, StringExtensions.empty);
						return;
					}
				}
			}
		}
		// Only the DTLS path sets errorReason. The transport id is reported only when an error
		// type was set and a DTLS transport exists.
		if (errorReason != null) {
			shutdownOnFailure(new Error(errorCode, new Exception(errorReason)), errorTransportType, !Global.equals(errorTransportType, TransportType.Unset) && dtlsTransport != null ? dtlsTransport.getId() : StringExtensions.empty);
		}
	}

	/**
	 * Loss of connectivity is only logged, and only when the connection is not terminating; no
	 * state changes and no shutdown happen here.
	 */
	private void doProcessIceTransportDisconnected(fm.liveswitch.IceTransport sender) {
		if (!super.getIsInTerminatingOrTerminatedState()) {
			Log.debug(StringExtensions.format("Connectivity currently not available with peer for connection {0}.", super.getId()));
		}
	}

	/**
	 * Returns false without acting once the connection is Closed, Failing or Failed, since a
	 * transport stopping then is part of that shutdown. Otherwise Stopped is handled as a normal
	 * transport going down, Failed shuts down the connection, and any other state does nothing but
	 * still returns true.
	 */
	private boolean doProcessMediaTransportStateChange(fm.liveswitch.IMediaTransport sender) {
		synchronized (_connectionLock) {
			if (Global.equals(getState(), ConnectionState.Closed) || Global.equals(getState(), ConnectionState.Failing) || Global.equals(getState(), ConnectionState.Failed)) {
				// graceful shutdown of media transport.
				return false;
			}
		}
		if (Global.equals(sender.getState(), MediaTransportState.Stopped)) {
			processMediaTransportDown(sender);
		}
		else if (Global.equals(sender.getState(), MediaTransportState.Failed)) {
			shutdownOnFailure(new Error(ErrorCode.MediaTransportFailed, new Exception("Media Transport failed.")), TransportType.MediaTransport, sender.getId());
		}
		return true;
	}

	/**
	    Sends all cached local candidates.
	*/
	@Override
	protected void doSendCachedLocalCandidates() {
		// The list is copied and then emptied before any candidate is raised, so each cached
		// candidate is raised once and the loop never walks the live list.
		Candidate[] cachedLocalCandidatesClone = __cachedLocalCandidates.toArray(new Candidate[0]);
		__cachedLocalCandidates.clear();
		for (Candidate candidate : cachedLocalCandidatesClone) {
			super.raiseLocalCandidate(candidate);
		}
	}

	/**
	 * A local offer is refused while a remote offer is pending; other descriptions are processed
	 * under _connectionLock. Every exception, including that refusal, ends in promise.reject
	 * rather than reaching the caller.
	 */
	@Override
	protected void doSetLocalDescription(Promise<SessionDescription> promise, SessionDescription description) {
		try {
			synchronized (_connectionLock) {
				if (description.getIsOffer() && Global.equals(super.getSignallingState(), SignallingState.HaveRemoteOffer)) {
					throw new java.lang.RuntimeException(new Exception("Cannot set a local offer when we have a remote offer."));
				}
				processAndSetDescription(description, true, promise);
			}
		}
		catch (Exception ex) {
			promise.reject(ex);
		}
	}

	/**
	 * Accepts a first remote description in New (moving to Initializing) or in Initializing with
	 * none stored yet, and accepts renegotiation in Connected. For example, Initializing with
	 * __remoteDescription already set rejects the promise with the renegotiation message.
	 */
	@Override
	protected void doSetRemoteDescription(Promise<SessionDescription> promise, SessionDescription description) {
		try {
			synchronized (_connectionLock) {
				description.setRenegotiation(_originalSignallingExchangeComplete);
				if (Global.equals(getState(), ConnectionState.New)) {
					setState(ConnectionState.Initializing);
				}
				else if (!Global.equals(getState(), ConnectionState.Connected) && (!Global.equals(getState(), ConnectionState.Initializing) || __remoteDescription != null)) {
					promise.reject(new Exception("SDP Renegotiation is only allowed when Connection is in the Connected state."));
					return;
				}
				if (!description.getRenegotiation() && getRemoteDescription() != null) {
					throw new java.lang.RuntimeException(new Exception("Remote description is already set."));
				}
				// A remote offer makes this side ICE-controlled, and transports are prepared only
				// when no primary core transport exists yet.
				if (description.getIsOffer()) {
					// Remote offer received. Set as controlled.
					setIceRole(IceRole.Controlled);
					// Prepare transports for incoming stuff.
					boolean failed = ArrayListExtensions.getCount(__primaryCoreTransports) == 0 ? !prepareTransports() : false;
					if (failed) {
						// Prepare transports failed.
						promise.reject(super.getError() == null ? null : super.getError().getException());
						return;
					}
					processAndSetDescription(description, false, promise);
				}
				else {
					processAndSetDescription(description, false, promise);
				}
			}
		}
		catch (Exception ex) {
			promise.reject(ex);
		}
	}

	/**
	 * Returns false, leaving the gatherer running, while any core transport is still listed for
	 * it. Returns true when it stops, and also when stopping threw, after the failure has been
	 * turned into a connection shutdown.
	 */
	private boolean doStopGatherer(fm.liveswitch.IceGatherer gatherer) {
		try {
			{
				Holder<ArrayList<CoreTransport>> coreTransportsHolder = new Holder<ArrayList<CoreTransport>>(null);
				boolean hasCoreTransports = HashMapExtensions.tryGetValue(__coreTransportsForGatherer, gatherer.getId(), coreTransportsHolder);
				ArrayList<CoreTransport> coreTransports = coreTransportsHolder.getValue();
				if (hasCoreTransports && ArrayListExtensions.getCount(coreTransports) > 0) {
					Log.debug(StringExtensions.format("A request to stop gatherer {0} has been made; however, {1} transports still use it.", gatherer.getId(), IntegerExtensions.toString(ArrayListExtensions.getCount(coreTransports))));
					return false;
				}
			}
			Log.debug(StringExtensions.format("Shutting down gatherer {0}.", gatherer.getId()));
			gatherer.stop();
		}
		catch (Exception ex) {
			Log.error(StringExtensions.format("No Gatherer transport found for Core Transport while shutting down. Will attempt to close all remaining inner transports."), ex);
			shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, ex), TransportType.Gatherer, gatherer.getId());
		}
		return true;
	}

	/**
	 * Scheduled timeout handler that fails the connection only if it is still Connecting or
	 * Initializing; in any other state the timeout is ignored.
	 */
	private void establishConnectionTimeout(ScheduledItem sender) {
		synchronized (_connectionLock) {
			if (Global.equals(getState(), ConnectionState.Connecting) || Global.equals(getState(), ConnectionState.Initializing)) {
				shutdownOnFailure(new Error(ErrorCode.ConnectionNotEstablished, new Exception("Could not establish connectivity with remote peer. Shutting down connection.")), TransportType.Unset, "");
			}
		}
	}

	/**
	 * Sets the final state under _connectionLock, so it is ordered with the other state changes
	 * made under that lock.
	 */
	private void finalise(ConnectionState failureState) {
		synchronized (_connectionLock) {
			super.setState(failureState);
		}
	}

	/**
	    Gets a collection of all remote audio streams.
	
	    @return The remote audio streams.
	*/
	@Override
	public fm.liveswitch.AudioStream[] getAudioStreams() {
		// Filters getStreams by type and casts, so a stream typed Audio must be an AudioStream
		// instance or the cast throws.
		ArrayList<fm.liveswitch.AudioStream> audioStreams = new ArrayList<fm.liveswitch.AudioStream>();
		for (fm.liveswitch.Stream stream : getStreams()) {
			if (Global.equals(stream.getType(), StreamType.Audio)) {
				audioStreams.add((fm.liveswitch.AudioStream)stream);
			}
		}
		return audioStreams.toArray(new fm.liveswitch.AudioStream[0]);
	}

	private BundlePolicy getBundlePolicy() {
		return this._bundlePolicy;
	}


	/**
	    Gets a delegate used to create a Datagram Socket.
	
	    @return An instance of a delegate that returns an instance of <see cref="DatagramSocket"/> when called.
	*/
	public IFunction1<fm.liveswitch.DatagramSocketCreateArgs, fm.liveswitch.DatagramSocket> getCreateDatagramSocket() {
		return this._createDatagramSocket;
	}


	/**
	    Gets a delegate used to create a Stream Socket.
	
	    @return An instance of a delegate that returns an instance of <see cref="StreamSocket"/> when called.
	*/
	public IFunction1<fm.liveswitch.StreamSocketCreateArgs, fm.liveswitch.StreamSocket> getCreateStreamSocket() {
		return this._createStreamSocket;
	}

	/**
	    Gets a collection of all remote data streams.
	
	    @return The remote data streams.
	*/
	@Override
	public fm.liveswitch.DataStream[] getDataStreams() {
		// Same filter as getAudioStreams, using StreamType.Application for data streams.
		ArrayList<fm.liveswitch.DataStream> dataStreams = new ArrayList<fm.liveswitch.DataStream>();
		for (fm.liveswitch.Stream stream : getStreams()) {
			if (Global.equals(stream.getType(), StreamType.Application)) {
				dataStreams.add((fm.liveswitch.DataStream)stream);
			}
		}
		return dataStreams.toArray(new fm.liveswitch.DataStream[0]);
	}

	/**
	    Gets the first of the default local DTLS certificates, or null if there are none.
	
	    @return The local DTLS certificate.
	*/
	public static DtlsCertificate getDefaultLocalDtlsCertificate() {
		// Returns null when the default array is null or empty, instead of indexing into it.
		return getDefaultLocalDtlsCertificates() == null || ArrayExtensions.getLength(getDefaultLocalDtlsCertificates()) <= 0 ? null : getDefaultLocalDtlsCertificates()[0];
	}

	/**
	    Gets the array of default local DTLS certificates.
	
	    @return The default list of local DTLS certificates.
	*/
	public static DtlsCertificate[] getDefaultLocalDtlsCertificates() {
		return _defaultLocalDtlsCertificates;
	}

	/**
	    Gets the cipher suite list available for DTLS.
	
	    @return The  DTLS cipher suite.
	*/
	public DtlsCipherSuite[] getDtlsCipherSuites() {
		return this.__cipherSuites;
	}


	/**
	    Gets the DTLS version used by the client in a handshake.
	
	    @return The DTLS client version.
	*/
	public DtlsProtocolVersion getDtlsClientVersion() {
		return this.__dtlsClientVersion;
	}

	/**
	    Gets the maximum version allowed in a DTLS handshake.
	
	    @return The maximum DTLS handshake version.
	*/
	public DtlsProtocolVersion getDtlsServerMaxVersion() {
		return this.__dtlsServerMaxVersion;
	}

	/**
	    Gets the minimum version allowed in a DTLS handshake.
	
	    @return The minimum DTLS handshake version.
	*/
	public DtlsProtocolVersion getDtlsServerMinVersion() {
		return this.__dtlsServerMinVersion;
	}

	/**
	    Gets the gathering state for the ICE Agent.
	
	    @return The gathering state.
	*/
	@Override
	public IceGatheringState getGatheringState() {
		synchronized (_connectionLock) {
			return __gatheringState;
		}
	}

	public AddressType[] getIceAddressTypes() {
		return this._iceAddressTypes;
	}

	/**
	    Gets the overall connection state with the remote peer.
	
	    @return The overall connection state.
	*/
	@Override
	public IceConnectionState getIceConnectionState() {
		return this.__iceConnectionState;
	}


	/**
	 * Collects the connection's ICE, STUN, TURN, TCP and address settings into one options object
	 * for gathering, including any custom socket factories.
	 */
	private IceGatherOptions getIceGatherOptions() {
		IceGatherOptions result = new IceGatherOptions(super.getIceGatherPolicy(), super.getIceServers(), getIcePortRange(), getIceAddressTypes(), getStunRequestTimeout(), getTcpConnectTimeout(), getTurnAllocateRequestLimit(), getStunBindingRequestLimit());
		result.setPublicIPAddresses(getPublicIPAddresses());
		result.setPrivateIPAddresses(getPrivateIPAddresses());
		result.setCreateDatagramSocket(getCreateDatagramSocket());
		result.setCreateStreamSocket(getCreateStreamSocket());
		return result;
	}

	public IcePolicy getIcePolicy() {
		return this.__icePolicy;
	}


	public IcePortRange getIcePortRange() {
		return this._icePortRange;
	}

	/**
	    Gets the <see cref="IceRole"/> for the local client.
	
	    @return The role of the local client.
	*/
	public IceRole getIceRole() {
		return this._iceRole;
	}


	/**
	 * Every ICE transport gets keep-alives under policy All, with the connection's dead stream
	 * timeout and keep-alive interval.
	 */
	private IceTransportOptions getIceTransportOptions() {
		return new IceTransportOptions(fm.liveswitch.IceKeepAlivePolicy.All, super.getDeadStreamTimeout(), getKeepAliveInterval());
	}

	public int getKeepAliveInterval() {
		return this.__keepAliveInterval;
	}

	/**
	    Gets the local connection description.
	
	    @return The local connection description.
	*/
	@Override
	public SessionDescription getLocalDescription() {
		return this.__localDescription;
	}

	/**
	    Gets the local DTLS certificate in use for this connection.
	
	    @return The local DTLS certificate.
	*/
	public DtlsCertificate getLocalDtlsCertificate() {
		// getLocalDtlsCertificates creates a certificate when none is set, so only an array set to
		// empty makes this return null.
		DtlsCertificate[] certificates = getLocalDtlsCertificates();
		if (ArrayExtensions.getLength(certificates) == 0) {
			return null;
		}
		return certificates[0];
	}

	/**
	    Gets the array of local DTLS certificates in use for this connection. If none are set,
	    a certificate of the default key type is generated.
	
	    @return The array of local DTLS certificates.
	*/
	public DtlsCertificate[] getLocalDtlsCertificates() {
		synchronized (__dtlsCertificatesLock) {
			// generate a certificate of the default key type if none is set.
			if (__localDtlsCertificates == null) {
				if (Log.getIsInfoEnabled()) {
					Log.info(StringExtensions.format("Generating {0} certificate for connection {1}...", StringExtensions.toUpper(DtlsCertificate.getDefaultKeyType().toString()), super.getId()));
				}
				Date start = DateExtensions.getUtcNow();
				__localDtlsCertificates = new DtlsCertificate[] { DtlsCertificate.generateCertificate() };
				if (Log.getIsInfoEnabled()) {
					// Elapsed ticks divided by ticks per millisecond, truncated; a difference of
					// 3.7 × getTicksPerMillisecond() ticks logs 3ms.
					int ms = (int)((DateExtensions.getTicks(DateExtensions.getUtcNow()) - DateExtensions.getTicks(start)) / Constants.getTicksPerMillisecond());
					Log.info(StringExtensions.format("{0} certificate generated in {1}ms for connection {2}.", StringExtensions.toUpper(DtlsCertificate.getDefaultKeyType().toString()), IntegerExtensions.toString(ms), super.getId()));
				}
			}
			// regenerate certificates that are expiring and set to auto-regenerate.
			for (int i = 0; i < ArrayExtensions.getLength(__localDtlsCertificates); i++) {
				if (__localDtlsCertificates[i].getIsExpiring() && __localDtlsCertificates[i].getAutoRegenerate()) {
					__localDtlsCertificates[i].regenerate();
				}
			}
			return __localDtlsCertificates;
		}
	}

	DtlsFingerprint[] getLocalDtlsFingerprints() {
		synchronized (__localDtlsFingerprintLock) {
			if (__localDtlsFingerprints == null) {
				DtlsCertificate[] certs = getLocalDtlsCertificates();
				// One SHA-256 fingerprint per certificate, in the same order as the certificates.
				String algorithm = Fingerprint.getSha256Algorithm();
				// With no certificates, the cache stays null and the next call tries again.
				if (certs != null && ArrayExtensions.getLength(certs) > 0) {
					__localDtlsFingerprints = new DtlsFingerprint[ArrayExtensions.getLength(certs)];
					for (int i = 0; i < ArrayExtensions.getLength(certs); i++) {
						__localDtlsFingerprints[i] = certs[i].calculateFingerprint(algorithm);
					}
				}
			}
			return __localDtlsFingerprints;
		}
	}

	public MultiplexPolicy getMultiplexPolicy() {
		return this._multiplexPolicy;
	}


	/**
	    Gets the first private IP address of the local client.
	
	    @return The local client private IP address.
	*/
	public String getPrivateIPAddress() {
		// Returns the first configured private address, or null when none are set.
		String[] ipAddresses = getPrivateIPAddresses();
		if (ipAddresses == null || ArrayExtensions.getLength(ipAddresses) <= 0) {
			return null;
		}
		return ipAddresses[0];
	}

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

    public int getStunRequestTimeout()
    {
        return _stunRequestTimeout;
    }

    public int getTcpConnectTimeout()
    {
        return _tcpConnectTimeout;
    }

    public int getTurnAllocateRequestLimit()
    {
        return _turnAllocateRequestLimit;
    }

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

/*
 * Routes events from ICE gatherers, ICE transports, reliable data transports, media transports and
 * data channels back into the connection, so that local candidates reach the streams and the
 * connection's state follows its transports. Id-keyed maps link each transport to its gatherer,
 * core transport and streams; handlers use them to fan candidates out and to unwind links when
 * something shuts down. Most handlers hold _connectionLock while they read the connection state or
 * edit the maps. Each removal of a handler builds a fresh delegate whose getId string equals the
 * one it registered with, so those strings must stay identical between add and remove.
 */

    // region Gather events

    /**
     * Handles a state change of a gatherer.
     */
    private void processGathererStateChange(final IceGatherer gatherer) {

        // Runs under the connection lock so that the connection state read below and the map edits
        // stay consistent with the other handlers.
        synchronized (_connectionLock) {

            // A null gatherer is treated as Failed.
            IceGatheringState state = IceGatheringState.Failed;

            if (gatherer != null) {
                state = gatherer.getState();
            }

            // Failed, Closing and Closed are the stopping states; whether this is expected depends
            // on the connection already winding down or on the gatherer's own flag.
            if (Global.equals(state, IceGatheringState.Failed) || Global.equals(state, IceGatheringState.Closing) || Global.equals(state, IceGatheringState.Closed)) {
                // The gatherer has stopped or is stopping. Check whether that was expected.
                if (Global.equals(getState(), ConnectionState.Closing) || Global.equals(getState(), ConnectionState.Closed) || Global.equals(getState(), ConnectionState.Failing) || Global.equals(getState(), ConnectionState.Failed) || gatherer.getClosingShouldNotTriggerGlobalNonGracefulShutdown()) {
                    // This was an expected failure.
                    if (gatherer.getClosingShouldNotTriggerGlobalNonGracefulShutdown()) {
                        // This gatherer should not trigger a full shutdown.
                        if (state == IceGatheringState.Closed || state == IceGatheringState.Failed) {
                            // The gatherer finished, so close it out cleanly.
                            HashMapExtensions.remove(__gatherers, gatherer.getId());
                            // After a flagged gatherer finishes, both handlers are detached so it
                            // can raise no more state changes or candidates on this connection.
                            gatherer.removeOnStateChange(new IActionDelegate1<IceGatherer>() {
                                public void invoke(IceGatherer gatherer) {
                                    processGathererStateChange(gatherer);
                                }

                                public String getId() {
                                    return "fm.liveswitch.Connection.processGathererStateChange";
                                }
                            });
                            gatherer.removeOnLocalCandidate(new IActionDelegate2<IceGatherer, IceCandidate>() {
                                public void invoke(IceGatherer gatherer, IceCandidate candidate) {
                                    processNewLocalCandidate(gatherer, candidate);
                                }

                                public String getId() {
                                    return "fm.liveswitch.Connection.processNewLocalCandidate";
                                }
                            });
                            // Only Closed or Failed gets here; a flagged gatherer that is merely
                            // Closing is left registered until it finishes.
                            Log.debug(StringExtensions.format("Gatherer {0} shut down gracefully.", gatherer.getId()));
                        }
                    } else if (Global.equals(getState(), ConnectionState.Closing) || Global.equals(getState(), ConnectionState.Failing)) {
                        // We're closing; check that all gatherers closed down properly.

                        if (Global.equals(state, IceGatheringState.Closed)) {

                            // During Closing or Failing, each gatherer reaching Closed schedules
                            // verifyGatherersDown through the scheduler instead of checking
                            // inline.
                            Log.debug(StringExtensions.format("Gatherer {0} shut down gracefully.", gatherer.getId()));
                            __verifyGatherersDownScheduledItem = new ScheduledItem(new IActionDelegate1<ScheduledItem>() {
                                public void invoke(ScheduledItem item) {
                                    verifyGatherersDown(item);
                                }

                                public String getId() {
                                    return "fm.liveswitch.Connection.verifyGatherersDown";
                                }
                            }, 1, ScheduledItem.getUnset(), ScheduledItem.getUnset(), 1);
                            // The new item replaces the one held in the field, so the field always
                            // holds the most recently scheduled check.
                            __scheduler.add(__verifyGatherersDownScheduledItem);

                        }
                    } else {
                        // We're already closed.
                        Log.debug(StringExtensions.format("Gatherer reports being in {1} state, but Connection {0} is already closed.", super.getId(), (state.toString())));

                        // Remove the event handlers; this gatherer is expired.
                        gatherer.removeOnStateChange(new IActionDelegate1<IceGatherer>() {
                            public void invoke(IceGatherer gatherer) {
                                processGathererStateChange(gatherer);
                            }

                            public String getId() {
                                return "fm.liveswitch.Connection.processGathererStateChange";
                            }
                        });
                        gatherer.removeOnLocalCandidate(new IActionDelegate2<IceGatherer, IceCandidate>() {
                            public void invoke(IceGatherer gatherer, IceCandidate candidate) {
                                processNewLocalCandidate(gatherer, candidate);
                            }

                            public String getId() {
                                return "fm.liveswitch.Connection.processNewLocalCandidate";
                            }
                        });
                    }
                } else {
                    // This was an unexpected failure.

                    if (Global.equals(state, IceGatheringState.Failed)) {
                        // While the connection is live, a Failed gatherer is only logged, with a
                        // fallback text if it carries no error; it does not shut the connection
                        // down.
                        Log.error(StringExtensions.format("Connection {0}: Gatherer {1} error {2}", super.getId(), gatherer.getId(), (gatherer.getError() != null ? gatherer.getError().getDescription() : "Generic gatherer error.")));

                    } else {
                        // A gatherer that is Closing or Closed while the connection is still live
                        // is treated as fatal for the whole connection.
                        String prefix = StringExtensions.format("Connection {0}: Gatherer {1} shut down unexpectedly. Connection will shut down.", super.getId(), gatherer.getId());

                        // The error is passed with the gatherer's id and transport type so the
                        // shutdown can report which component closed.
                        shutdownOnFailure(new Error(ErrorCode.ConnectionTransportClosed, new Exception(prefix)), TransportType.Gatherer, gatherer.getId());

                    }
                }
                // Every stopping-state path ends here, so the connection's gathering state
                // reflects this gatherer's change.
                updateConnectionGatheringState();
            } else {
                // The gatherer is happily gathering or triggering events.
                // Use state changes on the gatherer to alter our own state.

                if (Global.equals(state, IceGatheringState.Gathering)) {

                    // The gatherer has started gathering.
                    IceGatherer relatedGatherer = gatherer.getRelatedRtcpGatherer();
                    // The related RTCP gatherer is started only from here, which means it begins
                    // once this gatherer has entered Gathering; a gatherer with no related one
                    // skips this.
                    if (relatedGatherer != null) {

                        // Start the associated rtcp gatherer.
                        relatedGatherer.start();
                    }

                    // Entering Gathering also updates the connection's gathering state, after any
                    // related gatherer has been started.
                    updateConnectionGatheringState();

                } else {

                    // Any other gatherer state still updates the connection's gathering state.
                    updateConnectionGatheringState();
                }
            }
        }
    }

    // endregion

    // region Ice transport events

    private void processIceTransportDown(final IceTransport transport) {

        // Runs after an ICE transport has closed: detaches its handlers, unlinks it from the maps,
        // then stops its gatherer; it takes no lock of its own.
        Log.debug(StringExtensions.format("IceTransport {0} shut down gracefully.", transport.getId()));

        transport.removeOnStateChange(new IActionDelegate1<IceTransport>() {
            public void invoke(IceTransport transport) {
                processIceTransportStateChange(transport);
            }

            public String getId() {
                return "fm.liveswitch.Connection.processIceTransportStateChange";
            }
        });
        transport.removeOnActiveCandidatePairChange(new IActionDelegate2<IceTransport, IceCandidatePair>() {
            public void invoke(IceTransport transport, IceCandidatePair pair) {
                processActiveCandidatePairChange(transport, pair);
            }

            public String getId() {
                return "fm.liveswitch.Connection.processActiveCandidatePairChange";
            }
        });

        try {
            // The stream list goes first, so later candidates no longer fan out to this transport
            // even if the lookup below fails.
            HashMapExtensions.remove(__streamsForIceTransport, transport.getId());

            Holder<CoreTransport> coreTransport = new Holder<CoreTransport>(null);
            // tryGetValue reports whether the key exists and puts the value into the holder, which
            // stays null when the key is missing.
            boolean containsTransport = HashMapExtensions.tryGetValue(__coreTransportForIceTransport, transport.getId(), coreTransport);
            CoreTransport innerCoreTransport = coreTransport.getValue();
            if (containsTransport) {
                HashMapExtensions.remove(__coreTransportForIceTransport, transport.getId());
                // A key that is present but maps to null is removed and nothing more is done.
                if (innerCoreTransport != null) {
                    IceGatherer gatherer = innerCoreTransport.getGatherer();

                    // Drops this core transport from its gatherer's list so candidate fan-out
                    // skips it.
                    removeFromDictionaryList(__coreTransportsForGatherer, gatherer.getId(), innerCoreTransport);
                    stopGatherer(gatherer);
                }
            } else {
                String prefix = "No Gatherer transport found for Core Transport while shutting down. Will attempt to close all remaining inner transports.";

                // A transport with no core transport entry is treated as a broken layout and
                // triggers a failure shutdown under the ICE transport's id.
                shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception(prefix)), TransportType.IceTransport, transport.getId());

            }
        } catch (Exception e) {

            String prefix = StringExtensions.format("No Gatherer transport found for Core Transport while shutting down. Will attempt to close all remaining inner transports.", new Object[0]);

            // Any exception during the unlinking is logged at debug level and handled like a
            // missing entry.
            Log.debug(prefix, e);
            shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, e), TransportType.IceTransport, transport.getId());

        }
    }

    private void processIceTransportStateChange(final IceTransport transport) {

        // The whole state change is handled under the connection lock.
        synchronized (_connectionLock) {
            if (_verboseDebugMessages) {
                Log.debug(StringExtensions.format("Ice transport {0} state change to {1}", transport.getId(), transport.getState().toString()));
            }
            IceTransportState state = transport.getState();
            // The connection's aggregate ICE state is updated before the specific state is
            // handled, so the handlers below see the updated value.
            updateIceConnectionsState();

            if (state == IceTransportState.Connected) {

                // Only the first connection is processed; later ones are reconnections.
                if (transport.getDynamicValue("fm.icelink.IceTransportAlreadyConnected") == null) {
                    transport.setDynamicValue("fm.icelink.IceTransportAlreadyConnected", new Object());
                    doProcessIceTransportConnected(transport);
                } else {
                    Log.debug(StringExtensions.format("Connectivity is now available with peer for connection {0}.", super.getId()));
                }

            } else if (state == IceTransportState.Disconnected) {
                // Disconnected is handed on and does not by itself shut the connection down.
                doProcessIceTransportDisconnected(transport);
            } else if (state == IceTransportState.Closed) {
                doProcessIceTransportClosed(transport);
            } else if (state == IceTransportState.Failed) {
                // Failed shuts the connection down with the transport's own error.
                shutdownOnFailure(transport.getError(), TransportType.IceTransport, transport.getId());
            }
        }
    }

    // endregion

    // region Reliable data transport events

    private void processReliableDataTransportDown(final ReliableTransport transport) {

        // The handler is detached first so the teardown below does not re-enter through new state
        // events.
        transport.removeOnStateChange(new IActionDelegate1<ReliableTransport>() {
            public void invoke(ReliableTransport transport) {
                processReliableDataTransportStateChange(transport);
            }

            public String getId() {
                return "fm.liveswitch.Connection.processReliableDataTransportStateChange";
            }
        });

        try {
            // getItem yields the map itself; a missing id gives a null stream, and the dereference
            // below then throws into the catch, which runs a failure shutdown.
            DataStream stream = (DataStream) HashMapExtensions.getItem(__streamForReliableDataTransport).get(transport.getId());

            // Remove from Connection's map.
            // Shut down inner Sctp transport.

            HashMapExtensions.remove(__streamForReliableDataTransport, transport.getId());
            // The mapping is removed before the stream's inner SCTP transport is stopped.
            stream.getSctpTransport().stop();

        } catch (Exception e) {
            String prefix = StringExtensions.format("No Sctp transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.", new Object[0]);

            Log.debug(prefix, e);
            // Any failure here is reported as a broken layout under the reliable data transport's
            // id.
            shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, e), TransportType.ReliableDataTransport, transport.getId());

        }
    }

    // endregion

    // region Media transport events

    private void processMediaTransportDown(IMediaTransport transport) {

        // The handler is detached before the stream lookup, so it is gone even when no stream is
        // mapped.
        transport.removeOnStateChange(new IActionDelegate1<IMediaTransport>() {
            public void invoke(IMediaTransport transport) {
                processMediaTransportStateChange(transport);
            }

            public String getId() {
                return "fm.liveswitch.Connection.processMediaTransportStateChange";
            }
        });

        try {

            // Both SRTP and plain RTP audio transports take this branch; transports of any other
            // type only lose their state handler.
            if (transport instanceof SrtpAudioTransport || transport instanceof RtpAudioTransport) {
                // Unlike the data path, a missing stream entry is skipped without error here.
                if (__streamForAudioTransport.containsKey(transport.getId())) {
                    Stream stream = (Stream) HashMapExtensions.getItem(__streamForAudioTransport).get(transport.getId());

                    HashMapExtensions.remove(__streamForAudioTransport, transport.getId());

                    final AudioStream audioStream = (AudioStream) stream;
                    // The stream's RTP transport stops delivering frames and control frames to
                    // this stream; with no RTP transport only the map entry is removed.
                    RtpTransport<AudioFrame, AudioBuffer, AudioBufferCollection, AudioFormat, AudioFormatCollection> rtpTransport = audioStream.getRtpTransport();
                    if (rtpTransport != null) {
                        rtpTransport.removeOnReceiveControlFrames(new IActionDelegate1<MediaControlFrame[]>() {
                            public void invoke(MediaControlFrame[] frames) {
                                audioStream.receiveControlFrames(frames);
                            }

                            public String getId() {
                                return "fm.liveswitch.MediaStream<fm.liveswitch.IAudioOutput,fm.liveswitch.IAudioOutputCollection,fm.liveswitch.IAudioInput,fm.liveswitch.IAudioInputCollection,fm.liveswitch.AudioFrame,fm.liveswitch.AudioBuffer,fm.liveswitch.AudioBufferCollection,fm.liveswitch.AudioFormat,fm.liveswitch.AudioFormatCollection>.receiveControlFrames";
                            }
                        });

                        rtpTransport.removeOnReceiveFrame(new IActionDelegate1<AudioFrame>() {
                            public void invoke(AudioFrame frame) {
                                audioStream.receiveFrame(frame);
                            }

                            public String getId() {
                                return "fm.liveswitch.MediaStream<fm.liveswitch.IAudioOutput,fm.liveswitch.IAudioOutputCollection,fm.liveswitch.IAudioInput,fm.liveswitch.IAudioInputCollection,fm.liveswitch.AudioFrame,fm.liveswitch.AudioBuffer,fm.liveswitch.AudioBufferCollection,fm.liveswitch.AudioFormat,fm.liveswitch.AudioFormatCollection>.receiveFrame";
                            }
                        });
                    }
                }

            } else if (transport instanceof SrtpVideoTransport || transport instanceof RtpVideoTransport) {
                // Mirrors the audio branch for SRTP and RTP video transports and the video stream
                // map.
                if (__streamForVideoTransport.containsKey(transport.getId())) {
                    Stream stream = (Stream) HashMapExtensions.getItem(__streamForVideoTransport).get(transport.getId());

                    HashMapExtensions.remove(__streamForVideoTransport, transport.getId());

                    final VideoStream videoStream = (VideoStream) stream;
                    RtpTransport<VideoFrame, VideoBuffer, VideoBufferCollection, VideoFormat, VideoFormatCollection> rtpTransport = videoStream.getRtpTransport();
                    if (rtpTransport != null) {
                        rtpTransport.removeOnReceiveControlFrames(new IActionDelegate1<MediaControlFrame[]>() {
                            public void invoke(MediaControlFrame[] frames) {
                                videoStream.receiveControlFrames(frames);
                            }

                            public String getId() {
                                return "fm.liveswitch.MediaStream<fm.liveswitch.IVideoOutput,fm.liveswitch.IVideoOutputCollection,fm.liveswitch.IVideoInput,fm.liveswitch.IVideoInputCollection,fm.liveswitch.VideoFrame,fm.liveswitch.VideoBuffer,fm.liveswitch.VideoBufferCollection,fm.liveswitch.VideoFormat,fm.liveswitch.VideoFormatCollection>.receiveControlFrames";
                            }
                        });

                        rtpTransport.removeOnReceiveFrame(new IActionDelegate1<VideoFrame>() {
                            public void invoke(VideoFrame frame) {
                                videoStream.receiveFrame(frame);
                            }

                            public String getId() {
                                return "fm.liveswitch.MediaStream<fm.liveswitch.IVideoOutput,fm.liveswitch.IVideoOutputCollection,fm.liveswitch.IVideoInput,fm.liveswitch.IVideoInputCollection,fm.liveswitch.VideoFrame,fm.liveswitch.VideoBuffer,fm.liveswitch.VideoBufferCollection,fm.liveswitch.VideoFormat,fm.liveswitch.VideoFormatCollection>.receiveFrame";
                            }
                        });
                    }
                }

            }
        } catch (Exception e) {
            String prefix = StringExtensions.format("No Dtls transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports.", new Object[0]);

            // Errors here are logged at error level and lead to a failure shutdown under the
            // transport's id, tagged with the SCTP transport type.
            Log.error(prefix, e);
            shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, e), TransportType.SctpTransport, transport.getId());

        }
    }

    private void processMediaTransportStateChange(IMediaTransport transport) {
        // Delegates directly, with no lock taken here.
        doProcessMediaTransportStateChange(transport);
    }

    // endregion

    // region Local candidates

    private void processNewLocalCandidate(IceGatherer gatherer, IceCandidate candidate) {

        // Set only under trickle ICE while Connecting or Connected; otherwise candidates go into
        // the cache.
        boolean raiseCandidate = false;
        ArrayList<Candidate> candidatesToBeRaised = new ArrayList<Candidate>();

        synchronized (_connectionLock) {

            // Candidates arriving in New or in any closing or failed state are dropped entirely:
            // not stored on streams, cached or raised.
            if (!Global.equals(getState(), ConnectionState.Closed) && !Global.equals(getState(), ConnectionState.Closing) && !Global.equals(getState(), ConnectionState.Failing) && !Global.equals(getState(), ConnectionState.Failed) && !Global.equals(getState(), ConnectionState.New)) {

                Holder<ArrayList<CoreTransport>> coreTransports = new Holder<ArrayList<CoreTransport>>(null);
                // One gathered candidate fans out to every core transport that shares this
                // gatherer.
                boolean tryGetValue = HashMapExtensions.tryGetValue(__coreTransportsForGatherer, gatherer.getId(), coreTransports);

                if (tryGetValue) {
                    for (fm.liveswitch.CoreTransport innerTransport : coreTransports.getValue()) {

                        fm.liveswitch.IceTransport iceTransport = innerTransport.getIceTransport();
                        Holder<ArrayList<Stream>> streams = new Holder<ArrayList<Stream>>(null);
                        // An ICE transport with no stream list, such as one already shut down,
                        // produces no candidates.
                        boolean hasStreams = HashMapExtensions.tryGetValue(__streamsForIceTransport, iceTransport.getId(), streams);

                        if (hasStreams) {
                            // Component id 1 for the RTP component and 2 otherwise; a gatherer
                            // shared by an RTP and an RTCP transport across two streams yields
                            // four candidates.
                            int componentId = Global.equals(innerTransport.getIceTransport().getComponent(), IceComponent.Rtp) ? 1 : 2;

                            for (fm.liveswitch.Stream stream : streams.getValue()) {

                                // Each stream gets its own candidate carrying that stream's index.
                                Candidate newCandidate = candidate.toCandidate(componentId, stream.getIndex());

                                // New candidates start marked as not dispatched.
                                newCandidate.setDispatched(false);
                                candidatesToBeRaised.add(newCandidate);
                                // The candidate is stored on the stream whether it is raised now
                                // or cached.
                                stream.addLocalCandidate(newCandidate);
                            }
                        }
                    }
                }
                // Only Connecting or Connected may raise candidates at once; other allowed states
                // always cache.
                if (Global.equals(getState(), ConnectionState.Connected) || Global.equals(getState(), ConnectionState.Connecting)) {

                    // If we're using Trickle ICE, raise candidates immediately. If not, batch them.
                    if (!super.getUseTrickleIce()) {

                        // Without trickle ICE candidates are batched in the cache rather than
                        // raised one by one.
                        ArrayListExtensions.addRange(__cachedLocalCandidates, candidatesToBeRaised);
                    } else {

                        raiseCandidate = true;
                    }

                } else {

                    // Candidates gathered before connecting are cached.
                    ArrayListExtensions.addRange(__cachedLocalCandidates, candidatesToBeRaised);
                }

            }

            // Raising happens while the connection lock is still held, in gathering order.
            if (raiseCandidate) {

                for (fm.liveswitch.Candidate candidateToBeRaised : candidatesToBeRaised) {
                    super.raiseLocalCandidate(candidateToBeRaised);
                }
            }
        }
    }

    // endregion

    // region Connection state events

    private void processOnNewDataChannel(DataChannel channel) {

        // Registration happens under the connection lock.
        synchronized (_connectionLock) {

            // Removing the handler before adding it means a repeated call for the same channel
            // leaves one handler in place.
            channel.removeOnStateChange(new IActionDelegate1<DataChannel>() {
                public void invoke(DataChannel channel) {
                    processReliableDataChannelStateChange(channel);
                }

                public String getId() {
                    return "fm.liveswitch.Connection.processReliableDataChannelStateChange";
                }
            });
            channel.addOnStateChange(new IActionDelegate1<DataChannel>() {
                public void invoke(DataChannel channel) {
                    processReliableDataChannelStateChange(channel);
                }

                public String getId() {
                    return "fm.liveswitch.Connection.processReliableDataChannelStateChange";
                }
            });

        }
    }

    private void processReliableDataChannelStateChange(DataChannel channel) {

        // A null channel counts as Failed; this handler takes no lock.
        DataChannelState channelState = (channel != null) ? channel.getState() : DataChannelState.Failed;

        // If we've connected, we're good!
        if (channelState == DataChannelState.Connected) {
            // A connected data channel counts as the top-level transport coming up.
            processTopTransportConnected();
        } else if (channelState == DataChannelState.Closing) {

            // The handler is detached as soon as the channel starts Closing, so later Closed or
            // Failed events from that channel are not seen here.
            channel.removeOnStateChange(new IActionDelegate1<DataChannel>() {
                public void invoke(DataChannel channel) {
                    processReliableDataChannelStateChange(channel);
                }

                public String getId() {
                    return "fm.liveswitch.Connection.processReliableDataChannelStateChange";
                }
            });
        } else if (channelState == DataChannelState.Closed) {

            // A channel that reaches Closed without passing through Closing is detached here.
            channel.removeOnStateChange(new IActionDelegate1<DataChannel>() {
                public void invoke(DataChannel channel) {
                    processReliableDataChannelStateChange(channel);
                }

                public String getId() {
                    return "fm.liveswitch.Connection.processReliableDataChannelStateChange";
                }
            });
        } else if (channelState == DataChannelState.Failed) {

            // A Failed channel is only detached; it does not shut the connection down from this
            // handler.
            channel.removeOnStateChange(new IActionDelegate1<DataChannel>() {
                public void invoke(DataChannel channel) {
                    processReliableDataChannelStateChange(channel);
                }

                public String getId() {
                    return "fm.liveswitch.Connection.processReliableDataChannelStateChange";
                }
            });

        }

    }

    // endregion

/*
 * Turns state changes of a connection's lower transports (SCTP, reliable data, SRTP listeners)
 * into connection-level transitions and teardown. Four id-keyed maps tie transports to their
 * streams. The "down" handlers remove entries from these maps and stop the stream cores, while an
 * unexpected closure or failure ends the connection through shutdownOnFailure.
 * processTopTransportConnected runs when a top transport reaches Connected or Started, and it
 * moves the connection from Connecting to Connected only once every enabled stream is ready. SDP
 * media descriptions are checked for RTCP multiplexing, and remote candidates are handed to the
 * base class.
 */

    /**
     * The transport state is read once before taking the lock, and every decision below uses that
     * snapshot along with the connection state read under the lock.
     */
    private void processReliableDataTransportStateChange(final ReliableTransport reliableTransport) {
        ReliableTransportState state = reliableTransport.getState();
        synchronized (_connectionLock) {
            // we could be about to shut down
            if (Global.equals(this.getState(), ConnectionState.Closed) ||
                Global.equals(this.getState(), ConnectionState.Failing) ||
                Global.equals(this.getState(), ConnectionState.Failed) ||
                // no need to process connecting state
                Global.equals(state, ReliableTransportState.New) ||
                Global.equals(state, ReliableTransportState.Opening) ||
                Global.equals(state, ReliableTransportState.Connected))
                return;

            // After the first filter, only a transport in Failed, Closing or Closed goes on; any
            // other state is ignored.
            if (!Global.equals(state, ReliableTransportState.Failed) &&
                !Global.equals(state, ReliableTransportState.Closing) &&
                !Global.equals(state, ReliableTransportState.Closed))
                return;

            // Closed was already filtered out above, so this branch runs while the connection is
            // Closing. That is the expected teardown: only the transport's final Closed state
            // triggers processReliableDataTransportDown, and Closing or Failed just return without
            // a shutdown.
            if (Global.equals(this.getState(), ConnectionState.Closing) ||
                Global.equals(this.getState(), ConnectionState.Closed)) {
                if (Global.equals(this.getState(), ConnectionState.Closing) ||
                    Global.equals(this.getState(), ConnectionState.Failing)) {
                    // we were expecting this event
                    if (Global.equals(state, ReliableTransportState.Closed)) {
                        this.processReliableDataTransportDown(reliableTransport);
                    }
                }
                else if (Global.equals(this.getState(), ConnectionState.Closed) ||
                         Global.equals(this.getState(), ConnectionState.Failed)) {
                    // we not expecting this event anymore. remove the handler.
                    Log.debug(StringExtensions.format("ReliableData transport reports being in {1} state, but Connection {0} is already closed.", super.getId(), state.toString()));
                    // Unregisters by building a fresh delegate that carries this handler's id
                    // string, the same string used wherever the handler is identified.
                    reliableTransport.removeOnStateChange(new IActionDelegate1<ReliableTransport>() {
						@Override
						public void invoke(ReliableTransport transport) {
							processReliableDataTransportStateChange(transport);
						}
						@Override
						public String getId() {
							return "fm.liveswitch.Connection.processReliableDataTransportStateChange";
						}
                    });
                }
                return;
            }

            Error error;
            // A Failed transport supplies its own error, which may be null and is passed on as
            // null. Closing or Closed while the connection is still up counts as an unexpected
            // loss and gets a new ConnectionTransportClosed error.
            if (Global.equals(state, ReliableTransportState.Failed)) {
                // log the error and fall through to aborting the connection
                error = reliableTransport.getError();
                if (error != null) {
                    Log.error(StringExtensions.format("{0}. Connection {1} will shut down.", error.getDescription(), super.getId()));
                }
                else {
                    Log.error(StringExtensions.format("Connection {0} will shut down.", super.getId()));
                }
            }
            else {
                error = new Error(ErrorCode.ConnectionTransportClosed, new Exception("Reliable Transport shut down unexpectedly. Connection will shut down."));
            }
            // Both paths end the connection, tagged with ReliableDataTransport and the transport's
            // id.
            this.shutdownOnFailure(error, TransportType.ReliableDataTransport, reliableTransport.getId());
        }
    }

    /**
     * Unregisters this listener's state handler before tearing down the stream it served.
     */
    private void processRtpListenerDown(SrtpListener srtpListener) {
        srtpListener.removeOnStateChange(new IActionDelegate1<SrtpListener>() {
			@Override
			public void invoke(SrtpListener listener) {
				processSrtpListenerStateChange(listener);
			}
			@Override
			public String getId() {
				return "fm.liveswitch.Connection.processSrtpListenerStateChange";
			}
        });

        // get the stream for this RTP listener.
        try {
            Stream stream = null;
            // The video map is checked before the audio map, and the entry is removed as it is
            // read. A second Stopped event for the same id therefore finds no stream and does
            // nothing.
            if (__streamForVideoTransport.containsKey(srtpListener.getId())) {
                stream = HashMapExtensions.getItem(__streamForVideoTransport).get(srtpListener.getId());
                HashMapExtensions.remove(__streamForVideoTransport, srtpListener.getId());
            }
            else if (__streamForAudioTransport.containsKey(srtpListener.getId())) {
                stream = HashMapExtensions.getItem(__streamForAudioTransport).get(srtpListener.getId());
                HashMapExtensions.remove(__streamForAudioTransport, srtpListener.getId());
            }
            // Null when the id is in neither map; the method then ends without stopping anything.
            if (stream != null) {
            
                // lookup the inner transports
                CoreTransport coreTransportRtp = stream.getCoreTransportRtp();
                CoreTransport coreTransportRtcp = stream.getCoreTransportRtcp();
                if (coreTransportRtp != null) {
                    // Remove the RTP transport from the Dtls dictionary.
                    DtlsTransport dtlsTransport = coreTransportRtp.getDtlsTransport();
                    if (dtlsTransport != null) {
                        // Only this stream leaves the DTLS transport's list; the key survives
                        // while other streams still share that transport.
                        this.removeFromDictionaryList(__streamsForDtlsTransport, dtlsTransport.getId(), stream);
                    }
                    
                    // stop the stream core.
                    this.stopStreamCore(coreTransportRtp);
    
                    // The RTCP core is stopped only inside the RTP branch, so it is left alone
                    // when the RTP core is null.
                    if (coreTransportRtcp != null) {
                        this.stopStreamCore(coreTransportRtcp);
                    }
                }
            }
        }
        catch (Exception ex) {
            // yikes. Couldn't remove from dictionaries, and couldn't get the relavent transports to stop. Just shutdown the connection now.
            Log.error(StringExtensions.format("No Dtls transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports."), ex);
            // Any exception from the lookups or from stopping a core ends the connection with
            // ConnectionInvalidArchitecture, tagged as SctpTransport with the listener's id.
            this.shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, ex), TransportType.SctpTransport, srtpListener.getId());
        }
    }

    /**
     * Runs when the connection is closing and its SCTP transport reports Failed, Closing or
     * Closed. It unregisters the handler, then unlinks and stops the data stream's core.
     */
    private void processSctpTransportDown(SctpTransport sctpTransport) {
        sctpTransport.removeOnStateChange(new IActionDelegate1<SctpTransport>() {
			@Override
			public void invoke(SctpTransport transport) {
				processSctpTransportStateChange(transport);
			}
			@Override
			public String getId() {
				return "fm.liveswitch.Connection.processSctpTransportStateChange";
			}
        });

        // get the dtls transport for this SCTP transport.
        try {
            // The map entry is removed right after it is read, so the same SCTP id is not torn
            // down twice through this map.
            DataStream dataStream = HashMapExtensions.getItem(__streamForSctpTransport).get(sctpTransport.getId());
            HashMapExtensions.remove(__streamForSctpTransport, sctpTransport.getId());

            // lookup the data stream and ask it to stop the inner transports. This should cascade down and stop everything else and raise the close events.
            CoreTransport coreTransportRtp = dataStream.getCoreTransportRtp();
            // The data stream leaves its DTLS transport's list before its core is stopped, the
            // same order as processRtpListenerDown. Any exception from these steps goes to the
            // catch below, which ends the connection.
            this.removeFromDictionaryList(__streamsForDtlsTransport, coreTransportRtp.getDtlsTransport().getId(), dataStream);
            this.stopStreamCore(coreTransportRtp);
        }
        catch (Exception ex) {
            // yikes. Couldn't remove from dictionaries, and couldn't get the relavent transports to stop. Just shutdown the connection now.
            Log.error(StringExtensions.format("No Dtls transport found for Reliable Data Transport while shutting down. Will attempt to close all remaining inner transports."), ex);
            this.shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, ex), TransportType.SctpTransport, sctpTransport.getId());
        }
    }

    /**
     * Handles every SCTP state event. Connected starts the reliable data transport. Failed,
     * Closing or Closed either ends the connection or, during the connection's own close, runs the
     * normal teardown.
     */
    private void processSctpTransportStateChange(final SctpTransport sctpTransport) {
        SctpTransportState state = sctpTransport.getState();
        synchronized (_connectionLock) {
            // we could be about to shut down
            if (Global.equals(this.getState(), ConnectionState.Closed) ||
                Global.equals(this.getState(), ConnectionState.Failing) ||
                Global.equals(this.getState(), ConnectionState.Failed) ||
                // wait until it's connecting or connected
                Global.equals(state, SctpTransportState.New) ||
                Global.equals(state, SctpTransportState.Connecting))
                return;

            // The argument is true exactly when the local DTLS role is Server. For example, role
            // Server calls start(true) and role Client calls start(false).
            if (Global.equals(state, SctpTransportState.Connected)) {
                try {
                    DataStream dataStream = HashMapExtensions.getItem(__streamForSctpTransport).get(sctpTransport.getId());
                    ReliableTransport reliableDataTransport = dataStream.getReliableDataTransport();
                    reliableDataTransport.start(Global.equals(dataStream.getLocalDtlsParameters().getRole(), DtlsRole.Server));
                }
                catch (Exception ex) {
                    Log.error(StringExtensions.format("Sctp Transport started but corresponding ReliableData transport cannot be found for the data stream on connection {0}.", super.getId()), ex);
                    // A missing stream or reliable transport cannot be recovered here, so the
                    // whole connection is failed.
                    this.shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, ex), TransportType.SctpTransport, sctpTransport.getId());
                }
                // Returns so that a Connected event never reaches the teardown checks below.
                return;
            }

            // Failing is ignored until the final Failed arrives; only Failed, Closing and Closed
            // continue.
            if (Global.equals(state, SctpTransportState.Failing) ||
                (!Global.equals(state, SctpTransportState.Failed) &&
                 !Global.equals(state, SctpTransportState.Closing) &&
                 !Global.equals(state, SctpTransportState.Closed)))
                return;

            // While the connection is not terminating, losing SCTP is unexpected and ends the
            // connection. A Failed transport's error description is logged with the connection id.
            if (!super.getIsInTerminatingOrTerminatedState()) {
                Error error;
                if (Global.equals(state, SctpTransportState.Failed)) {
                    error = sctpTransport.getError();
                    Log.error(StringExtensions.format("{0}. Connection {1} will shut down.", error.getDescription(), super.getId()));
                }
                else {
                    error = new Error(ErrorCode.ConnectionTransportClosed, new Exception("Sctp Transport shut down unexpectedly. Connection will shut down."));
                }
                this.shutdownOnFailure(error, TransportType.SctpTransport, sctpTransport.getId());
            }
            else if (Global.equals(this.getState(), ConnectionState.Closing) ||
                     Global.equals(this.getState(), ConnectionState.Failing)) {
                // we were expecting this event
                this.processSctpTransportDown(sctpTransport);
            }
            else if (Global.equals(this.getState(), ConnectionState.Closed) ||
                     Global.equals(this.getState(), ConnectionState.Failed)) {
                // we not expecting this event anymore. remove the handler.
                Log.debug(StringExtensions.format("Sctp transport reports being in {1} state, but Connection {0} is already closed.", super.getId(), state.toString()));
                // Unregisters by building a fresh delegate with this handler's id string.
                sctpTransport.removeOnStateChange(new IActionDelegate1<SctpTransport>() {
					@Override
					public void invoke(SctpTransport transport) {
						processSctpTransportStateChange(transport);
					}
					@Override
					public String getId() {
						return "fm.liveswitch.Connection.processSctpTransportStateChange";
					}
                });
            }
        }
    }

    /**
     * Acts only on Connected, by asking whether all streams are now ready; failure and closing are
     * left to processSctpTransportStateChange.
     */
    private void processSctpTransportStateTransitionsAsTopTransport(SctpTransport sctpTransport) {
        // state transitions will handled by the SCTP handlers. Just handle connected case here.
        if (Global.equals(sctpTransport.getState(), SctpTransportState.Connected)) {
            // check all the dependencies
            this.processTopTransportConnected();
        }
    }

    /**
     * Returns null when the media description is acceptable, otherwise an Error; sdpMediaIndex
     * ties each remote candidate to its m-line.
     */
    @Override
    protected Error processSdpMediaDescription(Stream stream, MediaDescription sdpMediaDescription, int sdpMediaIndex, boolean local, boolean offer) {
        Error error = null;

        // Read once and used by both the local and the remote checks below.
        boolean supportsRtcpMultiplexing = sdpMediaDescription.getSupportsRtcpMultiplexing();
        if (!local) {
            // handle candidates
            Attribute[] attributes = sdpMediaDescription.getCandidateAttributes();
            if (attributes != null) {
                // Each candidate attribute is cast to CandidateAttribute and wrapped in a
                // Candidate tagged with this media index before the base class receives it.
                for (Attribute attribute : attributes) {
                    CandidateAttribute candidate = (CandidateAttribute)attribute;
                    Candidate connectionCandidate = new Candidate();
                    connectionCandidate.setSdpMediaIndex(sdpMediaIndex);
                    connectionCandidate.setSdpCandidateAttribute(candidate);
                    super.addRemoteCandidate(connectionCandidate);
                }
            }
        }

        // A local description must always advertise RTCP multiplexing, whatever the multiplex
        // policy and stream type.
        if (local) {
            if (!supportsRtcpMultiplexing) {
                error = new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception("Local Sdp media description must include Rtcp Multiplexing attribute."));
            }
        }
        else {
            // Remote checks skip Application streams. For example, a remote audio m-line without
            // rtcp-mux under Required yields an error, while the same line with rtcp-mux under
            // Negotiated disables the secondary component at that index. Without rtcp-mux under
            // Negotiated, nothing changes.
            if (!Global.equals(stream.getType(), StreamType.Application) && !supportsRtcpMultiplexing && Global.equals(this.getMultiplexPolicy(), MultiplexPolicy.Required)) {
                error = new Error(ErrorCode.ConnectionInvalidArchitecture, new Exception("Local policy requires Rtcp component multiplexing, but peer does not support it."));
            }
            else if (!Global.equals(stream.getType(), StreamType.Application) && supportsRtcpMultiplexing && Global.equals(this.getMultiplexPolicy(), MultiplexPolicy.Negotiated)) {
                this.disableSecondaryComponent(stream, sdpMediaIndex);
            }
        }

        // A null result means the description passed every check.
        return error;
    }

    private void processSrtpListenerStateChange(final SrtpListener srtpListener) {
        // A null listener is mapped to Failed so that state is never dereferenced; the lock block
        // then returns at once for it.
        MediaTransportState state = (srtpListener == null) ? MediaTransportState.Failed : srtpListener.getState();
        // The lock is held only for the connection-state check. processTopTransportConnected takes
        // it again itself, while processRtpListenerDown runs without it except inside
        // removeFromDictionaryList.
        synchronized (_connectionLock) {
            // we could be about to shut down
            if (Global.equals(this.getState(), ConnectionState.Closed) ||
                Global.equals(this.getState(), ConnectionState.Failing) ||
                Global.equals(this.getState(), ConnectionState.Failed) ||
                srtpListener == null)
                return;
        }

        // Transitional states are ignored; only Started and Stopped lead to action.
        if (state == MediaTransportState.New || state == MediaTransportState.Starting || state == MediaTransportState.Stopping)
            return;

        if (state == MediaTransportState.Started) {
            this.processTopTransportConnected();
        }
        else if (state == MediaTransportState.Stopped) {
            this.processRtpListenerDown(srtpListener);
        }
    }

    @Override
    void processStateChange() {
        if (Global.equals(this.getState(), ConnectionState.Initializing)) {
            // The scheduler is started before the timeout item is added to it.
            __scheduler.start();

            // create a timeout to track if the connection is hanging during connection establishment.
            ScheduledItem timeoutScheduledItem = new ScheduledItem(new IActionDelegate1<ScheduledItem>() {
				@Override
				public void invoke(ScheduledItem item) {
					establishConnectionTimeout(item);
				}
				@Override
				public String getId() {
					return "fm.liveswitch.Connection.establishConnectionTimeout";
				}
            }, super.getTimeout(), ScheduledItem.getUnset(), ScheduledItem.getUnset(), 1);
            __scheduler.add(timeoutScheduledItem);
        }
        else if (Global.equals(this.getState(), ConnectionState.Connected) ||
                 Global.equals(this.getState(), ConnectionState.Closing) ||
                 Global.equals(this.getState(), ConnectionState.Failing)) {
            // kick off the adaptation policy handlers
            for (Stream stream : this.getStreams()) {
                this.processBandwidthAdaptationPolicyStateChanged(stream);
            }
        }
        else if (Global.equals(this.getState(), ConnectionState.Closed) ||
                 Global.equals(this.getState(), ConnectionState.Failed)) {
            // remove the adaptation policy handlers
            for (Stream stream : this.getStreams()) {
                if (Global.equals(stream.getType(), StreamType.Audio)) {
                    AudioStream audioStream = (AudioStream)stream;
                    audioStream.removeOnBandwidthAdaptationPolicyStateChange(new IActionDelegate1<Stream>() {
						@Override
						public void invoke(Stream changedStream) {
							processBandwidthAdaptationPolicyStateChanged(changedStream);
						}
						@Override
						public String getId() {
							return "fm.liveswitch.Connection.processBandwidthAdaptationPolicyStateChanged";
						}
                    });
                }
                else if (Global.equals(stream.getType(), StreamType.Video)) {
                    VideoStream videoStream = (VideoStream)stream;
                    videoStream.removeOnBandwidthAdaptationPolicyStateChange(new IActionDelegate1<Stream>() {
						@Override
						public void invoke(Stream changedStream) {
							processBandwidthAdaptationPolicyStateChanged(changedStream);
						}
						@Override
						public String getId() {
							return "fm.liveswitch.Connection.processBandwidthAdaptationPolicyStateChanged";
						}
                    });
                }
            }
        }
    }

    /**
     * Returns false at the first enabled stream that is not ready, without changing state. Returns
     * true only after every stream passes, and then promotes Connecting to Connected.
     */
    private boolean processTopTransportConnected() {
        synchronized (_connectionLock) {
            // check all streams
            for (Stream stream : this.getStreams()) {
                // Disabled or Inactive streams are skipped in all three branches. For example, one
                // inactive video stream plus an audio stream whose listener is Started is enough
                // to connect.
                if (Global.equals(stream.getType(), StreamType.Application)) {
                    // skip disabled streams
                    if (stream.getDisabled() ||
                        Global.equals(stream.getDirection(), StreamDirection.Inactive))
                        continue;

                    DataStream dataStream = (DataStream)stream;

                    DataChannel[] channels = dataStream.getChannels();
                    // With channels present, every channel must be Connected and the SCTP state is
                    // not consulted. With no channels, the SCTP transport must exist and be
                    // Connected.
                    if (channels != null && ArrayExtensions.getLength(channels) != 0) {
                        // all data channels can be opened independent of the sctp transport
                        // ensure all channels are connected
                        for (DataChannel channel : dataStream.getChannels()) {
                            if (!Global.equals(channel.getState(), DataChannelState.Connected))
                                return false;
                        }
                    }
                    else {
                        SctpTransport sctpTransport = dataStream.getSctpTransport();
                        if (sctpTransport == null ||
                            !Global.equals(sctpTransport.getState(), SctpTransportState.Connected))
                            return false;
                    }
                }
                else if (Global.equals(stream.getType(), StreamType.Audio)) {
                    // skip disabled streams
                    if (stream.getDisabled() ||
                        Global.equals(stream.getDirection(), StreamDirection.Inactive))
                        continue;

                    AudioStream audioStream = (AudioStream)stream;
                    // Audio readiness walks RTP transport to SRTP transport to listener; any null
                    // link, or a listener not Started, means not ready.
                    RtpTransport<AudioFrame,AudioBuffer,AudioBufferCollection,AudioFormat,AudioFormatCollection> rtpTransport = audioStream.getRtpTransport();
                    if (rtpTransport == null)
                        return false;

                    SrtpTransport<AudioFrame,AudioBuffer,AudioBufferCollection,AudioFormat,AudioFormatCollection> srtpTransport = rtpTransport.getSrtpTransport();
                    if (srtpTransport == null)
                        return false;
                            
                    SrtpListener srtpListener = srtpTransport.getListener();
                    if (srtpListener == null)
                        return false;
                    if (!Global.equals(srtpListener.getState(), MediaTransportState.Started))
                        return false;
                }
                else if (Global.equals(stream.getType(), StreamType.Video)) {
                    // skip disabled streams
                    if (stream.getDisabled() ||
                        Global.equals(stream.getDirection(), StreamDirection.Inactive))
                        continue;

                    VideoStream videoStream = (VideoStream)stream;
                    // Same chain as audio, with the video-typed transports.
                    RtpTransport<VideoFrame,VideoBuffer,VideoBufferCollection,VideoFormat,VideoFormatCollection> rtpTransport = videoStream.getRtpTransport();
                    if (rtpTransport == null)
                        return false;

                    SrtpTransport<VideoFrame,VideoBuffer,VideoBufferCollection,VideoFormat,VideoFormatCollection> srtpTransport = rtpTransport.getSrtpTransport();
                    if (srtpTransport == null)
                        return false;
                            
                    SrtpListener srtpListener = srtpTransport.getListener();
                    if (srtpListener == null)
                        return false;
                    if (!Global.equals(srtpListener.getState(), MediaTransportState.Started))
                        return false;
                }
            }

            // Only Connecting moves to Connected; in any other state the method still returns true
            // but leaves the state as it is.
            if (Global.equals(this.getState(), ConnectionState.Connecting)) {
                this.setState(ConnectionState.Connected);
            }

            return true;
        }
    }

    /**
     * Removes one value from the list under key and drops the key when the list becomes empty or
     * holds null. For example, "d1" mapped to [a, b]: removing a leaves [b], and then removing b
     * removes "d1". A missing key is a no-op.
     */
    private <T> void removeFromDictionaryList(HashMap<String, ArrayList<T>> dictionary, String key, T value) {
        synchronized (_connectionLock) {
            Holder<ArrayList<T>> itemHolder = new Holder<ArrayList<T>>(null);
            boolean contains = HashMapExtensions.tryGetValue(dictionary, key, itemHolder);
            ArrayList<T> item = itemHolder.getValue();
    
            if (contains) {
                if (item != null) {
                    item.remove(value);
                }
    
                if (item == null || ArrayListExtensions.getCount(item) == 0) {
                    HashMapExtensions.remove(dictionary, key);
                }
            }
        }
    }

    /**
     * Restores the saved snapshot; the current local description is overwritten, not kept.
     */
    private void rollbackLocalDescription() {
        __localDescription = __oldLocalDescription;
    }

    /**
     * Private, so the bundle policy changes only from within this class.
     */
    private void setBundlePolicy(BundlePolicy value) {
        _bundlePolicy = value;
    }

    public void setCreateDatagramSocket(IFunction1<DatagramSocketCreateArgs, DatagramSocket> value) {
        _createDatagramSocket = value;
    }

    public void setCreateStreamSocket(IFunction1<StreamSocketCreateArgs, StreamSocket> value) {
        _createStreamSocket = value;
    }

    /**
     * A null certificate clears the default to a null array, not a one-element array holding null.
     */
    public static void setDefaultLocalDtlsCertificate(DtlsCertificate value) {
        if (value == null) {
            Connection.setDefaultLocalDtlsCertificates(null);
        }
        else {
            Connection.setDefaultLocalDtlsCertificates(new DtlsCertificate[] { value });
        }
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array's elements are
     * seen through this field.
     */
    public static void setDefaultLocalDtlsCertificates(DtlsCertificate[] value) {
        _defaultLocalDtlsCertificates = value;
    }

/*
 * Connection keeps the local and remote session descriptions, the DTLS and ICE settings, and the
 * connection's gathering, ICE and overall states. setDescription always records a local
 * description. It drops a remote description if its session id changed or its version is not
 * newer. Once both sides are present, it starts connecting to the peer. setGatheringState settles
 * a pending offer or answer promise when gathering completes, fails or shuts down. setState stops
 * the scheduler before finalising a Closed or Failed state. shutdownOnFailure records the first
 * error, moves to Failing and tears every stream down through simpleNonGracefulShutdown, which
 * then schedules a check that the gatherers are down.
 */

	/**
	 * Local descriptions skip every check. Remote ones go through the id and version checks below.
	 * Any accepted update, including a renegotiation on either side, runs the connect step again
	 * once both descriptions exist.
	 */
	private void setDescription(SessionDescription description, boolean local) {
		boolean descriptionUpdated = true;
		if (local) {
			// The previous local description is saved before it is overwritten, so both are held
			// after each local update.
			__oldLocalDescription = __localDescription;
			__localDescription = description;
		}
		else {
			// get the session id of the current remote description. If null, default to -1.
			long remoteId = __remoteDescription == null ? -1 : __remoteDescription.getSessionId();
			// get the session id of the new remote description. If it has no SDP message, default to -1.
			long newId = description.getSdpMessage() == null ? -1 : description.getSessionId();

			// get the session version of the new remote description. If it has no SDP message, default to -1.
			long newVersion = description.getSdpMessage() == null ? -1 : description.getSessionVersion();
			// get the session version of the current remote description. If null, default to -1.
			long currentVersion = __remoteDescription == null ? -1 : __remoteDescription.getSessionVersion();

			// A remoteId of -1 means no remote description is set yet, so the first remote is
			// accepted whatever its id. Example: current id 100 and new id 101 logs an error and
			// keeps the old description. A new description without an SDP message gets newId -1,
			// so it also fails here whenever a remote already exists.
			if (remoteId != -1 && remoteId != newId) {
				Log.error("Sdp session Id changed in remote descriotion. Cannot renegotiate.");
				descriptionUpdated = false;
			}
			else if (newVersion > currentVersion) {
				__remoteDescription = description;
			}
			else {
				Log.debug(StringExtensions.format("Received SDP message with Id {0} and version {1}, but existing remote description has version {2}. Discarding stale received description.", LongExtensions.toString(newId), LongExtensions.toString(newVersion), LongExtensions.toString(currentVersion)));
				descriptionUpdated = false;
			}
		}

		// Connecting needs both sides. The local side is read from the field, the remote side
		// through getRemoteDescription.
		if (descriptionUpdated) {
			if (__localDescription != null) {
				if (getRemoteDescription() != null) {
					// Header extensions are updated before beginConnectingToPeer on every accepted
					// update where both descriptions are present.
					updateRtpHeaderExtensions();

					beginConnectingToPeer();
				}
			}
		}
	}

	/**
	 * Sets the DTLS cipher suites that this connection will allow for both client and server mode connections.
	 * @param value An array of cipher suites.
	 */
	public void setDtlsCipherSuites(DtlsCipherSuite[] value) {
		// Stored as given, with no check of the array's contents.
		__cipherSuites = value;
	}

	/**
	 * Sets the DTLS client version.
	 * @param value The client version. The default is Dtls10.
	 */
	public void setDtlsClientVersion(DtlsProtocolVersion value) {
		__dtlsClientVersion = value;
	}

	/**
	 * Sets the maximum DTLS version that the server will allow.
	 * @param value The maximum version. The default is Dtls12.
	 */
	public void setDtlsServerMaxVersion(DtlsProtocolVersion value) {
		__dtlsServerMaxVersion = value;
	}

	/**
	 * Sets the minimum DTLS version that the server will allow.
	 * @param value The minimum version. The default is Dtls10.
	 */
	public void setDtlsServerMinVersion(DtlsProtocolVersion value) {
		__dtlsServerMinVersion = value;
	}

	@Override
	protected void setGatheringState(IceGatheringState value) {

		// The old value is read first, so the promise handling after the lock runs only when the
		// state really changed.
		IceGatheringState oldGatheringState = __gatheringState;
		// The state is stored and the change event raised under _connectionLock. Settling promises
		// happens after the lock is released.
		synchronized(_connectionLock) {
			if (!Global.equals(__gatheringState, value)) {
				__gatheringState = value;
				super.raiseGatheringStateChange(this);
			}
		}
		if (!Global.equals(oldGatheringState, value)) {
			// On Complete, a pending request is fulfilled through createOfferAnswer, with true for
			// an offer and false for an answer. If neither flag is set, the promise is cleared
			// without being resolved or rejected.
			if (Global.equals(value, IceGatheringState.Complete)) {
				// Create offer or answer here if valid
				Promise<SessionDescription> requestPromise = __promiseToBeResolved;
				if (requestPromise != null) {
					if (__createOffer) {
						createOfferAnswer(requestPromise, true);
					}
					else if (__createAnswer) {
						createOfferAnswer(requestPromise, false);
					}
					// Clearing the field stops a later transition from settling the same promise a
					// second time.
					__promiseToBeResolved = null;
				}
			}
			else if (Global.equals(value, IceGatheringState.Failed)) {
				Promise<SessionDescription> promise = __promiseToBeResolved;
				if (promise != null) {
					promise.reject(new Exception("Gathering failed."));
				}
				__promiseToBeResolved = null;
			}
			else if (Global.equals(value, IceGatheringState.Closing) || Global.equals(value, IceGatheringState.Closed)) {
				// gathering is shutting down, reject any pending promise with an error.
				Promise<SessionDescription> promise = __promiseToBeResolved;
				if (promise != null) {
					promise.reject(new Exception("Gathering could not be completed because gathering on this connection was shutdown."));
				}

				__promiseToBeResolved = null;
			}

			// Both flags reset on every real change of gathering state, so a request only applies
			// to the gathering run it was made during.
			__createOffer = false;
			__createAnswer = false;
		}
	}

	/**
	 * Sets the address types to use for ICE gathering.
	 * @param value The address types.
	 */
	public void setIceAddressTypes(AddressType[] value) {
		_iceAddressTypes = value;
	}

	@Override
	protected void setIceConnectionState(IceConnectionState value) {

		// The event is raised only on a real change. Setting the same value again does nothing.
		if (!Global.equals(value, __iceConnectionState)) {
			__iceConnectionState = value;
			super.raiseIceConnectionStateChange(this);
		}
	}

	/**
	 * Sets the ICE policy.
	 * @param value The ICE policy.
	 */
	public void setIcePolicy(IcePolicy value) {
		__icePolicy = value;
	}

	/**
	 * Sets the port range to use when creating the local ICE candidates.
	 * @param value The ICE port range.
	 */
	public void setIcePortRange(IcePortRange value) {
		_icePortRange = value;
	}

	private void setIceRole(IceRole value) {
		_iceRole = value;
	}

	/**
	 * Sets the keep-alive interval in milliseconds.
	 * @param value The interval in milliseconds.
	 */
	public void setKeepAliveInterval(int value) {
		__keepAliveInterval = value;
	}

	/**
	 * Sets a single local DTLS certificate. Passing null clears the local certificates.
	 * @param value The local DTLS certificate.
	 */
	public void setLocalDtlsCertificate(DtlsCertificate value) {
		// Null clears all certificates. A single certificate is wrapped in a one-element array, so
		// both paths go through the locked setter.
		if (value == null) {
			setLocalDtlsCertificates(null);
		}
		else {
			setLocalDtlsCertificates(new DtlsCertificate[] { value });
		}
	}

	/**
	 * Sets one or more local DTLS certificates.
	 * @param value One or more local DTLS certificates.
	 */
	public void setLocalDtlsCertificates(DtlsCertificate[] value) { synchronized(__dtlsCertificatesLock) {

		// The array reference is stored under __dtlsCertificatesLock, with no copy.
		__localDtlsCertificates = value;
	} }

	/**
	 * Sets the multiplex policy.
	 * @param value The multiplex policy.
	 */
	public void setMultiplexPolicy(MultiplexPolicy value) {
		_multiplexPolicy = value;
	}

	/**
	 * Sets a single private/local IP address. Passing null clears the private IP addresses.
	 * @param value A private/local IP address.
	 */
	public void setPrivateIPAddress(String value) {
		// Null clears the list. Otherwise the address becomes a one-element array, replacing any
		// earlier list.
		if (value == null) {
			setPrivateIPAddresses(null);
		}
		else {
			setPrivateIPAddresses(new String[] { value });
		}
	}

	/**
	 * Sets the private/local IP addresses.
	 * @param value The private/local IP addresses.
	 */
	public void setPrivateIPAddresses(String[] value) {
		_privateIPAddresses = value;
	}

	/**
	 * Sets a single public IP address. Passing null clears the public IP addresses.
	 * @param value A public IP address.
	 */
	public void setPublicIPAddress(String value) {
		// Same pattern as setPrivateIPAddress: null clears, anything else replaces the list with
		// one entry.
		if (value == null) {
			setPublicIPAddresses(null);
		}
		else {
			setPublicIPAddresses(new String[] { value });
		}
	}

	/**
	 * Sets the public IP addresses.
	 * @param value The public IP addresses.
	 */
	public void setPublicIPAddresses(String[] value) {
		_publicIPAddresses = value;
	}

	@Override
	protected void setState(ConnectionState value) {
		Scheduler scheduler = __scheduler;
			if ((Global.equals(value, ConnectionState.Closed) || Global.equals(value, ConnectionState.Failed)) && scheduler != null) {
				IAction1<Object> success = new IAction1<Object>() {
					public void invoke(Object state) {
						finalise(value);
					}
				};

				IAction1<Exception> failure = new IAction1<Exception>() {
					public void invoke(Exception ex) {
						finalise(value);
					}
				};
				// finalise is called from both the success and failure callbacks, so the terminal
				// state is reached even if stopping the scheduler fails.
				scheduler.stop().then(success).fail(failure);
			}
			else {
				// __logRTT is scheduled on Connected and unscheduled on Failing or Closing, so RTT
				// logging runs only while connected.
				if (Global.equals(value, ConnectionState.Connected)) {
					scheduler.add(__logRTT);
				}
				else if (Global.equals(value, ConnectionState.Failing) || Global.equals(value, ConnectionState.Closing)) {
					scheduler.remove(__logRTT);
				}

				// The base class gets the new state after the scheduler has been adjusted.
				super.setState(value);
			}
	}

	/**
	 * Sets the STUN binding request limit.
	 * @param value The limit.
	 */
	public void setStunBindingRequestLimit(int value) {
		_stunBindingRequestLimit = value;
	}

	/**
	 * Sets the STUN request timeout.
	 * @param value The timeout.
	 */
	public void setStunRequestTimeout(int value) {
		_stunRequestTimeout = value;
	}

	/**
	 * Sets the TCP connect timeout.
	 * @param value The timeout.
	 */
	public void setTcpConnectTimeout(int value) {
		_tcpConnectTimeout = value;
	}

	/**
	 * Sets the TURN allocate request limit.
	 * @param value The limit.
	 */
	public void setTurnAllocateRequestLimit(int value) {
		_turnAllocateRequestLimit = value;
	}

	/**
	 * Only the first failure takes effect. Once the connection is terminating or terminated, later
	 * errors from other transports are ignored. The error is stored before the state moves to
	 * Failing.
	 */
	private void shutdownOnFailure(Error error, TransportType fromTransport, String failDetail) {
		synchronized (_connectionLock) {
			if (!super.getIsInTerminatingOrTerminatedState()) {
				super.setError(error);
				setState(ConnectionState.Failing);
				Log.error(StringExtensions.format("Error encountered: {0} Causing transport: {1}. Connection will shut down.", error.getDescription(), fromTransport.toString()));
				// Teardown runs while _connectionLock is still held.
				simpleNonGracefulShutdown();
			}


		}
	}

	/**
	 * Works through each stream in turn. Application streams stop their reliable data and SCTP
	 * transports. Audio and video streams are disabled and destroyed, then their RTP transport,
	 * SRTP transport and SRTP listener are stopped. Last, each stream's RTP and RTCP core
	 * transports have their DTLS, ICE and gatherer layers stopped.
	 */
	private void simpleNonGracefulShutdown() {
		// stop stream level transports and listeners
		Stream[] streams = getStreams();
		for (Stream stream : streams) {
			if (Global.equals(stream.getType(), StreamType.Application)) {
				DataStream appStream = (DataStream) stream;
				ReliableTransport dataTransport = appStream.getReliableDataTransport();
				if (dataTransport != null) {
					// Each handler is removed before its transport is stopped, so state changes
					// caused by the stop no longer reach this connection's handlers. The new
					// delegate's getId string names the handler it stands for.
					dataTransport.removeOnStateChange(new IActionDelegate1<ReliableTransport>() {
						public void invoke(ReliableTransport arg) {
							processReliableDataTransportStateChange(arg);
						}

						public String getId()
						{
							return "fm.liveswitch.Connection.processReliableDataTransportStateChange";
						}
					});
					dataTransport.stop();
				}

				SctpTransport sctpTransport = appStream.getSctpTransport();
				if (sctpTransport != null) {
					sctpTransport.removeOnStateChange(new IActionDelegate1<SctpTransport>() {
						public void invoke(SctpTransport arg) {
							processSctpTransportStateChange(arg);
						}

						public String getId()
						{
							return "fm.liveswitch.Connection.processSctpTransportStateChange";
						}
					});
					sctpTransport.stop();
				}
			}
			else if (Global.equals(stream.getType(), StreamType.Audio)) {
				AudioStream audioStream = (AudioStream)stream;
				// The stream is disabled before it is destroyed and before its transports are
				// stopped.
				audioStream.setDisabled(true);
				audioStream.destroy();

				RtpTransport<AudioFrame, AudioBuffer, AudioBufferCollection, AudioFormat, AudioFormatCollection> rtpTransport = audioStream.getRtpTransport();
				if (rtpTransport != null) {
					rtpTransport.removeOnStateChange(new IActionDelegate1<IMediaTransport>() {
						public void invoke(IMediaTransport arg) {
							processMediaTransportStateChange(arg);
						}

						public String getId()
						{
							return "fm.liveswitch.Connection.processMediaTransportStateChange";
						}
					});
					rtpTransport.stop();

					// The SRTP transport and its listener are reached through the RTP transport,
					// so they are stopped only when an RTP transport exists.
					SrtpTransport<AudioFrame, AudioBuffer, AudioBufferCollection, AudioFormat, AudioFormatCollection> srtpTransport = rtpTransport.getSrtpTransport();
					if (srtpTransport != null) {
						srtpTransport.removeOnStateChange(new IActionDelegate1<IMediaTransport>() {
							public void invoke(IMediaTransport arg) {
								processMediaTransportStateChange(arg);
							}

							public String getId()
							{
								return "fm.liveswitch.Connection.processMediaTransportStateChange";
							}
						});
						srtpTransport.stop();

						SrtpListener listener = srtpTransport.getListener();
						if (listener != null) {
							listener.removeOnStateChange(new IActionDelegate1<SrtpListener>() {
								public void invoke(SrtpListener arg) {
									processSrtpListenerStateChange(arg);
								}

								public String getId()
								{
									return "fm.liveswitch.Connection.processSrtpListenerStateChange";
								}
							});
							listener.stop();
						}
					}
				}
			}
			else if (Global.equals(stream.getType(), StreamType.Video)) {
				VideoStream videoStream = (VideoStream)stream;
				// Same order as the audio branch, using the video RTP types.
				videoStream.setDisabled(true);
				videoStream.destroy();

				RtpTransport<VideoFrame, VideoBuffer, VideoBufferCollection, VideoFormat, VideoFormatCollection> rtpTransport = videoStream.getRtpTransport();
				if (rtpTransport != null) {
					rtpTransport.removeOnStateChange(new IActionDelegate1<IMediaTransport>() {
						public void invoke(IMediaTransport arg) {
							processMediaTransportStateChange(arg);
						}

						public String getId()
						{
							return "fm.liveswitch.Connection.processMediaTransportStateChange";
						}
					});
					rtpTransport.stop();

					SrtpTransport<VideoFrame, VideoBuffer, VideoBufferCollection, VideoFormat, VideoFormatCollection> srtpTransport = rtpTransport.getSrtpTransport();
					if (srtpTransport != null) {
						srtpTransport.removeOnStateChange(new IActionDelegate1<IMediaTransport>() {
							public void invoke(IMediaTransport arg) {
								processMediaTransportStateChange(arg);
							}

							public String getId()
							{
								return "fm.liveswitch.Connection.processMediaTransportStateChange";
							}
						});
						srtpTransport.stop();

						SrtpListener listener = srtpTransport.getListener();
						if (listener != null) {
							listener.removeOnStateChange(new IActionDelegate1<SrtpListener>() {
								public void invoke(SrtpListener arg) {
									processSrtpListenerStateChange(arg);
								}

								public String getId()
								{
									return "fm.liveswitch.Connection.processSrtpListenerStateChange";
								}
							});
							listener.stop();
						}
					}
				}
			}

			// shutdown all transports and listeners
			CoreTransport rtpCoreTransport = stream.getCoreTransportRtp();
			CoreTransport rtcpCoreTransport = stream.getCoreTransportRtcp();
			if (rtpCoreTransport != null) {
				// first the rtp then the rtcp
				CoreTransport[] iceTransports = rtcpCoreTransport == null ? new CoreTransport[] { rtpCoreTransport } : new CoreTransport[] { rtpCoreTransport, rtcpCoreTransport };
				for (CoreTransport iceTransport : iceTransports) {
					// Within each core transport, DTLS is stopped first, then the ICE transport,
					// then the gatherer.
					DtlsTransport dtlsTransport = iceTransport.getDtlsTransport();
					if (dtlsTransport != null) {
						dtlsTransport.removeOnStateChange(new IActionDelegate1<DtlsTransport>() {
							public void invoke(DtlsTransport arg) {
								processDtlsTransportStateChange(arg);
							}

							public String getId()
							{
								return "fm.liveswitch.Connection.processDtlsTransportStateChange";
							}
						});
						dtlsTransport.stop();
					}

					IceTransport iceTransportItem = iceTransport.getIceTransport();
					if (iceTransportItem != null) {
						iceTransportItem.removeOnStateChange(new IActionDelegate1<IceTransport>() {
							public void invoke(IceTransport arg) {
								processIceTransportStateChange(arg);
							}

							public String getId()
							{
								return "fm.liveswitch.Connection.processIceTransportStateChange";
							}
						});
						// Both the state handler and the active candidate pair handler are removed
						// before the ICE transport stops.
						iceTransportItem.removeOnActiveCandidatePairChange(new IActionDelegate2<IceTransport, IceCandidatePair>() {
							public void invoke(IceTransport source, IceCandidatePair arg) {
								processActiveCandidatePairChange(source, arg);
							}

							public String getId()
							{
								return "fm.liveswitch.Connection.processActiveCandidatePairChange";
							}
						});

						iceTransportItem.stop();
					}

					IceGatherer iceGatherer = iceTransport.getGatherer();
					if (iceGatherer != null) {
						// The local candidate handler is removed so candidates produced while
						// stopping are not processed.
						iceGatherer.removeOnLocalCandidate(new IActionDelegate2<IceGatherer, IceCandidate>() {
							public void invoke(IceGatherer source, IceCandidate arg) {
								processNewLocalCandidate(source, arg);
							}

							public String getId()
							{
								return "fm.liveswitch.Connection.processNewLocalCandidate";
							}
						});
						iceGatherer.stop();
					}
				}
			}


			// Give gatherers and sockets 5 seconds to terminate, then verify that they are down.
			__verifyGatherersDownScheduledItem = new ScheduledItem(new IActionDelegate1<ScheduledItem>() {
				public void invoke(ScheduledItem arg) {
					verifyGatherersDown(arg);
				}

				public String getId()
				{
					return "fm.liveswitch.Connection.verifyGatherersDown";
				}
			}, 5000, ScheduledItem.getUnset(), ScheduledItem.getUnset(), 1);

			// Uses the __scheduler field directly, not the local copy that setState reads.
			__scheduler.add(__verifyGatherersDownScheduledItem);
		}
	}

/*
 * Connects a connection's streams to their ICE, DTLS and SRTP transports and keeps the
 * connection-wide states in step with those transports. On start-up, startStreamCore checks that a
 * core transport's gatherer, ICE transport and stream mapping are ready and then starts ICE.
 * startRtpTransport routes received frames back into an audio or video stream and starts that
 * stream's SRTP and RTP layers with the given keys. The update methods combine the states of every
 * gatherer and ICE transport into one gathering state and one ICE state for the connection. On
 * shutdown, stopStreamCore and verifyGatherersDown finish Closing as Closed, or Failing as Failed,
 * only once every gatherer is down.
 */

    /**
     * Sets up and starts the media path of one audio or video stream; any other stream type, such
     * as data, falls through both branches and nothing is wired or started.
     */
    private void startRtpTransport(Stream stream, int cipherSuite, DataBuffer localMasterKey, DataBuffer localMasterSalt, DataBuffer remoteMasterKey, DataBuffer remoteMasterSalt) {
       // Both directions use the same cipher suite, but the local and remote master key and salt
       // pairs stay separate, one for each direction.
       SrtpProtectionParameters localSrtpProtectionParameters = new SrtpProtectionParameters(cipherSuite, localMasterKey, localMasterSalt);
       SrtpProtectionParameters remoteSrtpProtectionParameters = new SrtpProtectionParameters(cipherSuite, remoteMasterKey, remoteMasterSalt);

       if (Global.equals(stream.getType(), StreamType.Video)) {
           final VideoStream videoStream = (VideoStream) stream;

           // Received frames and control frames go straight back into the stream; each delegate's
           // getId string gives the handler a fixed identity.
           videoStream.getRtpTransport().addOnReceiveFrame(new IActionDelegate1<VideoFrame>() {
               public void invoke(VideoFrame videoFrame) {
                   videoStream.receiveFrame(videoFrame);
               }

               public String getId() {
                   return "fm.liveswitch.MediaStream<fm.liveswitch.IVideoOutput,fm.liveswitch.IVideoOutputCollection,fm.liveswitch.IVideoInput,fm.liveswitch.IVideoInputCollection,fm.liveswitch.VideoFrame,fm.liveswitch.VideoBuffer,fm.liveswitch.VideoBufferCollection,fm.liveswitch.VideoFormat,fm.liveswitch.VideoFormatCollection>.receiveFrame";
               }
           });

           videoStream.getRtpTransport().addOnReceiveControlFrames(new IActionDelegate1<MediaControlFrame[]>() {
               public void invoke(MediaControlFrame[] mediaControlFrames) {
                   videoStream.receiveControlFrames(mediaControlFrames);
               }

               public String getId() {
                   return "fm.liveswitch.MediaStream<fm.liveswitch.IVideoOutput,fm.liveswitch.IVideoOutputCollection,fm.liveswitch.IVideoInput,fm.liveswitch.IVideoInputCollection,fm.liveswitch.VideoFrame,fm.liveswitch.VideoBuffer,fm.liveswitch.VideoBufferCollection,fm.liveswitch.VideoFormat,fm.liveswitch.VideoFormatCollection>.receiveControlFrames";
               }
           });

           // The same RTP parameters go to both the RTP transport and its SRTP transport, and all
           // parameters and keys are set before any start call below.
           videoStream.getRtpTransport().setParameters(videoStream.getRtpParameters());
           videoStream.getRtpTransport().getSrtpTransport().setParameters(videoStream.getRtpParameters());
           // The transport's input bitrate limit is copied from the stream's maximum output
           // bitrate.
           videoStream.getRtpTransport().setMaxInputBitrate(videoStream.getMaxOutputBitrate());
           videoStream.getRtpTransport().getSrtpTransport().setProtectionParameters(localSrtpProtectionParameters, remoteSrtpProtectionParameters);

           // The layers start in a fixed order: the SRTP listener first, then the SRTP transport,
           // and the RTP transport last.
           videoStream.getRtpTransport().getSrtpTransport().getListener().start();
           videoStream.getRtpTransport().getSrtpTransport().start();
           videoStream.getRtpTransport().start();
       } else if (Global.equals(stream.getType(), StreamType.Audio)) {
           final AudioStream audioStream = (AudioStream) stream;
           // Audio follows the same steps and order as video, with the audio frame types in place
           // of the video ones.
           audioStream.getRtpTransport().addOnReceiveFrame(new IActionDelegate1<AudioFrame>() {
               public void invoke(AudioFrame audioFrame) {
                   audioStream.receiveFrame(audioFrame);
               }

               public String getId() {
                   return "fm.liveswitch.MediaStream<fm.liveswitch.IAudioOutput,fm.liveswitch.IAudioOutputCollection,fm.liveswitch.IAudioInput,fm.liveswitch.IAudioInputCollection,fm.liveswitch.AudioFrame,fm.liveswitch.AudioBuffer,fm.liveswitch.AudioBufferCollection,fm.liveswitch.AudioFormat,fm.liveswitch.AudioFormatCollection>.receiveFrame";
               }
           });

           audioStream.getRtpTransport().addOnReceiveControlFrames(new IActionDelegate1<MediaControlFrame[]>() {
               public void invoke(MediaControlFrame[] mediaControlFrames) {
                   audioStream.receiveControlFrames(mediaControlFrames);
               }

               public String getId() {
                   return "fm.liveswitch.MediaStream<fm.liveswitch.IAudioOutput,fm.liveswitch.IAudioOutputCollection,fm.liveswitch.IAudioInput,fm.liveswitch.IAudioInputCollection,fm.liveswitch.AudioFrame,fm.liveswitch.AudioBuffer,fm.liveswitch.AudioBufferCollection,fm.liveswitch.AudioFormat,fm.liveswitch.AudioFormatCollection>.receiveControlFrames";
               }
           });


           audioStream.getRtpTransport().setParameters(audioStream.getRtpParameters());
           audioStream.getRtpTransport().getSrtpTransport().setParameters(audioStream.getRtpParameters());
           audioStream.getRtpTransport().setMaxInputBitrate(audioStream.getMaxOutputBitrate());
           audioStream.getRtpTransport().getSrtpTransport().setProtectionParameters(localSrtpProtectionParameters, remoteSrtpProtectionParameters);

           audioStream.getRtpTransport().getSrtpTransport().getListener().start();
           audioStream.getRtpTransport().getSrtpTransport().start();
           audioStream.getRtpTransport().start();
       }
    }

    /**
     * Returns null once ICE has started, or an Error describing the first failed check; an
     * exception from the ICE start is caught and returned as ConnectionTransportStartError rather
     * than thrown.
     */
    private Error startStreamCore(CoreTransport coreTransport) {
        synchronized (_connectionLock) {
            IceGatherer gatherer = coreTransport.getGatherer();
            IceTransport iceTransport = coreTransport.getIceTransport();
            DtlsTransport dtlsTransport = coreTransport.getDtlsTransport();
            boolean encryptionRequired = false;
            // Both the gatherer and the ICE transport must exist before anything else is checked.
            if (gatherer == null || iceTransport == null) {
                return new Error(ErrorCode.ConnectionInternalError, new Exception("Core transport not prepared prior to starting internal stream transports."));
            }

            Holder<ArrayList<Stream>> streams = new Holder<ArrayList<Stream>>(null);
            // Streams are looked up by the ICE transport's id, and a missing entry and an empty
            // list give the same error.
            if (!HashMapExtensions.tryGetValue(__streamsForIceTransport, iceTransport.getId(), streams) || ArrayListExtensions.getCount(streams.getValue()) < 1) {
                String errorMessage = StringExtensions.format("Core transport cannot start because there are no streams associated with core transport.", new Object[0]);
                return new Error(ErrorCode.ConnectionInternalError, new Exception(errorMessage));
            }
   
            // Without a DTLS transport, each stream's ICE role is applied in turn, so the last
            // stream's role wins; for example, roles Controlling then Controlled leave Controlled.
            // Any stream that uses DTLS makes the missing transport an error. With a DTLS
            // transport, the role is not set here, and whatever role the connection already holds
            // is used.
            if (dtlsTransport == null) {
                for (Stream stream : streams.getValue()) {
                    setIceRole(stream.getIceRole());
                    if (stream.getUseDtls()) {
                        encryptionRequired = true;
                    }
                }
                if (encryptionRequired) {
                    return new Error(ErrorCode.ConnectionInternalError, new Exception("Core transport not prepared prior to starting internal stream transports. Dtls transport is missing."));
                }
            }

            // Only the first stream's remote ICE parameters are read; the other streams on the
            // same ICE transport are not checked.
            IceParameters remoteIceParameters = ArrayListExtensions.getItem(streams.getValue()).get(0).getRemoteIceParameters();
            if (remoteIceParameters == null) {
                String errorMessage = StringExtensions.format("Core transport cannot start because RemoteIceParameters for this connection are not set.", new Object[0]);
                return new Error(ErrorCode.ConnectionInternalError, new Exception(errorMessage));
            }

            try {
                // The ICE role comes from the connection, not from a stream, and is passed on
                // together with the connection's tie-breaker.
                coreTransport.getIceTransport().start(gatherer, remoteIceParameters, getIceRole(), __iceTieBreaker);
            } catch (Exception ex) {
                return new Error(ErrorCode.ConnectionTransportStartError, ex);
            }

            return null;
        }
    }

    /**
     * Takes _connectionLock around doStopGatherer and returns its result.
     */
    private boolean stopGatherer(IceGatherer gatherer) {
        synchronized (_connectionLock) {
            return doStopGatherer(gatherer);
        }
    }

    /**
     * Runs without _connectionLock. Any exception is turned into a failure shutdown rather than
     * passed to the caller.
     */
    private void stopStreamCore(CoreTransport coreTransport) {
        try {
            IceTransport iceTransport = coreTransport.getIceTransport();
            DtlsTransport dtlsTransport = coreTransport.getDtlsTransport();

            // Drops the ICE transport's stream list first, so a later startStreamCore on this
            // transport reports that it has no streams.
            HashMapExtensions.remove(__streamsForIceTransport, iceTransport.getId());

            Holder<ArrayList<Stream>> streams = new Holder<ArrayList<Stream>>(null);
            if (HashMapExtensions.tryGetValue(__streamsForIceTransport, iceTransport.getId(), streams) && ArrayListExtensions.getCount(streams.getValue()) > 1) {
                Log.debug(StringExtensions.format("Request to shut down a core transport has been made; however, it is still in use by {0} streams. Waiting for these streams to shut down.", IntegerExtensions.toString(ArrayListExtensions.getCount(streams.getValue()))));
                return;
            }

            // When a DTLS transport exists, only DTLS is stopped; the ICE transport is stopped
            // directly only when there is no DTLS.
            if (dtlsTransport != null) {
                if (!dtlsTransport.stop()) {
                    // A false result from stop leads this method to run the transport-down
                    // processing itself.
                    processDtlsTransportDown(dtlsTransport);
                }
            }
            else {
                if (!iceTransport.stop()) {
                    processIceTransportDown(iceTransport);
                }
            }
        } catch (Exception ex) {
            Log.error(StringExtensions.format("Could not shut down Dtls transport. Will attempt to shut down ICE transport.", new Object[0]), ex);
            // The failure is reported with TransportType.Unset and a null third argument.
            shutdownOnFailure(new Error(ErrorCode.ConnectionInvalidArchitecture, ex), TransportType.Unset, null);
        }
    }

    /**
     * Combines all gatherer states into one connection gathering state. An empty gatherer map
     * leaves every flag at its start value, which gives New.
     */
    private void updateConnectionGatheringState() {
        boolean gatheringIsNew = true;
        boolean gatheringInProgress = false;
        boolean gatheringIsComplete = true;
        boolean gatheringIsClosed = true;

        // Closing, Closed and Failed all count as closed here. New clears the complete and closed
        // flags but not the new flag, so only gatherers that are all New give New.
        for (IceGatherer gatherer : HashMapExtensions.getValues(__gatherers)) {
            if (Global.equals(gatherer.getState(), IceGatheringState.New)) {
                gatheringIsComplete = false;
                gatheringIsClosed = false;
            } else if (Global.equals(gatherer.getState(), IceGatheringState.Gathering)) {
                gatheringIsNew = false;
                gatheringInProgress = true;
                gatheringIsComplete = false;
                gatheringIsClosed = false;
            } else if (Global.equals(gatherer.getState(), IceGatheringState.Complete)) {
                gatheringIsNew = false;
                gatheringIsClosed = false;
            } else if (Global.equals(gatherer.getState(), IceGatheringState.Closing) || Global.equals(gatherer.getState(), IceGatheringState.Closed) || Global.equals(gatherer.getState(), IceGatheringState.Failed)) {
                gatheringIsNew = false;
            }
        }

        // Checked in order. Any Gathering gives Gathering. Complete mixed with Closed or Failed
        // gives Complete. All Closed, Closing or Failed gives Closed. New mixed with Complete sets
        // none of these, so the state stays as it was.
        if (gatheringIsNew) {
            setGatheringState(IceGatheringState.New);
        } else if (gatheringInProgress) {
            setGatheringState(IceGatheringState.Gathering);
        } else if (gatheringIsComplete && !gatheringIsClosed) {
            setGatheringState(IceGatheringState.Complete);
        } else if (gatheringIsClosed) {
            setGatheringState(IceGatheringState.Closed);
        }
    }

    /**
     * Combines all ICE transport states into one connection ICE state; an empty transport map
     * gives New.
     */
    private void updateIceConnectionsState() {
        boolean iceTransportsAreNew = true;
        boolean iceTransportsAreConnected = true;
        boolean iceTransportsAreClosed = true;
        boolean iceTransportFailed = false;
        boolean iceTransportChecking = false;
        boolean iceTransportDisconnected = false;

        for (IceTransport transport : HashMapExtensions.getValues(__iceTransports)) {
            if (Global.equals(transport.getState(), IceTransportState.New)) {
                iceTransportsAreConnected = false;
                iceTransportsAreClosed = false;
            } else if (Global.equals(transport.getState(), IceTransportState.Checking)) {
                iceTransportsAreNew = false;
                iceTransportsAreConnected = false;
                iceTransportsAreClosed = false;
                iceTransportChecking = true;
            } else if (Global.equals(transport.getState(), IceTransportState.Connected)) {
                iceTransportsAreNew = false;
                iceTransportsAreClosed = false;
            } else if (Global.equals(transport.getState(), IceTransportState.Disconnected)) {
                iceTransportsAreNew = false;
                iceTransportsAreConnected = false;
                iceTransportsAreClosed = false;
                iceTransportDisconnected = true;
            } else if (Global.equals(transport.getState(), IceTransportState.Failed)) {
                iceTransportsAreNew = false;
                iceTransportsAreConnected = false;
                iceTransportsAreClosed = false;
                iceTransportFailed = true;
            } else if (Global.equals(transport.getState(), IceTransportState.Closed)) {
                iceTransportsAreNew = false;
                iceTransportsAreConnected = false;
            }
        }

        // Checked in order: all New, then all Connected, then all Closed, then any Failed,
        // Checking or Disconnected. For example, one Connected and one Failed gives Failed.
        // Connected mixed with only New or Closed matches no case, and the state stays as it was.
        if (iceTransportsAreNew) {
            setIceConnectionState(IceConnectionState.New);
        } else if (iceTransportsAreConnected) {
            setIceConnectionState(IceConnectionState.Connected);
        } else if (iceTransportsAreClosed) {
            setIceConnectionState(IceConnectionState.Closed);
        } else if (iceTransportFailed) {
            setIceConnectionState(IceConnectionState.Failed);
        } else if (iceTransportChecking) {
            setIceConnectionState(IceConnectionState.Checking);
        } else if (iceTransportDisconnected) {
            setIceConnectionState(IceConnectionState.Disconnected);
        }
    }

    /**
     * Under the lock, copies each audio or video stream's header extension registry and absolute
     * send time direction onto that stream's RTP transport; data streams are skipped.
     */
    private void updateRtpHeaderExtensions() {
        synchronized (_connectionLock) {
            for (Stream stream : getStreams()) {
                if (Global.equals(stream.getType(), StreamType.Audio)) {
                    AudioStream s = (AudioStream)stream;
                    RtpTransport<AudioFrame, AudioBuffer, AudioBufferCollection, AudioFormat, AudioFormatCollection> rtpTransport = s.getRtpTransport();
                    rtpTransport.setRtpHeaderExtensionRegistry(s.getRtpHeaderExtensionRegistry());
                    rtpTransport.setAbsoluteSenderTimeDirection(s.getAbsoluteSenderTimeDirection());
                } else if (Global.equals(stream.getType(), StreamType.Video)) {
                    VideoStream s = (VideoStream)stream;
                    RtpTransport<VideoFrame, VideoBuffer, VideoBufferCollection, VideoFormat, VideoFormatCollection> rtpTransport = s.getRtpTransport();
                    rtpTransport.setRtpHeaderExtensionRegistry(s.getRtpHeaderExtensionRegistry());
                    rtpTransport.setAbsoluteSenderTimeDirection(s.getAbsoluteSenderTimeDirection());
                }
            }
        }
    }

    /**
     * For each stream that does not use DTLS, detaches the DTLS transport from the stream's RTP
     * and RTCP core transports and shuts it down.
     */
    private void verifyDtlsStillNeeded() {
        synchronized (_connectionLock) {
            ArrayList<DtlsTransport> dtlsTransports = new ArrayList<DtlsTransport>();
            for (Stream stream : getStreams()) {
                if (!stream.getUseDtls()) {
                    Log.debug(StringExtensions.format("Dtls encryption is not supported for stream {0} of type {1}. Dtls transport will be disabled.", stream.getId(), Global.equals(stream.getType(), StreamType.Audio) ? "Audio" : Global.equals(stream.getType(), StreamType.Video) ? "Video" : "Data"));
                    // Both the RTP and the RTCP core transports may be null; each present one has
                    // its DTLS transport collected and then removed.
                    CoreTransport coreTransportRtp = stream.getCoreTransportRtp();
                    CoreTransport coreTransportRtcp = stream.getCoreTransportRtcp();

                    if (coreTransportRtp != null) {
                        DtlsTransport dtlsTransport = coreTransportRtp.getDtlsTransport();
                        if (dtlsTransport != null) {
                            dtlsTransports.add(dtlsTransport);
                        }
                        coreTransportRtp.removeDtlsTransport();
                    }
                    if (coreTransportRtcp != null) {
                        DtlsTransport dtlsTransport = coreTransportRtcp.getDtlsTransport();
                        if (dtlsTransport != null) {
                            dtlsTransports.add(dtlsTransport);
                        }
                        coreTransportRtcp.removeDtlsTransport();
                    }
                }
            }
            // All transports are first detached from their core transports, and only then stopped
            // in this second loop.
            for (final DtlsTransport dtlsTransport : dtlsTransports) {
                HashMapExtensions.remove(__streamsForDtlsTransport, dtlsTransport.getId());
                // The flag is set before stop, so the close that stop causes does not start a
                // connection-wide non-graceful shutdown.
                dtlsTransport.setClosingShouldNotTriggerGlobalNonGracefulShutdown(true);
                // Unhooks the state-change handler through a new delegate that carries the same
                // getId string as the one registered.
                dtlsTransport.removeOnStateChange(new IActionDelegate1<DtlsTransport>() {
                    public void invoke(DtlsTransport stateChangedDtlsTransport) {
                        processDtlsTransportStateChange(stateChangedDtlsTransport);
                    }

                    public String getId() {
                        return "fm.liveswitch.Connection.processDtlsTransportStateChange";
                    }
                });
                dtlsTransport.disableInnerTransport();
                dtlsTransport.stop();
            }
        }
    }

    /**
     * Runs at most once per shutdown; the task argument is not read. Returns at once if the
     * connection is already Failed or Closed.
     */
    private void verifyGatherersDown(ScheduledItem task) {
        synchronized (_connectionLock) {
            if (Global.equals(getState(), ConnectionState.Failed) || Global.equals(getState(), ConnectionState.Closed)) {
                return;
            }
            boolean allGatherersDown = true;

            // A gatherer counts as down when it is Closed or Failed, and every gatherer counts as
            // down while the connection is Failing. Down gatherers have their candidate and state
            // handlers removed; any other gatherer keeps this pass from finishing.
            if (__gatherers != null) {
                for (String key : HashMapExtensions.getKeys(__gatherers)) {
                    IceGatherer gatherer = HashMapExtensions.getItem(__gatherers).get(key);
                    if (Global.equals(gatherer.getState(), IceGatheringState.Closed) || Global.equals(gatherer.getState(), IceGatheringState.Failed) || Global.equals(getState(), ConnectionState.Failing)) {
                        gatherer.removeOnLocalCandidate(new IActionDelegate2<IceGatherer, IceCandidate>() {
                            public void invoke(IceGatherer gatherer, IceCandidate candidate) {
                                processNewLocalCandidate(gatherer, candidate);
                            }

                            public String getId() {
                                return "fm.liveswitch.Connection.processNewLocalCandidate";
                            }
                        });

                        gatherer.removeOnStateChange(new IActionDelegate1<IceGatherer>() {
                            public void invoke(IceGatherer gatherer) {
                                processGathererStateChange(gatherer);
                            }

                            public String getId() {
                                return "fm.liveswitch.Connection.processGathererStateChange";
                            }
                        });
                    } else {
                        allGatherersDown = false;
                    }
                }
            }

            // Also reached when there are no gatherers at all. Clears both core transport lists
            // and resets every stream, even when the state is neither Closing nor Failing.
            if (allGatherersDown) {
                __primaryCoreTransports.clear();
                __secondaryCoreTransports.clear();
                for (Stream stream : __streams.getValues()) {
                    stream.reset();
                }

                // Only Closing and Failing move on, to Closed and Failed; any other state is left
                // unchanged.
                if (Global.equals(getState(), ConnectionState.Closing)) {
                    setState(ConnectionState.Closed);
                } else if (Global.equals(getState(), ConnectionState.Failing)) {
                    setState(ConnectionState.Failed);
                }

                Log.debug("Connection shut down.");
            }
        }
    }

    // Changes of the active candidate pair need no handling here.
    private void processActiveCandidatePairChange(IceTransport transport, IceCandidatePair pair) {
    }

    /**
     * Returns this as the self type that ConnectionBase's generic parameter expects.
     */
    @Override
    protected Connection getInstance() {
        return this;
    }

}
