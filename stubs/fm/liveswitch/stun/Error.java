// Stands in for the commercial LiveSwitch SDK (not served): a STUN error.
package fm.liveswitch.stun;

import fm.liveswitch.ErrorCode;

public class Error {
    private final ErrorCode _errorCode;
    private String _message;

    public Error(ErrorCode errorCode, String message) {
        _errorCode = errorCode;
        _message = message;
    }

    public ErrorCode getErrorCode() {
        return _errorCode;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String value) {
        _message = value;
    }

    public String getDescription() {
        return _errorCode + " " + _message;
    }
}
