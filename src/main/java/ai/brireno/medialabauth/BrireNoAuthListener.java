/*
 * Interface through which callers get the ready user, auth failures and named events.
 */
package ai.brireno.medialabauth;

import android.util.Pair;

/**
 * Auth callback. Notifies caller about the result of the auth process.
 *
 */
public interface BrireNoAuthListener {
    /**
     * Called when the user is ready. The user object contains
     * the current session token.
     * @param user the authenticated user
     */
    void onUserReady(BrireNoUser user);

    /**
     * Something went wrong during the auth process.
     * @param exception Populated exception with details
     */
    void onError(AuthException exception);

    /**
     * Receives a named event with string key and value pairs as extra detail.
     */
    void onEvent(String eventName, Pair<String,String>... params);
}
