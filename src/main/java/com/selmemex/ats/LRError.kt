/*
 * An immutable error value holding a message, with data-class equality and copying.
 */
package com.selmemex.ats

data class LRError(val message: String) {
}
