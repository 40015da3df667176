/*
 * Carries the StunAddressFamilyNotSupported error code and describes itself as that code's name
 * followed by its message.
 */
package fm.liveswitch.stun.turn;

public class AddressFamilyNotSupportedError extends fm.liveswitch.stun.Error {
    public AddressFamilyNotSupportedError(String message) {
        super(fm.liveswitch.ErrorCode.StunAddressFamilyNotSupported, message);
    }

    public AddressFamilyNotSupportedError() {
        this(null);
    }

    @Override
    public String getDescription() {
        String errorCode = super.getErrorCode().toString();
        // The first call with no message stores the 440 default, so getMessage returns it
        // afterwards.
        if (super.getMessage() == null) {
            super.setMessage("Server responded with 440 Address Family Not Supported.");
        }

        return fm.liveswitch.StringExtensions.concat(errorCode, " ", super.getMessage().trim());
    }
}
