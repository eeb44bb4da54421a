/*
 * Gives a media URL its own type, usually stored unboxed as a String.
 */
package ai.brireno.medialabads2.video.internal

@JvmInline
value class Content(val url: String)
