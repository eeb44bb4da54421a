/*
 * Gson fills these fields from the JSON of the user/new GET response.
 */
package ai.brireno.medialabauth;

import com.google.gson.annotations.SerializedName;

class NewUserResponse {
    @SerializedName("expected")
    int expected;

    @SerializedName("token")
    String token;
}
