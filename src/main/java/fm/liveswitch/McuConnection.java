/*
 * Server connection fixed to the MCU type, whose offers go out as MCU offer messages carrying the
 * connection's tag and the session description as JSON.
 */
package fm.liveswitch;

public class McuConnection extends ServerConnection
{
	protected Message doCreateOfferMessage(SessionDescription sessionDescription)
	{
		return Message.createMcuOfferMessage(super.getTag(), sessionDescription.toJson());
	}

	McuConnection(Object context, String id, String channelId, String reason, String token, String config, IFunction1<Message, Future<Message>> sendMessage, AudioStream remoteAudioStream, VideoStream remoteVideoStream, DataStream dataStream)
	{
		super(context, id, channelId, reason, token, config, sendMessage, ConnectionType.getMcu(), remoteAudioStream, remoteVideoStream, dataStream);
	}
}
