/*
 * Holds three flags describing a stream socket to create (server role, IPv6, secure). The
 * constructor sets them once through private setters, and callers only read them.
 */
package fm.liveswitch;

public class StreamSocketCreateArgs
{
	private boolean _ipv6;
	public boolean getIPv6() { return this._ipv6; }
	private void setIPv6(boolean value) { this._ipv6 = value; }

	private boolean _secure;
	public boolean getSecure() { return this._secure; }
	private void setSecure(boolean value) { this._secure = value; }

	private boolean _server;
	public boolean getServer() { return this._server; }
	private void setServer(boolean value) { this._server = value; }

	public StreamSocketCreateArgs(boolean server, boolean ipv6, boolean secure)
	{
		this.setServer(server);
		this.setIPv6(ipv6);
		this.setSecure(secure);
	}
}
