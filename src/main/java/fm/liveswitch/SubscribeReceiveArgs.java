/*
 * Receive arguments for a channel message, adding the channel name and reading the sender from the
 * remote-client extension.
 */
package fm.liveswitch;

class SubscribeReceiveArgs
	extends ReceiveArgs
{
	String __channel;

	public String getChannel()
	{
		return __channel;
	}

	@Override
	public RemoteClient getRemoteClient()
	{
		return RemoteClient.fromJson(super.getExtensionValueJson(Extensible.getRemoteClientExtensionName()));
	}

	public boolean getWasSentByMe()
	{
		// True only when both clients exist and their IDs match; the extension JSON is parsed
		// again on each call.
		return getRemoteClient() != null && super.getClient() != null && Global.equals(getRemoteClient().getClientId(), super.getClient().getClientId());
	}

	public SubscribeReceiveArgs(String channel, String tag, byte[] data, SignallingConnectionType connectionType, int senderId)
	{
		super(tag, data, connectionType, senderId);
		__channel = channel;
	}
}
