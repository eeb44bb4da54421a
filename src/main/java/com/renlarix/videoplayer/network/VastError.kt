/*
 * Plain value class pairing a VAST code with an optional message; the companion names three of the
 * codes.
 */
package com.renlarix.videoplayer.network

/**
 * A VAST error: the code of the VAST error table and a message.
 */
class VastError(val code: Int, val message: String?) {
    companion object {
        const val GENERAL_LINEAR_ERROR = 400
        const val MEDIA_FILE_NOT_FOUND = 401
        const val MEDIA_FILE_TIMEOUT = 402
    }

    override fun toString(): String = "VastError(code=$code, message=$message)"
}
