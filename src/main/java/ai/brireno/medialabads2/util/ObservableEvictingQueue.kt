/*
 * Implements Queue over a Guava EvictingQueue, which drops its oldest element once maxSize is
 * reached, and tells registered observers after mutations. Public members are synchronized on this
 * object, so changes to the observer list and notifications stay serialized. Observers receive the
 * live inner queue rather than a snapshot, and they run while that lock is held.
 */
package ai.brireno.medialabads2.util

import com.google.common.collect.EvictingQueue
import com.google.common.collect.Queues
import java.util.Queue

class ObservableEvictingQueue<T>(private val maxSize: Int) : Queue<T> {

    /**
     * Touched only from methods that hold this object's lock.
     */
    private val observers = mutableListOf<Observer<T>>()

    private val insider: Queue<T> = Queues.synchronizedQueue(
        EvictingQueue.create(maxSize)
    )

    @Synchronized
    override fun contains(element: T): Boolean {
        return insider.contains(element)
    }

    @Synchronized
    override fun containsAll(elements: Collection<T>): Boolean {
        return insider.containsAll(elements)
    }

    @Synchronized
    override fun isEmpty(): Boolean {
        return insider.isEmpty()
    }

    @Synchronized
    override fun iterator(): MutableIterator<T> {
        return insider.iterator()
    }

    @Synchronized
    override fun add(element: T): Boolean {
        // add, remove, addAll and removeAll notify whatever their result; offer, retainAll and
        // poll notify only when something changed.
        return insider.add(element).also {
            notifyObservers()
        }
    }

    @Synchronized
    override fun remove(element: T): Boolean {
        return insider.remove(element).also {
            notifyObservers()
        }
    }

    @Synchronized
    override fun addAll(elements: Collection<T>): Boolean {
        return insider.addAll(elements).also {
            notifyObservers()
        }
    }

    @Synchronized
    override fun removeAll(elements: Collection<T>): Boolean {
        return insider.removeAll(elements).also {
            notifyObservers()
        }
    }

    @Synchronized
    override fun retainAll(elements: Collection<T>): Boolean {
        return insider.retainAll(elements).also {
            if (it) {
                notifyObservers()
            }
        }
    }

    override val size: Int
        get() = maxSize

    interface Observer<T> {
        fun onChanged(newList: Queue<T>)
    }

    @Synchronized
    fun addObserver(observer: Observer<T>) {
        observers.add(observer)
        // Called at once with the current contents, so a new observer sees the state without
        // waiting for the next change.
        observer.onChanged(insider)
    }

    @Synchronized
    fun removeObserver(observer: Observer<T>) {
        observers.remove(observer)
    }

    /**
     * Not synchronized itself; every caller already holds the lock.
     */
    private fun notifyObservers() {
        observers.forEach { observer ->
            observer.onChanged(insider)
        }
    }

    @Synchronized
    override fun offer(e: T): Boolean {
        return insider.offer(e).also {
            if (it) {
                notifyObservers()
            }
        }
    }

    @Synchronized
    override fun remove(): T {
        // An empty queue throws here, so no notification is sent.
        return insider.remove().also {
            notifyObservers()
        }
    }

    @Synchronized
    override fun poll(): T? {
        // An empty queue returns null and notifies nobody.
        return insider.poll()?.also {
            notifyObservers()
        }
    }

    @Synchronized
    override fun element(): T {
        return insider.element()
    }

    @Synchronized
    override fun peek(): T? {
        return insider.peek()
    }

    @Synchronized
    override fun clear() {
        insider.clear()
        notifyObservers()
    }
}
