/*
 * Collects five required ad settings through a chainable builder and turns them into a
 * VideoRequest. build() checks every field before constructing, and the constructor reads the
 * builder only once, so later builder changes don't reach a built request.
 */
package ai.brireno.medialabads2.video

import ai.brireno.medialabads2.data.Delivery
import ai.brireno.medialabads2.data.Placement
import ai.brireno.medialabads2.data.PlaybackMethod
import ai.brireno.medialabads2.data.Position
import ai.brireno.medialabads2.data.Type
import ai.brireno.medialabads2.data.VideoRequest

class StreamAdRequest(builder: Builder) {

    /**
     * The non-null assertions throw NullPointerException only if the constructor is called
     * directly with an incomplete builder, because build() checks each field first.
     */
    val bundleRequest: VideoRequest = VideoRequest(
        0,
        0,
        builder.type!!,
        builder.placement!!,
        builder.position!!,
        builder.playbackMethod!!,
        builder.delivery!!
    )

    class Builder {
        var type: Type? = null
        var position: Position? = null
        var placement: Placement? = null
        var playbackMethod: PlaybackMethod? = null
        var delivery: Delivery? = null

        fun type(type: Type) = apply { this.type = type }
        fun position(position: Position) = apply { this.position = position }
        fun placement(placement: Placement) = apply { this.placement = placement }
        fun playbackMethod(playbackMethod: PlaybackMethod) =
            apply { this.playbackMethod = playbackMethod }

        fun delivery(delivery: Delivery) = apply { this.delivery = delivery }
        // Reports only the first missing field in this order: with both type and position unset,
        // the message is "Type is null".
        fun build(): StreamAdRequest {
            require(type != null) { "Type is null" }
            require(position != null) { "Position is null" }
            require(placement != null) { "Placement is null" }
            require(playbackMethod != null) { "Playback method is null" }
            require(delivery != null) { "Delivery type is null" }
            return StreamAdRequest(this)
        }
    }
}

/**
 * True only for requests whose type is PRE_ROLL.
 */
val VideoRequest.isPreRoll: Boolean
    get() = type == Type.PRE_ROLL
