/*
 * Describes a video ad request: size in dip, break type, placement, position, playback method and
 * delivery.
 */
package ai.brireno.medialabads2.data

data class VideoRequest(
    val widthInDip: Int,
    val heightInDip: Int,
    val type: Type,
    val placement: Placement,
    val position: Position,
    val playbackMethod: PlaybackMethod,
    val delivery: Delivery
) : BundleRequest
