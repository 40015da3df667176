/*
 * Base for request arguments that adds a cancel flag, which starts false and changes only through
 * setCancel.
 */
package fm.liveswitch;

abstract class ClientRequestArgs extends ClientArgs {
	private boolean _cancel;

	public boolean getCancel() {
		return _cancel;
	}

	public void setCancel(boolean value) {
		_cancel = value;
	}

	protected ClientRequestArgs() {
	}

}
