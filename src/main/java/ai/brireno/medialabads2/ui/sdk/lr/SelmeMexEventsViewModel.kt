/*
 * Backs a list item that shows the latest events from the shared "LREventContainer" and forwards
 * the typed email and phone to BrireNoAds. The view model registers a queue observer when it is
 * created and removes it in onCleared. Each queue change is turned into one numbered text that is
 * posted to events. The text-change callbacks only record the field contents, and nothing reaches
 * the SDK until updateMail or updatePhone is called.
 */
package ai.brireno.medialabads2.ui.sdk.lr

import ai.brireno.medialabads2.BR
import ai.brireno.medialabads2.BrireNoAds
import ai.brireno.medialabads2.BrireNoAdsSdkManager
import ai.brireno.medialabads2.R
import ai.brireno.medialabads2.util.ObservableEventContainer
import ai.brireno.medialabads2.util.ObservableEvictingQueue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brireno.dynamic.DynamicViewModel

import java.util.Queue

/**
 * Shows recent SelmeMex events and lets the user set the SDK email and phone from text fields.
 */
class SelmeMexEventsViewModel : DynamicViewModel(R.layout.selmemex_events_item_layout) {
    private val eventsData = MutableLiveData<String?>()
    private val eventsLiveData = eventsData as LiveData<String?>


    val events: LiveData<String?>
        get() = eventsLiveData

    private var mailText: String? = null

    fun mailTextChange(s: CharSequence, start: Int, before: Int, count: Int) {
        mailText = s.toString()
    }

    fun updateMail() {
        // An empty or never-typed field is sent as null rather than as an empty string.
        BrireNoAds.instance.setUserEmail(if (mailText.isNullOrEmpty()) null else mailText)
    }

    private var phoneText: String? = null

    fun phoneTextChange(s: CharSequence, start: Int, before: Int, count: Int) {
        phoneText = s.toString()
    }

    fun updatePhone() {
        BrireNoAds.instance.setUserPhone(if (phoneText.isNullOrEmpty()) null else phoneText)
    }

    /**
     * Declared before the init block, so it is already assigned when init registers it.
     */
    private val listener: ObservableEvictingQueue.Observer<String> = object : ObservableEvictingQueue.Observer<String> {
        override fun onChanged(newList: Queue<String>) {
            // postValue may be called from any thread, and the UI receives the text on the main
            // thread.
            eventsData.postValue(
                newList.asSequence()
                    .let {
                        // Only the five most recent events are shown
                        if (newList.size > 5) {
                            // With eight queued events, the first three are dropped and the last
                            // five are numbered 1) to 5).
                            it.drop(newList.size - 5)
                        } else it
                    }
                    .mapIndexed { index, s -> "${index + 1}) $s" }
                    .joinToString("\n\n")
            )
        }
    }

    init {
        eventContainer?.addObserver(listener)
    }

    private val eventContainer: ObservableEventContainer?
        get() = BrireNoAdsSdkManager.instance.globalEventContainer.getOrInitContainer("LREventContainer")


    override val variableId: Int = BR.obj

    override fun onCleared() {
        eventContainer?.removeObserver(listener)
        super.onCleared()
    }
}
