/*
 * Follows one event container at a time. selectTag detaches the listener from the previous
 * container, fetches the container for the new tag and attaches the listener there. The listener
 * turns every change of the queue into a single text and posts it to events. onCleared detaches
 * the listener so the container no longer holds or calls this view model.
 */
package ai.brireno.medialabads2.ui.sdk.logs

import ai.brireno.medialabads2.BR
import ai.brireno.medialabads2.R
import ai.brireno.medialabads2.util.GlobalEventContainer
import ai.brireno.medialabads2.util.ObservableEventContainer
import ai.brireno.medialabads2.util.ObservableEvictingQueue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brireno.dynamic.DynamicViewModel
import java.util.Queue

/**
 * Shows the events logged by one of the SDK's event containers, newest last.
 */
class MLEventsViewModel(private val globalEventContainer: GlobalEventContainer) :
    DynamicViewModel(R.layout.controller_events_item_layout) {

    /**
     * Private mutable source behind events, written only with postValue.
     */
    private val eventsData = MutableLiveData<String?>()

    val events: LiveData<String?>
        get() = eventsData

    override val variableId: Int = BR.obj

    /** Tags of the event containers that exist so far. */
    val tags: List<String>
        get() = GlobalEventContainer.getRegisteredTags()

    private var container: ObservableEventContainer? = null

    private val listener = object : ObservableEvictingQueue.Observer<String> {
        // Example: a queue holding "a" then "b" becomes "a\n\nb". The queue's iteration order
        // decides the order shown.
        override fun onChanged(newList: Queue<String>) {
            // postValue: the queue may change off the main thread.
            eventsData.postValue(newList.joinToString("\n\n"))
        }
    }

    /**
     * Shows the events of the container with [tag] and follows its changes.
     */
    fun selectTag(tag: String) {
        container?.removeObserver(listener)
        container = globalEventContainer.getOrInitContainer(tag)
        // addObserver returns a non-null Unit, so the elvis branch runs only when
        // getOrInitContainer gives null; the shown text is then cleared.
        container?.addObserver(listener) ?: eventsData.postValue(null)
    }

    override fun onCleared() {
        container?.removeObserver(listener)
        super.onCleared()
    }
}
