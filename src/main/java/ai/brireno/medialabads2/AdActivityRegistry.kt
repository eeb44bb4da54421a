/*
 * Keeps track of the ad-showing activities that are alive and picks one of them as the root
 * activity. registerAdActivity adds an activity to the set and attaches a lifecycle observer to
 * it. The first activity in an empty set becomes root, and RootActivityListener objects hear about
 * each change. When a registered activity is destroyed, its observer removes it. If it was root,
 * the earliest remaining activity takes over; if none remain and it is finishing, root is cleared
 * to null.
 */
package ai.brireno.medialabads2

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class AdActivityRegistry {
    /**
     * mutableSetOf keeps insertion order, so first() is the earliest-registered activity still
     * alive.
     */
    private val registeredActivities: MutableSet<ComponentActivity> = mutableSetOf()

    private val rootListeners: MutableSet<RootActivityListener> = mutableSetOf()

    private var currentRootActivity: ComponentActivity? = null

    val rootActivity: Activity?
        get() = currentRootActivity

    fun addRootListener(listener: RootActivityListener): Boolean {
        val result = rootListeners.add(listener)
        currentRootActivity?.let {
            if (result) {
                // Only a newly added listener triggers this, and then every listener, not just the
                // new one, is told the current root.
                rootListeners.forEach { listener -> listener.onRootActivityChanged(it) }
            }
        }
        return result
    }

    fun removeRootListener(listener: RootActivityListener): Boolean =
        rootListeners.remove(listener)

    fun registerAdActivity(activity: ComponentActivity) {
        if (registeredActivities.add(activity)) {
            activity.lifecycle.addObserver(LifeCycleObserver(activity))
            // Only the registration that fills an empty set picks a root; later activities never
            // replace an existing root.
            if (registeredActivities.size == 1) {
                registeredActivities.first().dispatchChange()
            }
        }
    }

    // Makes this activity the root and notifies all listeners
    private fun ComponentActivity.dispatchChange() {
        currentRootActivity = this
        rootListeners.forEach { listener -> listener.onRootActivityChanged(this) }
    }

    inner class LifeCycleObserver(private val activity: ComponentActivity): DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            if (registeredActivities.remove(activity)) {
                if (registeredActivities.isEmpty()) {
                    // If the last activity is destroyed but not finishing, root and listeners are
                    // left as they were.
                    if (activity.isFinishing) {
                        currentRootActivity = null
                        rootListeners.forEach { listener -> listener.onRootActivityChanged(null) }
                    }
                } else {
                    if (activity == currentRootActivity) {
                        // The earliest-registered survivor becomes root; destroying a non-root
                        // activity changes nothing for listeners.
                        registeredActivities.first().dispatchChange()
                    }
                }
            }
            // The observer detaches itself on every destroy, even when the activity was already
            // gone from the set.
            activity.lifecycle.removeObserver(this)
        }
    }
}
