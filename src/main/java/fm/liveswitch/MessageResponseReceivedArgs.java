/*
 * Holds received response signalling messages and the object that reported them; only code in this
 * package can set them.
 */
package fm.liveswitch;

public class MessageResponseReceivedArgs {
	private SignallingMessage[] _responses;
	private Object _sender;

	public SignallingMessage[] getResponses() {
		return _responses;
	}

	public Object getSender() {
		return _sender;
	}

	void setResponses(SignallingMessage[] value) {
		_responses = value;
	}

	void setSender(Object value) {
		_sender = value;
	}
}
