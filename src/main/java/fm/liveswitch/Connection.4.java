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
package fm.liveswitch;
import fm.liveswitch.sdp.CryptoAttribute;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

class Connection extends fm.liveswitch.ConnectionBase<Connection, Stream, fm.liveswitch.AudioStream, fm.liveswitch.VideoStream, fm.liveswitch.DataStream, fm.liveswitch.DataChannel> {
	/**
	 * Default certificates shared by every instance; getDefaultLocalDtlsCertificate returns
	 * element 0, or null when the array is null or empty.
	 */
	private static DtlsCertificate[] _defaultLocalDtlsCertificates;
	private BundlePolicy _bundlePolicy;
	private IFunction1<fm.liveswitch.DatagramSocketCreateArgs, fm.liveswitch.DatagramSocket> _createDatagramSocket;
	private IFunction1<fm.liveswitch.StreamSocketCreateArgs, fm.liveswitch.StreamSocket> _createStreamSocket;
	private AddressType[] _iceAddressTypes;
	private IcePortRange _icePortRange;
	private IceRole _iceRole;
	private MultiplexPolicy _multiplexPolicy;
	private IcePolicy __icePolicy = IcePolicy.Required;
	/**
	 * Passed as the keep-alive interval to every IceTransportOptions built by
	 * getIceTransportOptions.
	 */
	private int __keepAliveInterval = 1000;
	private IceGatheringState __gatheringState;
	/**
	 * Keyed by ICE transport id. doProcessIceTransportClosed removes an entry only when the
	 * transport was closed with the flag that suppresses connection-wide shutdown.
	 */
	private HashMap<String, fm.liveswitch.IceTransport> __iceTransports = new HashMap<String, fm.liveswitch.IceTransport>();
	private IceConnectionState __iceConnectionState = IceConnectionState.New;
	/**
	 * Guards creation and in-place regeneration of __localDtlsCertificates in
	 * getLocalDtlsCertificates.
	 */
	private Object __dtlsCertificatesLock = new Object();
	private DtlsProtocolVersion __dtlsServerMinVersion = DtlsProtocolVersion.Dtls10;
	private DtlsProtocolVersion __dtlsServerMaxVersion = DtlsProtocolVersion.Dtls12;
	private DtlsProtocolVersion __dtlsClientVersion = DtlsProtocolVersion.Dtls10;
	/**
	 * getLocalDtlsFingerprints holds this lock while calling getLocalDtlsCertificates, which takes
	 * __dtlsCertificatesLock, so these locks are taken fingerprint lock first.
	 */
	private Object __localDtlsFingerprintLock = new Object();
	/**
	 * doSetRemoteDescription checks whether this list is empty to decide if prepareTransports must
	 * run before a remote offer is processed.
	 */
	private ArrayList<CoreTransport> __primaryCoreTransports = new ArrayList<CoreTransport>();
	/**
	 * Core transports still using each gatherer, keyed by gatherer id; doStopGatherer refuses to
	 * stop a gatherer while its list is non-empty.
	 */
	private HashMap<String, ArrayList<CoreTransport>> __coreTransportsForGatherer = new HashMap<String, ArrayList<CoreTransport>>();
	/**
	 * When the core transport mapped to an ICE transport id has a DTLS transport, the connected
	 * handler starts DTLS for it instead of starting RTP stream by stream.
	 */
	private HashMap<String, CoreTransport> __coreTransportForIceTransport = new HashMap<String, CoreTransport>();
	/**
	 * Streams carried by each ICE transport id; the connected handler reads it in both the DTLS
	 * and the RTP path.
	 */
	private HashMap<String, ArrayList<fm.liveswitch.Stream>> __streamsForIceTransport = new HashMap<String, ArrayList<fm.liveswitch.Stream>>();
	private SessionDescription __localDescription;
	/**
	 * Filled once, on the first call to getLocalDtlsFingerprints that finds certificates, and
	 * returned as is after that.
	 */
	private DtlsFingerprint[] __localDtlsFingerprints;
	private SessionDescription __remoteDescription;
	private DtlsCertificate[] __localDtlsCertificates;
	/**
	 * Holds local candidates until doSendCachedLocalCandidates raises them all through the base
	 * class.
	 */
	private ArrayList<Candidate> __cachedLocalCandidates = new ArrayList<Candidate>();
	/**
	 * Copied into each remote description's renegotiation flag; while false, a second remote
	 * description is rejected as already set.
	 */
	private boolean _originalSignallingExchangeComplete = false;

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

}
