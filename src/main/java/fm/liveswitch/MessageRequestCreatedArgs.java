/*
 * Holds the signalling messages of a created request and the object that raised it; only code in
 * this package can set them.
 */
package fm.liveswitch;

public class MessageRequestCreatedArgs {
	private SignallingMessage[] _requests;
	private Object _sender;

	public SignallingMessage[] getRequests() {
		return _requests;
	}

	public Object getSender() {
		return _sender;
	}

	void setRequests(SignallingMessage[] value) {
		_requests = value;
	}

	void setSender(Object value) {
		_sender = value;
	}
}
