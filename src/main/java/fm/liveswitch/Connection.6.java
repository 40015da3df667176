/*
 * Routes events from ICE gatherers, ICE transports, reliable data transports, media transports and
 * data channels back into the connection, so that local candidates reach the streams and the
 * connection's state follows its transports. Id-keyed maps link each transport to its gatherer,
 * core transport and streams; handlers use them to fan candidates out and to unwind links when
 * something shuts down. Most handlers hold _connectionLock while they read the connection state or
 * edit the maps. Each removal of a handler builds a fresh delegate whose getId string equals the
 * one it registered with, so those strings must stay identical between add and remove.
 */
package fm.liveswitch;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a connection to a remote peer.
 */
class Connection extends ConnectionBase<Connection, Stream, AudioStream, VideoStream, DataStream, DataChannel> {
    /**
     * Used here only to queue the item that checks whether all gatherers are down while the
     * connection is closing.
     */
    private Scheduler __scheduler;

    /**
     * Off by default; when true, every ICE transport state change is logged before it is handled.
     */
    private boolean _verboseDebugMessages = false;
    /**
     * Holds the most recent verification item; each gatherer that reaches Closed during Closing or
     * Failing replaces it with a new one.
     */
    private ScheduledItem __verifyGatherersDownScheduledItem;

    /**
     * Gatherer id to every core transport that shares that gatherer; a candidate from one gatherer
     * is fanned out across this whole list, and entries are pruned as ICE transports go down.
     */
    private HashMap<String, ArrayList<CoreTransport>> __coreTransportsForGatherer = new HashMap<String, ArrayList<CoreTransport>>();
    /**
     * ICE transport id to its core transport, looked up when the ICE transport shuts down to find
     * the gatherer that must be stopped.
     */
    private HashMap<String, CoreTransport> __coreTransportForIceTransport = new HashMap<String, CoreTransport>();
    /**
     * ICE transport id to the streams carried over it; every stream gets its own copy of each
     * local candidate gathered for that transport.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForIceTransport = new HashMap<String, ArrayList<Stream>>();
    /**
     * Transport id to the data stream that owns it; the entry is removed and the stream's SCTP
     * transport is stopped when the transport goes down.
     */
    private HashMap<String, DataStream> __streamForReliableDataTransport = new HashMap<String, DataStream>();
    /**
     * Transport id to the audio stream whose RTP transport must be unhooked when this transport
     * goes down.
     */
    private HashMap<String, AudioStream> __streamForAudioTransport = new HashMap<String, AudioStream>();
    /**
     * Transport id to the video stream, handled the same way as the audio map.
     */
    private HashMap<String, VideoStream> __streamForVideoTransport = new HashMap<String, VideoStream>();
    /**
     * Gatherers by id; an entry is removed only when a gatherer flagged not to trigger a global
     * shutdown finishes on its own.
     */
    private HashMap<String, IceGatherer> __gatherers = new HashMap<String, IceGatherer>();
    /**
     * Candidates held back instead of raised, either because trickle ICE is off or because the
     * connection is not yet Connecting or Connected.
     */
    private ArrayList<Candidate> __cachedLocalCandidates = new ArrayList<Candidate>();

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
}
