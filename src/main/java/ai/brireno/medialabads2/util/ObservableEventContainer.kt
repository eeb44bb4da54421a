/*
 * Wraps a bounded, observable queue of strings under a tag. The queue holds 500 entries unless a
 * size is given, and observer registration is logged under that tag.
 */
package ai.brireno.medialabads2.util

import android.util.Log

class ObservableEventContainer(
    val tag: String,
    queueSize: Int? = null
) {

    val queue = ObservableEvictingQueue<String>(
        maxSize = queueSize ?: 500
    )

    fun add(element: String): Boolean {
        // Once the queue is full, offering evicts the oldest entry and still notifies observers.
        return queue.offer(element)
    }

    fun addObserver(observer: ObservableEvictingQueue.Observer<String>) {
        Log.d(tag, "add observer $observer")
        queue.addObserver(observer)
    }

    fun removeObserver(observer: ObservableEvictingQueue.Observer<String>) {
        Log.d(tag, "remove observer $observer")
        queue.removeObserver(observer)
    }

}
