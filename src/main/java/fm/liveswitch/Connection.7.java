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
package fm.liveswitch;

import fm.liveswitch.sdp.Attribute;
import fm.liveswitch.sdp.MediaDescription;
import fm.liveswitch.sdp.ice.CandidateAttribute;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds the generic base to this package's stream and channel types; most handlers below take the
 * inherited _connectionLock before reading connection state or the maps.
 */
class Connection extends ConnectionBase<Connection, Stream, AudioStream, VideoStream, DataStream, DataChannel> {
    private SessionDescription __localDescription;
    /**
     * Snapshot that rollbackLocalDescription copies back into __localDescription, discarding
     * whatever local description was set after it.
     */
    private SessionDescription __oldLocalDescription;
    /**
     * Started when the connection enters Initializing, and then given the connection-establishment
     * timeout item.
     */
    private Scheduler __scheduler;
    private BundlePolicy _bundlePolicy;
    /**
     * Socket factory functions, stored as given by the public setters; null is stored as null.
     */
    private IFunction1<DatagramSocketCreateArgs, DatagramSocket> _createDatagramSocket;
    private IFunction1<StreamSocketCreateArgs, StreamSocket> _createStreamSocket;

    /**
     * DTLS transport id to every stream carried over that transport, since several streams can
     * share one DTLS transport; removeFromDictionaryList prunes a stream and drops the key once
     * its list is empty.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForDtlsTransport = new HashMap<String, ArrayList<Stream>>();
    /**
     * SCTP transport id to its data stream; read when SCTP connects and removed when SCTP goes
     * down.
     */
    private HashMap<String, DataStream> __streamForSctpTransport = new HashMap<String, DataStream>();
    /**
     * SRTP listener id to its audio stream; processRtpListenerDown looks up and removes by
     * srtpListener.getId().
     */
    private HashMap<String, AudioStream> __streamForAudioTransport = new HashMap<String, AudioStream>();
    /**
     * SRTP listener id to its video stream; checked before the audio map when a listener stops.
     */
    private HashMap<String, VideoStream> __streamForVideoTransport = new HashMap<String, VideoStream>();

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
     * Static, so one value is shared by every Connection.
     */
    private static DtlsCertificate[] _defaultLocalDtlsCertificates;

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
}
