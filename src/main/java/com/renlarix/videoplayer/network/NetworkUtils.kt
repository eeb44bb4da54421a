/*
 * Stateless helper object that maps SDK errors to VAST error values.
 */
package com.renlarix.videoplayer.network

import com.renlarix.sdk.exception.BaseError
import java.net.SocketTimeoutException

/**
 * Network helpers of the video player.
 */
object NetworkUtils {

    /**
     * A media file probe error as VAST reports it: a timeout is 402, anything else 401 (file not
     * found).
     */
    fun toVastError(error: BaseError): VastError {
        // Only the direct cause is checked: a timeout wrapped inside another exception still maps
        // to 401.
        val code = if (error.cause is SocketTimeoutException) {
            VastError.MEDIA_FILE_TIMEOUT
        } else {
            VastError.MEDIA_FILE_NOT_FOUND
        }
        return VastError(code, error.message)
    }
}
