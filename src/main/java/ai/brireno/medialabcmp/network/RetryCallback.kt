/*
 * A Retrofit callback that re-sends a failed call with exponential back-off and forwards every
 * outcome to optional listeners. A transport failure or an unsuccessful response triggers a retry
 * unless the retry budget is spent or the status is permanent. The listener is called either way,
 * so it sees every attempt and can check isRetrying to tell whether another attempt is pending.
 */
package ai.brireno.medialabcmp.network

import ai.brireno.medialabcmp.BrireNoLog
import android.os.Handler
import androidx.annotation.CallSuper
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import java.net.HttpURLConnection.HTTP_BAD_REQUEST
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class RetryCallback<T>(
    private val maxRetries: Int = Int.MAX_VALUE,
    permanentlyFailingStatusCodes: Collection<Int>? = null
) : Callback<T> {
    companion object

    internal var onResponseCallback: ((Call<T>, Response<T>) -> Unit)? = null
    internal var onFailureCallback: ((Call<T>, Throwable) -> Unit)? = null

    private var retrying = false
    internal val isRetrying: Boolean
        get() = retrying

    private var retryCount = 0
    /**
     * 400 always counts as permanent. Transport failures are checked as status -1, so they are
     * retried unless -1 is passed in.
     */
    private var permanentlyFailingStatusCodes: MutableSet<Int> = mutableSetOf(HTTP_BAD_REQUEST)

    private fun isRetryable(status: Int): Boolean {
        return retryCount < maxRetries && !permanentlyFailingStatusCodes.contains(status)
    }

    @VisibleForTesting
    internal val handler = Handler()
    private var retryDelay: Long = 200

    init {
        this.permanentlyFailingStatusCodes.addAll(permanentlyFailingStatusCodes ?: emptyList())
    }

    @CallSuper
    override fun onFailure(call: Call<T>, t: Throwable) {
        retrying = false
        if (isRetryable(-1)) {
            scheduleRetry(call)
        }
        onFailureCallback?.invoke(call, t)
    }

    @CallSuper
    override fun onResponse(call: Call<T>, response: Response<T>) {
        retrying = false
        if (!response.isSuccessful && isRetryable(response.code())) {
            scheduleRetry(call)
        }
        onResponseCallback?.invoke(call, response)
    }

    private fun scheduleRetry(call: Call<T>) {
        BrireNoLog.v("CmpRetryCallback", "Retrying with delay: $retryDelay")
        retrying = true
        retryCount++
        handler.postDelayed(
            object : Runnable {
                override fun run() {
                    // A Retrofit call runs only once, so a clone is enqueued with this same
                    // callback, which carries the count and delay across attempts.
                    call.clone().enqueue(
                        this@RetryCallback
                    )
                }
            },
            retryDelay
        )
        // Successive delays run 200, 400, 800 ms and so on.
        retryDelay *= 2
    }
}
