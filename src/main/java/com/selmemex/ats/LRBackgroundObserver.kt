/*
 * A lifecycle observer that tells AtsController whether the app is in the foreground, setting true
 * on start and false on stop.
 */
package com.selmemex.ats

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import core.AtsController

class LRBackgroundObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        AtsController.setAppInForeground(true)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        AtsController.setAppInForeground(false)
    }
}
