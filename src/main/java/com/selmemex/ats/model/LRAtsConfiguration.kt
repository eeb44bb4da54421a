package com.selmemex.ats.model

/**
 * Settings for initializing the ATS SDK: the app id it was issued, and whether it runs in test mode.
 */
data class LRAtsConfiguration(val appId: String, val isTestMode: Boolean)
