package ai.brireno.medialabauth;

import okhttp3.Request;

/**
 * Decides which HTTP requests need authentication headers
 */
public interface AuthInterceptorHelper {
    /**
     * Method that must return whether the current request needs to be authenticated or not<br>
     * @param request The request for interception {@link Request}
     * @return boolean indicate if the request should be authenticated
     */
    boolean shouldAuthenticate(Request request);


}
