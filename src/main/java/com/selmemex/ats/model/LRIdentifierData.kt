package com.selmemex.ats.model

/**
 * An identifier an envelope can be requested for: an email address or a phone number.
 */
sealed class LRIdentifierData
