/*
 * These are load, start and completion callbacks for an in-stream ad, and their empty defaults
 * make each one optional.
 */
package ai.brireno.medialabads2.video

import ai.brireno.medialabads2.data.VideoRequest

interface VideoAdInStreamListener {
    fun onVideoAdLoaded(adRequest: VideoRequest) {
    }

    fun onVideoAdStarted(adRequest: VideoRequest) {
    }

    fun onVideoAdCompleted(adRequest: VideoRequest) {
    }
}
