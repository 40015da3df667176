/*
 * Connect success arguments with a SignallingConnectionType; its setter is package-private, so
 * only fm.liveswitch code can set it, while any caller can read it.
 */
package fm.liveswitch;

class ConnectSuccessArgs extends SuccessArgs {
	private SignallingConnectionType _connectionType;

	public SignallingConnectionType getConnectionType() {
		return _connectionType;
	}

	void setConnectionType(SignallingConnectionType value) {
		_connectionType = value;
	}

	public ConnectSuccessArgs() {
	}
}
