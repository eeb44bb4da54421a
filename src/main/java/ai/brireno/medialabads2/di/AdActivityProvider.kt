/*
 * Holds the activity an ad should use, with a placeholder DummyActivity standing in when none is
 * given, and calls registered callbacks each time a real activity replaces the previous one.
 * Callbacks are held weakly, so one stays registered only while something else keeps a strong
 * reference to it.
 */
package ai.brireno.medialabads2.di

import android.app.Activity
import android.os.Build
import java.lang.ref.WeakReference

class AdActivityProvider(
    activity: Activity? = null,
) {

    private val dummyActivity = DummyActivity()

    private val observers: ArrayList<WeakReference<(Activity) -> Unit>> = arrayListOf()

    var activity : Activity = dummyActivity
        set(value) {
            if (field != value){
                field = value
                // Switching to the placeholder stores it but tells no observer.
                if (value is DummyActivity) return

                // Notify live observers and drop the ones that were garbage collected
                val iterator = observers.iterator()
                while (iterator.hasNext()) {
                    val o = iterator.next().get()
                    if (o !=null) o.invoke(value)
                    else iterator.remove()
                }
            }
         }

    init {
        this.activity = activity ?: dummyActivity
    }

    internal fun addObserver(observer: (Activity) -> Unit) {
        observers.add(WeakReference(observer))
    }

    /**
     * Returns null below API 24, where multi-window state cannot be queried.
     */
    internal fun isInMultiWindowMode() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) activity.isInMultiWindowMode else null

    internal fun setActivity(activity: Activity?) {
        this.activity = activity ?: dummyActivity
    }

}
