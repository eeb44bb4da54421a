/*
 * Lists what a bid can lead to: ad server, render, or nothing.
 */
package ai.brireno.medialabads2.data

enum class BidAction {
    AD_SERVER,

    RENDER,

    /** Do nothing */
    DO_NOTHING
}
