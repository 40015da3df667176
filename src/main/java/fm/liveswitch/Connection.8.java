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
package fm.liveswitch;

/**
 * Represents a WebRTC connection.
 */
class Connection extends ConnectionBase<Connection, Stream, AudioStream, VideoStream, DataStream, DataChannel> {
	private SessionDescription __localDescription;
	private SessionDescription __oldLocalDescription;
	/**
	 * Replaced only by a description that keeps the same session id and carries a higher session
	 * version.
	 */
	private SessionDescription __remoteDescription;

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

	/**
	 * Guards the writes to __localDtlsCertificates in setLocalDtlsCertificates.
	 */
	private Object __dtlsCertificatesLock = new Object();
	/**
	 * By default the server accepts Dtls10 up to Dtls12 and the client offers Dtls10. The setters
	 * above replace these values.
	 */
	private DtlsProtocolVersion __dtlsServerMinVersion = DtlsProtocolVersion.Dtls10;
	private DtlsProtocolVersion __dtlsServerMaxVersion = DtlsProtocolVersion.Dtls12;
	private DtlsProtocolVersion __dtlsClientVersion = DtlsProtocolVersion.Dtls10;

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
	private IceGatheringState __gatheringState;
	private AddressType[] _iceAddressTypes;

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
	 * Starts at New and is changed only through setIceConnectionState.
	 */
	private IceConnectionState __iceConnectionState = IceConnectionState.New;
	/**
	 * Defaults to Required until setIcePolicy is called.
	 */
	private IcePolicy __icePolicy = IcePolicy.Required;

	/**
	 * Sets the ICE policy.
	 * @param value The ICE policy.
	 */
	public void setIcePolicy(IcePolicy value) {
		__icePolicy = value;
	}
	private IcePortRange _icePortRange;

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
	private IceRole _iceRole;

	/**
	 * Sets the keep-alive interval in milliseconds.
	 * @param value The interval in milliseconds.
	 */
	public void setKeepAliveInterval(int value) {
		__keepAliveInterval = value;
	}
	/**
	 * Default keep-alive interval is 1000 milliseconds.
	 */
	private int __keepAliveInterval = 1000;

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
	private DtlsCertificate[] __localDtlsCertificates;
	private MultiplexPolicy _multiplexPolicy;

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
	private String[] _privateIPAddresses;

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
	private String[] _publicIPAddresses;
	private Scheduler __scheduler;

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
	private ScheduledItem __logRTT = null;

	/**
	 * Sets the STUN binding request limit.
	 * @param value The limit.
	 */
	public void setStunBindingRequestLimit(int value) {
		_stunBindingRequestLimit = value;
	}
	private int _stunBindingRequestLimit;

	/**
	 * Sets the STUN request timeout.
	 * @param value The timeout.
	 */
	public void setStunRequestTimeout(int value) {
		_stunRequestTimeout = value;
	}
	private int _stunRequestTimeout;

	/**
	 * Sets the TCP connect timeout.
	 * @param value The timeout.
	 */
	public void setTcpConnectTimeout(int value) {
		_tcpConnectTimeout = value;
	}
	private int _tcpConnectTimeout;

	/**
	 * Sets the TURN allocate request limit.
	 * @param value The limit.
	 */
	public void setTurnAllocateRequestLimit(int value) {
		_turnAllocateRequestLimit = value;
	}
	private int _turnAllocateRequestLimit;

	/**
	 * Holds the item built at the end of each stream's teardown in simpleNonGracefulShutdown. The
	 * last stream's item is the one left here.
	 */
	private ScheduledItem __verifyGatherersDownScheduledItem;
	/**
	 * A pending offer or answer request, waiting for gathering to finish. __createOffer and
	 * __createAnswer pick which one setGatheringState produces.
	 */
	private Promise<SessionDescription> __promiseToBeResolved = null;
	private boolean __createOffer = false;
	private boolean __createAnswer = false;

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

}
