/*
 * Enum of three states; ordinals follow declaration order, with NOT_INITIALIZED as 0.
 */
package com.selmemex.ats.model

/**
 * State of the ATS SDK.
 */
enum class SdkStatus {
    NOT_INITIALIZED,
    READY,
    FAILED
}
