/*
 * Holds the result of a message request: the request arguments it answers, plus any response
 * messages, headers or exception.
 */
package fm.liveswitch;

import java.util.HashMap;

public class MessageResponseArgs extends Dynamic {
	private Exception _exception;

	public Exception getException() {
		return _exception;
	}

	private HashMap<String, String> _headers;

	public HashMap<String, String> getHeaders() {
		return _headers;
	}

	private SignallingMessage[] _messages;

	public SignallingMessage[] getMessages() {
		return _messages;
	}

	private MessageRequestArgs _requestArgs;

	public MessageRequestArgs getRequestArgs() {
		return _requestArgs;
	}

	/**
	 * Only the request arguments are set here; exception, headers and messages stay null until
	 * their public setters run.
	 */
	public MessageResponseArgs(MessageRequestArgs requestArgs) {
		setRequestArgs(requestArgs);
	}

	public void setException(Exception value) {
		_exception = value;
	}

	public void setHeaders(HashMap<String, String> value) {
		_headers = value;
	}

	public void setMessages(SignallingMessage[] value) {
		_messages = value;
	}

	public void setRequestArgs(MessageRequestArgs value) {
		_requestArgs = value;
	}
}
