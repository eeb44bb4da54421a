@file:JvmName("UserKt")

package ai.brireno.medialabads2.data

// Preference keys for stored user profile values
const val USER_PREF_KEY_PUB_UID = "ai.brireno.pub_uid"
/**
 * Keys share the "ai.brireno." prefix and must stay stable to read back saved values.
 */
const val USER_PREF_KEY_GENDER = "ai.brireno.gender"
const val USER_PREF_KEY_AGE = "ai.brireno.age"
const val USER_PREF_KEY_EMAIL = "ai.brireno.email_address"
const val USER_PREF_KEY_PHONE = "ai.brireno.phone_number"
