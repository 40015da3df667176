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

import java.util.ArrayList;
import java.util.HashMap;

class Connection extends ConnectionBase<Connection, Stream, AudioStream, VideoStream, DataStream, DataChannel> {
    /**
     * Static, so these default certificates are shared by every Connection in the process rather
     * than owned by one instance.
     */
    private static DtlsCertificate[] _defaultLocalDtlsCertificates;

    private IceGatheringState __gatheringState;

    private SessionDescription __localDescription;
    private SessionDescription __oldLocalDescription;
    private SessionDescription __remoteDescription;

    private Scheduler __scheduler;
    private ScheduledItem __verifyGatherersDownScheduledItem;

    private BundlePolicy _bundlePolicy;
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
    private boolean _verboseDebugMessages = false;
    private ScheduledItem __logRTT = null;
    private IcePolicy __icePolicy = IcePolicy.Required;
    private int __keepAliveInterval = 1000;

    private long __iceTieBreaker = -1;

    /**
     * This and the maps below are keyed by the string id of a transport, gatherer or channel, so a
     * callback that only receives the transport object can look up the related core or stream.
     */
    private HashMap<String, IceTransport> __iceTransports = new HashMap<String, IceTransport>();
    private IceConnectionState __iceConnectionState = IceConnectionState.New;

    private HashMap<String, DtlsTransport> __dtlsTransports = new HashMap<String, DtlsTransport>();

    private DtlsCertificate[] __localDtlsCertificates;
    private Object __dtlsCertificatesLock = new Object();
    /**
     * DTLS settings start at these defaults: as server, version 1.0 to 1.2; as client, 1.0.
     */
    private DtlsProtocolVersion __dtlsServerMinVersion = DtlsProtocolVersion.Dtls10;
    private DtlsProtocolVersion __dtlsServerMaxVersion = DtlsProtocolVersion.Dtls12;
    private DtlsProtocolVersion __dtlsClientVersion = DtlsProtocolVersion.Dtls10;
    /**
     * Cipher suites in preference order; ECDSA-keyed suites are listed before RSA-keyed ones.
     */
    private DtlsCipherSuite[] __cipherSuites = new DtlsCipherSuite[]{DtlsCipherSuite.EcdheEcdsaAes128Sha, DtlsCipherSuite.EcdheEcdsaAes128GcmSha256, DtlsCipherSuite.EcdheEcdsaAes128CbcSha256, DtlsCipherSuite.EcdheRsaAes128Sha, DtlsCipherSuite.EcdheRsaAes128GcmSha256, DtlsCipherSuite.EcdheRsaAes128CbcSha256, DtlsCipherSuite.RsaAes128Sha, DtlsCipherSuite.RsaAes128GcmSha256, DtlsCipherSuite.RsaAes128CbcSha256};

    private Object __localDtlsFingerprintLock = new Object();
    private DtlsFingerprint[] __localDtlsFingerprints;

    /**
     * Cores that serve as the primary transport of a stream, kept apart from secondary cores;
     * beginConnectingToPeer starts the primary ones first.
     */
    private ArrayList<CoreTransport> __primaryCoreTransports = new ArrayList<CoreTransport>();
    private ArrayList<CoreTransport> __secondaryCoreTransports = new ArrayList<CoreTransport>();

    /**
     * One gatherer may feed several cores, hence a list per gatherer id; addToDictionaryList
     * appends to these lists.
     */
    private HashMap<String, ArrayList<CoreTransport>> __coreTransportsForGatherer = new HashMap<String, ArrayList<CoreTransport>>();

    private HashMap<String, CoreTransport> __coreTransportForIceTransport = new HashMap<String, CoreTransport>();
    private HashMap<String, CoreTransport> __coreTransportForDtlsTransport = new HashMap<String, CoreTransport>();

    /**
     * Lists rather than single values because one DTLS or ICE transport can carry more than one
     * stream.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForDtlsTransport = new HashMap<String, ArrayList<Stream>>();
    private HashMap<String, ArrayList<Stream>> __streamsForIceTransport = new HashMap<String, ArrayList<Stream>>();

    private HashMap<String, DataStream> __streamForSctpTransport = new HashMap<String, DataStream>();
    private HashMap<String, DataStream> __streamForReliableDataTransport = new HashMap<String, DataStream>();

    /**
     * Each audio or video stream is entered three times: under its RTP transport id, its SRTP
     * transport id and its SrtpListener id (see buildMediaStream).
     */
    private HashMap<String, AudioStream> __streamForAudioTransport = new HashMap<String, AudioStream>();
    private HashMap<String, VideoStream> __streamForVideoTransport = new HashMap<String, VideoStream>();

    private HashMap<String, IceGatherer> __gatherers = new HashMap<String, IceGatherer>();

    /**
     * Local candidates held by the connection so they can be reused later.
     */
    private ArrayList<Candidate> __cachedLocalCandidates = new ArrayList<Candidate>();

    private StreamCollection __streams = new StreamCollection();

    /**
     * Starts at -1; the session version starts at 1.
     */
    private long __localSignallingSessionId = -1;
    private long __localSignallingSessionVersion = 1;
    private Promise<SessionDescription> __promiseToBeResolved = null;
    private boolean __createOffer = false;
    private boolean __createAnswer = false;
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
            ArrayList<CoreTransport> allCoreTransports = __primaryCoreTransports;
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

}
