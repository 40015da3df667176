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
package fm.liveswitch;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gives ConnectionBase its concrete stream, audio, video, data stream and data channel types; most
 * methods here synchronize on _connectionLock, which this class uses but does not declare.
 */
class Connection extends ConnectionBase<Connection, Stream, AudioStream, VideoStream, DataStream, DataChannel> {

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

    /**
     * Passed unchanged as the tie-breaker to every ICE transport start.
     */
    private long __iceTieBreaker = -1;

    /**
     * ICE transports keyed by a string; updateIceConnectionsState reads every value in this map.
     */
    private HashMap<String, IceTransport> __iceTransports = new HashMap<String, IceTransport>();
    /**
     * Core transports are kept in primary and secondary lists, which verifyGatherersDown clears
     * once all gatherers are down.
     */
    private ArrayList<CoreTransport> __primaryCoreTransports = new ArrayList<CoreTransport>();
    private ArrayList<CoreTransport> __secondaryCoreTransports = new ArrayList<CoreTransport>();

    /**
     * Streams keyed by DTLS transport id; verifyDtlsStillNeeded removes an entry when it stops
     * that transport.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForDtlsTransport = new HashMap<String, ArrayList<Stream>>();
    /**
     * Streams keyed by ICE transport id; startStreamCore needs a non-empty entry, and
     * stopStreamCore removes it.
     */
    private HashMap<String, ArrayList<Stream>> __streamsForIceTransport = new HashMap<String, ArrayList<Stream>>();
    /**
     * Gatherers keyed by a string; read by both the gathering-state update and
     * verifyGatherersDown.
     */
    private HashMap<String, IceGatherer> __gatherers = new HashMap<String, IceGatherer>();
    /**
     * All streams of the connection; verifyGatherersDown resets each one once the gatherers are
     * down.
     */
    private StreamCollection __streams = new StreamCollection();
}
