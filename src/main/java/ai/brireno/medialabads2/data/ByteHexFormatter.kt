/*
 * Formats one byte as two lowercase hex digits, so 10 becomes "0a".
 */
package ai.brireno.medialabads2.data

private object ByteHexFormatter : (Byte) -> String by({ "%02x".format(it) })
