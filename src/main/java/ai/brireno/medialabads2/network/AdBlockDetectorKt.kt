@file:JvmName("AdBlockDetectorKt")

package ai.brireno.medialabads2.network

import java.util.Locale

/**
 * Replaces all the spaces in a String with "_" and changes the whole String to lowercase to bring
 * it into snake case
 *
 * returns converted String
 * **/
internal fun String.toSnakeCase(): String{
    // e.g. "Ping Test" becomes "ping_test"; Locale.US keeps lowercasing the same on every device
    // locale.
    return this.replace(" ", "_").lowercase(
        Locale.US)}

/**
 * Removes "http://", "https://", "-", ":", "/" and replace "." with "_" and then preps the String
 * for analytics
 *
 * returns formatted url String
 * **/
fun String.formatUrlForAnalytics(): String{
    val urlReplacementChars = "(?:http:\\/\\/|https:\\/\\/|-|:|\\/)".toRegex()

    return this.replace(urlReplacementChars, "")
        .replace(".", "_")
        .lowercase(Locale.US)

}
