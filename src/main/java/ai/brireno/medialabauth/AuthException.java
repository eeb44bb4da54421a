/*
 * Carries an auth failure category and an optional numeric code, with the message built from the
 * category's short name. Each constructor prefixes the message with that name. The code defaults
 * to 0 unless the int-code constructor is used, and toDetailString combines code and message. The
 * constructors are package-private, so only this package creates these exceptions.
 */
package ai.brireno.medialabauth;

public class AuthException extends Exception {

    public enum Reason {
        NEW_USER_FAILED("newUser", "Error getting new user"),
        NEW_USER_POST_FAILED("newUserPost", "Error posting new user"),
        UPDATE_USER_POST_FAILED("updateUserPost", "Error updating user"),
        NEW_USER_NULL("newUserNull", "UID response is null"),
        AUTHENTICATE_FAIL("authenticateUser", "Error while posting authentication"),
        NONCE_FAIL("nonceGet", "Error getting nonce"),
        NONCE_EMPTY("emptyNonce", "Empty Nonce"),
        VERIFY_KEY_FAIL("keyVerify", "Failed to verify signature using public key"),
        UPDATE_SETTINGS_ERROR("updateSettingsError", "Error updating user settings"),
        REGENEREATE_KEY_FAIL("keyRegen", "Failed to regenerate keys"),
        NETWORK_ERROR("networkError", "Network Error"),
        UNHANDLED("unhandled", "Unhandled auth exception");

        private String description;
        /**
         * Distinct from Enum.name(): the constructors read this short key, so NETWORK_ERROR yields
         * "networkError" rather than the constant name.
         */
        private String name;

        Reason(String name, String description) {
            this.description = description;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private Reason reason;
    /**
     * Stays 0 for exceptions built without a code.
     */
    private int code = 0;

    AuthException(Reason reason, String message) {
        super(reason.name + ": " + message);
        this.reason = reason;
    }

    AuthException(Reason reason, int code) {
        // Example: Reason.NONCE_FAIL with code 500 gives "nonceGet: Error getting nonce| code:
        // 500".
        super(reason.name + ": " + reason.description + "| code: " + code);
        this.code = code;
        this.reason = reason;
    }

    AuthException(Reason reason) {
        super(reason.name + ": " + reason.description);
        this.reason = reason;
    }

    String toDetailString() {
        return "Code: " + code + ", Message: " + getMessage();
    }

    public int getCode() {
        return code;
    }

    public Reason getReason() {
        return reason;
    }
}
