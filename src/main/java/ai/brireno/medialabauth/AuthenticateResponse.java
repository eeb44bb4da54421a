/*
 * Gson reads the session_token field of the authenticate response here.
 */
package ai.brireno.medialabauth;

import com.google.gson.annotations.SerializedName;

class AuthenticateResponse {
    @SerializedName("session_token")
    String sessionToken;
}
