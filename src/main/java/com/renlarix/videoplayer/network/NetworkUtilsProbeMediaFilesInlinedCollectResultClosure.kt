package com.renlarix.videoplayer.network

import com.renlarix.sdk.exception.BaseError
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.ErrorResult
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.logDebug
import com.renlarix.sdk.rx.FlowCollector

/**
 * Forwards the outcome of a media file probe to the completion callback,
 * mapping probe errors to VAST errors.
 */
class NetworkUtilsProbeMediaFilesInlinedCollectResultClosure<T>(
    private val completeCallback: (T?, VastError?) -> Unit
) : FlowCollector<Either<BaseError, T>> {

    /**
     * A successful outer result is forwarded to the callback; an outer failure (the Throwable side)
     * is mapped to a VAST error like a probe error.
     */
    override fun emit(result: Either<Throwable, Either<BaseError, T>>) {
        if (result is SuccessResult) {
            val value = result.value
            NetworkUtils.logDebug("Probe media files result -> $value")
            if (value is SuccessResult) {
                completeCallback(value.value, null)
            } else if (value is ErrorResult) {
                // A probe error arrives as a BaseError and is mapped to a VastError; the value
                // slot is then null.
                completeCallback(null, NetworkUtils.toVastError(value.value))
            }
        } else if (result is ErrorResult) {
            NetworkUtils.logDebug("Probe media files failed -> ${result.value}")
            completeCallback(null, NetworkUtils.toVastError(BaseError(result.value.message, result.value)))
        }
    }
}
