/*
 * Changeable adaptive flag paired with a fixed height in dp.
 */
package ai.brireno.medialabads2.di

class AdaptiveConfig(
    var isAdaptive : Boolean,
    val heightDp: Float,
)
