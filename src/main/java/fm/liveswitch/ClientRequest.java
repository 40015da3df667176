/*
 * Pairs an outgoing SignallingMessage with a callback that takes a ClientResponse; both are plain
 * settable properties with no checks, and each stays null until set.
 */
package fm.liveswitch;

class ClientRequest extends Dynamic {
	private IAction1<ClientResponse> _callback;

	public IAction1<ClientResponse> getCallback() {
		return _callback;
	}

	public void setCallback(IAction1<ClientResponse> value) {
		_callback = value;
	}

	private SignallingMessage _message;

	public SignallingMessage getMessage() {
		return _message;
	}

	public void setMessage(SignallingMessage value) {
		_message = value;
	}

	public ClientRequest() {
	}
}
