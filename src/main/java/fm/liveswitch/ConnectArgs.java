/*
 * Connect input that carries two callbacks, one taking ConnectFailureArgs and one taking
 * ConnectSuccessArgs; both start null and change only through their setters.
 */
package fm.liveswitch;

class ConnectArgs extends InputArgs {
	private IAction1<ConnectFailureArgs> _onFailure;

	public IAction1<ConnectFailureArgs> getOnFailure() {
		return _onFailure;
	}

	public void setOnFailure(IAction1<ConnectFailureArgs> value) {
		_onFailure = value;
	}

	private IAction1<ConnectSuccessArgs> _onSuccess;

	public IAction1<ConnectSuccessArgs> getOnSuccess() {
		return _onSuccess;
	}

	public void setOnSuccess(IAction1<ConnectSuccessArgs> value) {
		_onSuccess = value;
	}

	public ConnectArgs() {
	}
}
