/*
 * Adds an Accept header and, for requests that need it, the current user's session_token header to
 * each OkHttp request. When the response carries a different session_token header, the new token
 * is stored and the request replayed once with it. A 401 or 420 on an authenticated request
 * dispatches an event, refreshes the token if the rejected one is still current, and replays once.
 * Comparing and updating tokens happens while holding the BrireNoAuth singleton's lock, so
 * concurrent calls do not update the token at the same time.
 */
package ai.brireno.medialabauth;

import android.util.Log;
import android.util.Pair;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BrireNoAuthInterceptor implements Interceptor {
    /**
     * When absent, every request is treated as needing authentication.
     */
    AuthInterceptorHelper authHelper;

    public BrireNoAuthInterceptor(){

    }

    public BrireNoAuthInterceptor(AuthInterceptorHelper authInterceptorHelper) {
        authHelper = authInterceptorHelper;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request original = chain.request();
        final BrireNoAuth auth = BrireNoAuth.getInstance();
        BrireNoUser user = auth.getCurrentUser();

        Request.Builder builder = original.newBuilder();
        builder.header("Accept", "application/json");

        String headerToken = null;
        // An authenticated request with no current user fails with IOException before anything is
        // sent.
        boolean authenticate = authHelper == null || authHelper.shouldAuthenticate(original);
        if (user != null) {
            headerToken = user.getSessionToken();
        } else if (authenticate) {
            throw new IOException("Current user is null");
        }

        if (!authenticate) {
            DebugLog.verbose("BrireNoAuthInterceptor", "This request shouldn't be authenticated");
        } else {
            builder.header("session_token", headerToken);
        }

        final Request request = builder.build();

        Response response = chain.proceed(request);

        /*
         * Acquire monitor on singleton instance so that the credential set
         * is not altered by another thread while it is being compared and updated.
         */
        synchronized (auth) {
            // Compare what we have vs the session_token parameter that was in the
            // response from the server.
            String localToken = user != null ? user.getSessionToken() : null;

            // For example, the request goes out with token "A" and the response header says "B":
            // "B" is stored, the first body is closed and the request is resent with "B". The
            // replayed response is returned without any further check.
            if (response.header("session_token") != null &&
                    !response.header("session_token").equals(localToken)) {
                // Update the request header and the stored token with what the server sent
                builder.header("session_token", response.header("session_token"));
                DebugLog.verbose("BrireNoAuthInterceptor", "setting new session token header");
                auth.setSessionToken(response.header("session_token"));

                // Close previous response body.
                response.close();

                // Send the request.
                return chain.proceed(builder.build());
            } else {

                // Check if response code is of type: 420 or 401
                if (response.code() == 420 ||
                        response.code() == 401) {
                    // Ensure that session_token included in original request had a value.
                    if (request.headers().get("session_token") != null) {
                        // Only requests that actually carried a session_token header get the
                        // refresh and retry.
                        Log.e("BrireNoAuthInterceptor", "Got error status code: " + response.code());

                        // Dispatch an event to the listeners.
                        String objectType = request.url().url().getPath();

                        if (response.code() == 401) {
                            auth.notifyListeners("Auth 401 response",
                                    Pair.create("extra", response.message()),
                                    Pair.create("object_type", objectType));
                        } else if (response.code() == 420){
                            auth.notifyListeners("Auth 420 response",
                                    Pair.create("extra", response.message()),
                                    Pair.create("object_type", objectType));
                        }

                        /*
                         * If the local token is still the one that was just rejected, refresh it.
                         * Otherwise retry the request with the newer local token.
                         */
                        if (localToken != null && localToken.equals(headerToken)) {
                            // localToken is read from user again after the call, so it differs
                            // from the sent token only when another call changed the token
                            // meanwhile; in that case the newer token is reused without a refresh.
                            builder.header("session_token", auth.refreshToken().getSessionToken());
                        } else {
                            builder.header("session_token", localToken);
                        }
                        DebugLog.verbose("BrireNoAuthInterceptor", "setting new session token header");

                        response.close();

                        // The replayed response is returned as-is, so a second 401 or 420 is not
                        // retried.
                        return chain.proceed(builder.build());
                    }
                }
            }
        } // End sync(auth)

        // Responses with no token change and no rejection pass through unchanged.
        return response;
    }
}
