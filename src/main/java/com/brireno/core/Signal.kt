/*
 * Base type of the signal contracts, requiring only invalidate().
 */
package com.brireno.core

interface Signal {

    fun invalidate()
}
