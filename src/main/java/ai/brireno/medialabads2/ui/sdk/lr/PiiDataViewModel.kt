/*
 * Edits the user's email and phone from two text fields. The text-change callbacks only buffer the
 * typed text; updateMail and updatePhone copy a buffer into User and publish the stored value to
 * liveEmail or livePhone. The user field is lateinit and is not injected in this class, so it must
 * be filled before either update runs.
 */
package ai.brireno.medialabads2.ui.sdk.lr

import ai.brireno.medialabads2.BR
import ai.brireno.medialabads2.R
import ai.brireno.medialabads2.data.User
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brireno.dynamic.DynamicViewModel
import javax.inject.Inject

/**
 * Shows the user's email and phone number and sets them from the text fields.
 */
class PiiDataViewModel : DynamicViewModel(R.layout.pii_data_item_layout) {

    @Inject
    internal lateinit var user: User

    private val emailData = MutableLiveData<String?>()
    private val phoneData = MutableLiveData<String?>()

    val liveEmail: LiveData<String?>
        get() = emailData

    val livePhone: LiveData<String?>
        get() = phoneData

    override val variableId: Int = BR.obj

    private var mailText: String? = null
    private var phoneText: String? = null

    /**
     * The parameters fit a data-binding text-changed handler. Only the full text is kept; start,
     * before and count are ignored.
     */
    fun mailTextChange(s: CharSequence, start: Int, before: Int, count: Int) {
        mailText = s.toString()
    }

    fun phoneTextChange(s: CharSequence, start: Int, before: Int, count: Int) {
        phoneText = s.toString()
    }

    /**
     * An empty field clears the email.
     */
    fun updateMail() {
        // An empty or never-typed buffer stores null, so pressing update before typing clears the
        // email.
        user.email = if (mailText.isNullOrEmpty()) null else mailText
        // Publishes what User holds after the assignment, not the buffer itself.
        emailData.value = user.email
    }

    fun updatePhone() {
        // Same rule as for the email: an empty or untyped buffer stores null.
        user.phone = if (phoneText.isNullOrEmpty()) null else phoneText
        phoneData.value = user.phone
    }
}
