package com.selmemex.ats.model

/**
 * An identity envelope returned for an identifier; [envelope] is the encoded envelope string, null
 * when none was issued.
 */
data class Envelope(val envelope: String?)
