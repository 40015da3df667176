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
package fm.liveswitch;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds ConnectionBase to this package's stream and data-channel types; the registries below are
 * filled together by doBuildCoreTransport and mostly emptied together when it fails.
 */
class Connection extends ConnectionBase<Connection, Stream, AudioStream, VideoStream, DataStream, DataChannel> {
	/**
	 * Holds the ICE transports of both primary and complementary core transports, keyed by each
	 * transport's own id.
	 */
	private HashMap<String, IceTransport> __iceTransports = new HashMap<String, IceTransport>();
	/**
	 * Only filled when DTLS is required, because only then do core transports carry a
	 * DtlsTransport.
	 */
	private HashMap<String, DtlsTransport> __dtlsTransports = new HashMap<String, DtlsTransport>();
	/**
	 * These three versions are passed unchanged, in server-min, server-max, client order, into
	 * every DtlsTransport and complementary core transport built here.
	 */
	private DtlsProtocolVersion __dtlsServerMinVersion = DtlsProtocolVersion.Dtls10;
	private DtlsProtocolVersion __dtlsServerMaxVersion = DtlsProtocolVersion.Dtls12;
	private DtlsProtocolVersion __dtlsClientVersion = DtlsProtocolVersion.Dtls10;
	/**
	 * One entry per stream, appended in build order, so index i matches the i-th stream in audio,
	 * video, data order.
	 */
	private ArrayList<CoreTransport> __primaryCoreTransports = new ArrayList<CoreTransport>();
	/**
	 * Receives a transport only for streams built without RTCP mux, so it can be shorter than the
	 * primary list.
	 */
	private ArrayList<CoreTransport> __secondaryCoreTransports = new ArrayList<CoreTransport>();
	/**
	 * Keyed by gatherer id and holding a list, since entries are appended through
	 * addToDictionaryList rather than replaced.
	 */
	private HashMap<String, ArrayList<CoreTransport>> __coreTransportsForGatherer = new HashMap<String, ArrayList<CoreTransport>>();
	/**
	 * Reverse lookup from an ICE transport id to the core transport that owns it.
	 */
	private HashMap<String, CoreTransport> __coreTransportForIceTransport = new HashMap<String, CoreTransport>();
	/**
	 * The same reverse lookup as the ICE map, for DTLS transport ids; filled only when DTLS is
	 * required.
	 */
	private HashMap<String, CoreTransport> __coreTransportForDtlsTransport = new HashMap<String, CoreTransport>();
	/**
	 * Holds both primary and complementary gatherers, keyed by id, so a gatherer reported by an
	 * event can be matched to this connection's set.
	 */
	private HashMap<String, IceGatherer> __gatherers = new HashMap<String, IceGatherer>();
	private Scheduler __scheduler;
	/**
	 * Parked by doCreateOffer or doCreateAnswer when the description cannot be made yet; the two
	 * flags below record which kind is pending.
	 */
	private Promise<SessionDescription> __promiseToBeResolved = null;
	private boolean __createOffer = false;
	private boolean __createAnswer = false;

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

}
