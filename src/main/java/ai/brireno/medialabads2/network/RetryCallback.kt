/*
 * Retries a Retrofit call by re-enqueueing a clone of it on the main-thread Handler after a
 * network failure or an unsuccessful response. The delay starts at 200 ms and doubles after each
 * scheduled retry (200, 400, 800 ms…). The same instance handles every clone, so retryCount and
 * the delay build up across attempts. Retries stop once retryCount reaches maxRetries, or when the
 * status code is in the permanent set. The optional hooks run after each attempt, after any retry
 * has been scheduled.
 */
package ai.brireno.medialabads2.network

import ai.brireno.medialabads2.util.BrireNoLog
import android.os.Handler
import android.os.Looper
import androidx.annotation.CallSuper
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@RestrictTo(RestrictTo.Scope.LIBRARY)
open class RetryCallback<T>(
    private val maxRetries: Int = Int.MAX_VALUE,
    permanentlyFailingStatusCodes: Collection<Int>? = null,
) : Callback<T> {

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal var isRetrying = false

    /**
     * Counts retries scheduled so far; it is compared against maxRetries before each new one.
     */
    private var retryCount = 0

    @VisibleForTesting
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * The set of status codes that will never be retried.
     * -1 stands for a failure without any response.
     */
    private val permanentlyFailingStatusCodes = mutableSetOf(400)

    private var retryDelayMillis = 200L

    internal var onResponseCallback: ((Call<T>, Response<T>) -> Unit)? = null
    internal var onFailureCallback: ((Call<T>, Throwable) -> Unit)? = null

    private fun scheduleRetry(call: Call<T>) {
        BrireNoLog.v("CmpRetryCallback", "Retrying with delay: $retryDelayMillis")
        // Stays true until the cloned call reports back, and each callback resets it first.
        isRetrying = true
        retryCount++
        handler.postDelayed({
            // A Retrofit Call can run only once, so each retry enqueues a fresh clone with this
            // same callback.
            call.clone().enqueue(this)
        }, retryDelayMillis)
        retryDelayMillis *= 2
    }

    @CallSuper
    open override fun onFailure(call: Call<T>, t: Throwable) {
        isRetrying = false
        if (retryCount < maxRetries) {
            // A failure has no status code, so it is retried unless -1 was put in the permanent
            // set.
            if (!permanentlyFailingStatusCodes.contains(-1)) {
                scheduleRetry(call)
            }
        }

        onFailureCallback?.invoke(call, t)
    }

    @CallSuper
    open override fun onResponse(call: Call<T>, response: Response<T>) {
        isRetrying = false
        if (!response.isSuccessful) {
            if (retryCount < maxRetries) {
                if (!permanentlyFailingStatusCodes.contains(response.code())) {
                    scheduleRetry(call)
                }
            }
        }
        onResponseCallback?.invoke(call, response)
    }

    companion object {}

    init {
        // Property initializers run first, so 400 is already present; extra codes are added to it,
        // and null adds nothing.
        this.permanentlyFailingStatusCodes += permanentlyFailingStatusCodes ?: emptyList()
    }
}
