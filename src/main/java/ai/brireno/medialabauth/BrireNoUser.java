/*
 * Immutable value handed out by the auth package; all three fields are fixed at construction and
 * only read afterwards.
 */
package ai.brireno.medialabauth;

/**
 * The authenticated (anonymous) user: its uid, the current session token, and whether the account
 * was created in this session.
 */
public class BrireNoUser {
    private final String uid;
    private final String sessionToken;
    private final boolean newUser;

    /**
     * Package-private, so only code in ai.brireno.medialabauth can create a user.
     */
    BrireNoUser(String uid, String sessionToken, boolean newUser) {
        this.uid = uid;
        this.sessionToken = sessionToken;
        this.newUser = newUser;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
