/*
 * Phone case of the sealed identifier; as a data class it compares by number.
 */
package com.selmemex.ats.model

data class LRPhoneIdentifier(val phoneNumber: String) : LRIdentifierData()
