/*
 * Setup states of a stream; init relies on their declaration order.
 */
package ai.brireno.medialabads2.video

enum class InStreamState {
    IDLE,
    INITIALIZING,
    INITIALIZED
}
