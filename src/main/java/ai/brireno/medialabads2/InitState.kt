/*
 * Lists the stages a SelmeMex initialization passes through, from idle to success or failure.
 */
package ai.brireno.medialabads2

internal enum class InitState {
    IDLE,
    INITIALIZING,
    INIT_SUCCEEDED,
    INIT_FAILED
}
