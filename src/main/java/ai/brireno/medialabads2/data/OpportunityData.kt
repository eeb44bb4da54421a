/*
 * Carries device, location, advertising and user details as one record, which Gson writes and
 * reads under the snake_case keys given in the SerializedName annotations. Every field is
 * internal, so code outside the module can read the values only through the tests_ accessors. Most
 * fields are nullable. The caller must supply screenOrientation and connectionType, and platform
 * is "android" unless another value is passed.
 */
package ai.brireno.medialabads2.data

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class OpportunityData(
  @SerializedName("latitude")
  internal val latitude: Double?,
  @SerializedName("longitude")
  internal val longitude: Double?,
  @SerializedName("location_accuracy_meters")
  internal val accuracy: Float?,
  @SerializedName("location_enabled")
  internal val locationEnabled: Boolean?,
  @SerializedName("location_timestamp")
  internal val locationTimestamp: Long?,
  @SerializedName("aaid")
  internal val advertisingID: String?,
  @SerializedName("device_width")
  internal val deviceWidth: Int?,
  @SerializedName("device_height")
  internal val deviceHeight: Int?,
  @SerializedName("device_ppi")
  internal val devicePpi: Float?,
  @SerializedName("pxratio")
  internal val devicePxRatio: Float?,
  @SerializedName("device_sha1")
  internal val deviceSha1: String?,
  @SerializedName("device_md5")
  internal val deviceMd5: String?,
  @SerializedName("limited_ad_tracking")
  internal val limitedAdTracking: Boolean?,
  @SerializedName("carrier")
  internal val carrier: String?,
  @SerializedName("gender")
  internal val gender: String?,
  @SerializedName("age")
  internal val age: Int?,
  @SerializedName("screen_orientation")
  internal val screenOrientation: String,
  @SerializedName("platform")
  internal val platform: String = "android",
  @SerializedName("connection_type")
  internal val connectionType: Int,
  @SerializedName("email")
  internal val email: String?,
  @SerializedName("phone")
  internal val phone: String?,
  @SerializedName("lr_envelope")
  internal val envelope: EnvelopeData?
) {
  // The numeric and boolean accessors turn null into zero or false, so a test cannot tell a
  // missing value from a real zero; for example, accuracy null gives 0f.
  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_getAccuracy() = accuracy ?: 0f

  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_getAge() = age ?: 0

  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_getLatitude() = latitude ?: 0.0

  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_getLongitude() = longitude ?: 0.0

  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_ismLimitedAdTracking() = limitedAdTracking ?: false

  // The string accessors return the nullable field as it is, with nothing in place of null.
  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_getAdvertisingID() = advertisingID

  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_getDeviceMd5() = deviceMd5

  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_getDeviceSha1() = deviceSha1

  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_getGender() = gender

  // Platform is non-null, so this accessor never returns null.
  @RestrictTo(RestrictTo.Scope.TESTS)
  fun tests_getPlatform() = platform
}
