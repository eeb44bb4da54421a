/*
 * Email case of the sealed identifier; as a data class it compares by address.
 */
package com.selmemex.ats.model

data class LREmailIdentifier(val email: String) : LRIdentifierData()
