/*
 * Pairs a loaded ad view, if any, with its result code.
 */
package ai.brireno.medialabads2.banners.internal

data class AdResult (val adView: AdView?, val code: Int?)
