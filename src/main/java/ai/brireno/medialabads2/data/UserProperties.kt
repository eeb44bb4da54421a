package ai.brireno.medialabads2.data

import ai.brireno.medialabads2.BrireNoAdsSdkManager

/**
 * Used for encapsulating [User] properties and setting them on the SDK. Allows optional values.
 */
class UserProperties {

    /**
     * Each setter raises a pending flag, so an explicit null can be told apart from never set.
     */
    var publisherUid: String? = null
        set(value) {
            pendingUid = true
            field = value
        }
    var age: Int? = null
        set(value) {
            pendingAge = true
            field = value
        }
    var gender: UserGender? = null
        set(value) {
            pendingGender = true
            field = value
        }
    var email: String? = null
        set(value) {
            pendingEmail = true
            field = value
        }
    var phone: String? = null
        set(value) {
            pendingPhone = true
            field = value
        }
    var urls: List<String>? = null
        set(value) {
            pendingUrls = true
            field = value
        }

    internal var pendingUid = false
    internal var pendingAge = false
    internal var pendingGender = false
    internal var pendingEmail = false
    internal var pendingPhone = false
    internal var pendingUrls = false

    companion object {

        /**
         * Only fields that were set are pushed. A null age or gender is skipped, while a null uid,
         * email, phone or urls is passed on as is.
         */
        internal fun UserProperties.setProps(sdk: BrireNoAdsSdkManager) {
            if (pendingUid) sdk.publisherUid = publisherUid
            if (pendingAge && age != null) sdk.userAge = age!!
            if (pendingGender && gender != null) sdk.userGender = gender!!
            if (pendingEmail) sdk.userEmail = email
            if (pendingPhone) sdk.userPhone = phone
            if (pendingUrls) sdk.contentUrls = urls
        }
    }
}
