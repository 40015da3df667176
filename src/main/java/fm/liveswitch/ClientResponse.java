/*
 * Holds the result of a request: an exception, the reply messages, or both. The error code and
 * error message are derived from the stored exception through FailureArgs, and the single-message
 * accessors are views over the messages array.
 */
package fm.liveswitch;

class ClientResponse extends Dynamic {
	private Exception _exception;

	/**
	 * Computed from getException() on each call; no error code is stored.
	 */
	public int getErrorCode() {
		return FailureArgs.getErrorCode(getException());
	}

	public String getErrorMessage() {
		return FailureArgs.getErrorMessage(getException());
	}

	public Exception getException() {
		return _exception;
	}

	public void setException(Exception value) {
		_exception = value;
	}

	/**
	 * Returns the first element, or null when the array is null or empty; for example, messages
	 * {a, b} give a.
	 */
	public SignallingMessage getMessage() {
		if (getMessages() == null || ArrayExtensions.getLength(getMessages()) == 0) {
			return null;
		}
		return getMessages()[0];
	}

	/**
	 * Replaces the whole array with a one-element array and drops earlier messages;
	 * setMessage(null) gives {null}, so getMessage returns null while getMessages has length 1.
	 */
	public void setMessage(SignallingMessage value) {
		setMessages(new SignallingMessage[] { value });
	}

	private SignallingMessage[] _messages;

	public SignallingMessage[] getMessages() {
		return _messages;
	}

	public void setMessages(SignallingMessage[] value) {
		_messages = value;
	}

	public ClientResponse() {
	}
}
