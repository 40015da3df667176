/*
 * Base for response arguments that holds an exception and a single SignallingMessage, whereas
 * ClientResponse keeps an array of messages.
 */
package fm.liveswitch;

abstract class ClientResponseArgs extends ClientArgs {
	private Exception _exception;

	public Exception getException() {
		return _exception;
	}

	public void setException(Exception value) {
		_exception = value;
	}

	private SignallingMessage _message;

	public SignallingMessage getMessage() {
		return _message;
	}

	public void setMessage(SignallingMessage value) {
		_message = value;
	}

	protected ClientResponseArgs() {
	}

}
