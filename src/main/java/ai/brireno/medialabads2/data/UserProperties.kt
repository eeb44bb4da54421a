/*
 * Collects optional user profile changes and hands the assigned ones to the SDK manager. Each
 * property setter raises a matching pending flag, even when the value set is null. setProps reads
 * those flags to decide which SDK calls to make.
 */
package ai.brireno.medialabads2.data

import ai.brireno.medialabads2.BrireNoAdsSdkManager

/**
 * Used for encapsulating [User] properties and setting them on the SDK. Allows optional values.
 */
class UserProperties {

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

    /**
     * These flags record that a property was assigned, separate from its value, so assigning null
     * still counts; nothing here clears them.
     */
    internal var pendingUid = false
    internal var pendingAge = false
    internal var pendingGender = false
    internal var pendingEmail = false
    internal var pendingPhone = false
    internal var pendingUrls = false

    companion object {

        /**
         * A null age or gender is skipped even when assigned, while uid, email, phone and urls
         * pass null on to their setters.
         */
        internal fun setProps(props: UserProperties, sdk: BrireNoAdsSdkManager) = with(props) {
            if (pendingUid) sdk.setPublisherUid(publisherUid)
            if (pendingAge && age != null) sdk.setUserAge(age!!)
            if (pendingGender && gender != null) sdk.setUserGender(gender!!)
            if (pendingEmail) sdk.setUserEmail(email)
            if (pendingPhone) sdk.setUserPhone(phone)
            if (pendingUrls) sdk.setContentUrls(urls)
        }
    }
}
