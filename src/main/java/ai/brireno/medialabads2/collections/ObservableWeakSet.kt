/*
 * A mutable set whose elements and observers are both held only weakly, each in a set backed by a
 * WeakHashMap, so either can disappear once nothing else references it. Reads and iteration go
 * straight to the element set. The add, addAll, remove, removeAll and clear methods forward to
 * that set and then call every registered observer with the affected elements. Elements dropped by
 * garbage collection vanish without any observer call. An observer stays registered only while its
 * owner keeps a strong reference to it.
 */
package ai.brireno.medialabads2.collections

import android.annotation.TargetApi

import androidx.annotation.RestrictTo

import java.util.Collections
import java.util.Spliterator
import java.util.WeakHashMap

/**
 * Set that holds its elements and its observers weakly and notifies the observers
 * of added and removed elements.
 */
class ObservableWeakSet<E> : MutableSet<E> {

    /**
     * Membership follows equals and hashCode of the elements; each entry goes away after its
     * element becomes unreachable.
     */
    private val items = Collections.newSetFromMap(WeakHashMap<E, Boolean>())

    /**
     * Observers are keyed weakly too, so an anonymous observer with no other reference may stop
     * receiving calls at any time.
     */
    private val observers = Collections.newSetFromMap(WeakHashMap<Observer<E>, Boolean>())

    /**
     * Spliterator is a Java 8 type available on Android only from API level 24.
     */
    @TargetApi(24)
    override fun spliterator(): Spliterator<E> {
        return items.spliterator()
    }

    interface Observer<E> {
        fun onItemsAdded(items: Collection<E>)
        fun onItemsRemoved(items: Collection<E>)
    }

    override val size: Int
        get() {
            return items.size
        }

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun iterator(): MutableIterator<E> {
        return items.iterator()
    }

    /**
     * Observers are called even when the element was already present and the set did not change.
     */
    override fun add(element: E): Boolean {
        val value = items.add(element)
        observers.forEach {
            it.onItemsAdded(arrayListOf(element))
        }
        return value
    }

    /**
     * Observers receive the whole argument collection, including elements that were already
     * present.
     */
    override fun addAll(elements: Collection<E>): Boolean {
        val value = items.addAll(elements)
        observers.forEach {
            it.onItemsAdded(elements)
        }
        return value
    }

    override fun clear() {
        // Copied before clearing so observers still receive the elements that were removed.
        val tmp = items.toMutableList()
        items.clear()
        observers.forEach {
            it.onItemsRemoved(tmp)
        }
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        // The argument is turned into a set so each membership test is a hash lookup rather than a
        // scan of a list.
        return items.retainAll(elements.toSet())
    }

    /**
     * Observers are called even when the element was absent.
     */
    override fun remove(element: E): Boolean {
        val value = items.remove(element)
        observers.forEach {
            it.onItemsRemoved(arrayListOf(element))
        }
        return value
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        val value = items.removeAll(elements)
        observers.forEach {
            it.onItemsRemoved(elements)
        }
        return value
    }

    override fun containsAll(elements: Collection<E>): Boolean {
        return items.containsAll(elements)
    }

    override fun contains(element: E): Boolean {
        return items.contains(element)
    }

    internal fun addObserver(observer: Observer<E>) {
        observers.add(observer)
    }

    internal fun removeObserver(observer: Observer<E>) {
        observers.remove(observer)
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getObservers(): Set<Observer<E>> {
        return observers
    }
}
