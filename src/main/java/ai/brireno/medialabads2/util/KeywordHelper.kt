/*
 * Builds and checks comma-separated "key:value" ad targeting keyword strings from four sources: an
 * ad unit id with a custom map, a bid's targeting JSON, an APS response's MoPub keywords, and user
 * gender and age. Each builder finishes by calling validateKeywordsFormatting. That method first
 * rejects '=' and '&' through validateCharactersInKeywords, then rejects any segment that is not a
 * key:value pair, and tracks an analytics event on either failure. When validation fails, base and
 * user-data builders return an empty string, and the append methods return their input unchanged.
 * getJsonObjectFromKeywords parses such a string into a JSON object.
 */
package ai.brireno.medialabads2.util

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.data.UserGender
import android.util.Log
import com.amazon.device.ads.DTBAdResponse
import com.google.gson.JsonObject
import org.json.JSONException

class KeywordHelper(private val analytics: Analytics) {

    fun validateCharactersInKeywords(
        keywordsString: String?
    ): Boolean {
        // Null input stays valid and sends no event. Both checks run, so a string holding both
        // characters logs twice but is tracked once below.
        var validKeywordCharacters = true

        keywordsString?.let {
            if (keywordsString.contains("=")) {
                BrireNoLog.e("KeywordHelper", "validateCharactersInKeywords - contains '='")
                validKeywordCharacters = false
            }

            if (keywordsString.contains("&")) {
                BrireNoLog.e("KeywordHelper", "validateCharactersInKeywords - contains '&'")
                validKeywordCharacters = false
            }
        }

        if (!validKeywordCharacters) {
            val properties = JsonObject()
            properties.addProperty("keywords", keywordsString)
            analytics.track(name = "MoPub Keywords Invalid Chars", properties = properties)
        }

        return validKeywordCharacters
    }

    /**
     * The ad unit id always comes first and map entries follow in HashMap iteration order. For
     * example, "abc" with {k=v} gives "ad_unit_id:abc,k:v". A key or value containing ',' or ':'
     * fails validation, and the whole result becomes "".
     */
    internal fun getBaseKeywords(
        adUnitId: String,
        baseCustomTargeting: HashMap<String, String>?
    ): String {
        val keywordsBuilder = StringBuilder()
        keywordsBuilder.append(KEY_AD_UNIT_ID)
        keywordsBuilder.append(KV_SEPARATOR)
        keywordsBuilder.append(adUnitId)

        baseCustomTargeting?.keys?.forEach { key ->
            keywordsBuilder.append(KV_DELIMITER)
            keywordsBuilder.append(key)
            keywordsBuilder.append(KV_SEPARATOR)
            keywordsBuilder.append(baseCustomTargeting[key])
        }

        val baseKeywords = keywordsBuilder.toString()
        return if (validateKeywordsFormatting(baseKeywords)) {
            BrireNoLog.v("KeywordHelper", "Base targeting keywords: $baseKeywords")
            baseKeywords
        } else {
            Log.e("KeywordHelper", "Invalid base keywords: $baseKeywords")
            ""
        }
    }

    internal fun appendAnaTargetingToKeywords(
        baseKeywords: String?,
        bid: AnaBid?
    ): String? {
        // A null bid passes the input through untouched, including a null input.
        if (bid == null) {
            return baseKeywords
        }

        val kvStringBuilder = StringBuilder()

        // The leading comma is needed only when there is non-blank base content to join onto.
        if (!baseKeywords.isNullOrBlank()) {
            kvStringBuilder.append(KV_DELIMITER)
        }

        kvStringBuilder
            .append(KEY_ANA_BID_ID)
            .append(KV_SEPARATOR)
            .append(bid.id)

        // Values are read with Gson's asString, which throws for a JSON object or array value.
        bid.targetingJson?.keySet()?.forEach { key ->
            val value = bid.targetingJson!![key].asString
            kvStringBuilder
                .append(KV_DELIMITER)
                .append(key)
                .append(KV_SEPARATOR)
                .append(value)
        }

        val anaBidKeywordString = kvStringBuilder.toString()
        // For example, base "ad_unit_id:abc", bid id 7 and targeting {hb:1} give
        // "ad_unit_id:abc,w_ana_bid_id:7,hb:1".
        val fullKeywords = if (baseKeywords.isNullOrBlank()) {
            anaBidKeywordString
        } else {
            baseKeywords + anaBidKeywordString
        }

        return if (validateKeywordsFormatting(fullKeywords)) {
            BrireNoLog.v("KeywordHelper", "appendAnaTargetingToKeywords: $fullKeywords")
            fullKeywords
        } else {
            Log.e("KeywordHelper", "Invalid keywords: $fullKeywords")
            // On failure all of the bid's keywords are dropped, not just the bad pair.
            baseKeywords
        }
    }

    internal fun appendApsTargetingToKeywords(baseKeywords: String?, dtbAdResponse: DTBAdResponse?): String? {
        if (dtbAdResponse == null) {
            return baseKeywords
        }

        // The comma goes in front of the APS keywords only when there is base content. With a
        // blank base, the result is the APS string alone.
        val mopubKeywords = if (baseKeywords.isNullOrBlank()) {
            dtbAdResponse.moPubKeywords
        } else {
            KV_DELIMITER + dtbAdResponse.moPubKeywords
        }
        val fullKeywords = if (baseKeywords.isNullOrBlank()) {
            mopubKeywords
        } else {
            baseKeywords + mopubKeywords
        }

        return if (validateKeywordsFormatting(fullKeywords)) {
            BrireNoLog.v("KeywordHelper", "appendApsTargetingToKeywords: $fullKeywords")
            fullKeywords
        } else {
            Log.e("KeywordHelper", "Invalid keywords: $fullKeywords")
            baseKeywords
        }
    }

    /**
     * Splits on ',' and then on ':'. Each segment must give exactly two parts, or be empty. So
     * "a:b,,c:d" and "" pass, while "a:b:c" (three parts) and "a" (one part) fail.
     */
    fun validateKeywordsFormatting(keywordsString: String?): Boolean {
        if (!validateCharactersInKeywords(keywordsString)) {
            // validateCharactersInKeywords(...) has already sent Analytics Event
            return false
        }

        keywordsString?.split(KV_DELIMITER)?.forEach { keywordMapStr ->
            val keyValuePair = keywordMapStr.split(KV_SEPARATOR)
            if (keyValuePair.isNotEmpty() && !(keyValuePair.count() == 2
                        || (keyValuePair.count() == 1 && keyValuePair[0].isEmpty()))) {
                BrireNoLog.e("KeywordHelper", "validateKeywordsFormatting - malformed")
                val properties = JsonObject()
                properties.addProperty("keywords", keywordsString)
                analytics.track(name = "MoPub Keywords Malformed", properties = properties)
                return false
            }
        }

        return true
    }

    /**
     * Only segments that split into exactly two parts are added, and values are stored as strings.
     * Since addProperty replaces an existing key, a repeated key keeps its last value. For
     * example, "m_age:30,x" gives {"m_age":"30"}.
     */
    internal fun getJsonObjectFromKeywords(keywordsString: String?): JsonObject {
        val jsonObj = JsonObject()

        if (keywordsString.isNullOrBlank()) {
            return JsonObject()
        }

        // Parse raw keywords into JSON key-value properties
        keywordsString.split(KV_DELIMITER).forEach { keywordMapStr ->
            val keyValuePair = keywordMapStr.split(KV_SEPARATOR)
            if (keyValuePair.count() == 2) {
                try {
                    jsonObj.addProperty(
                        keyValuePair[0],
                        keyValuePair[1]
                    )
                } catch (ex: JSONException) {
                    BrireNoLog.e("KeywordHelper", "getJsonObjectFromKeywords ex: $ex")
                }
            }
        }

        return jsonObj
    }

    /**
     * Gender becomes "f" or "m", and any other gender is omitted. Age is converted with toInt and
     * kept only if positive. For example, FEMALE with age 30 gives "m_gender:f,m_age:30". With
     * neither value present the result is "", which passes validation.
     */
    internal fun getUserDataKeywords(user: User): String {
        val kvStringBuilder = StringBuilder()

        when (user.gender) {
            UserGender.FEMALE -> {
                kvStringBuilder
                    .append(KEY_USER_GENDER)
                    .append(KV_SEPARATOR)
                    .append("f")
            }
            UserGender.MALE -> {
                kvStringBuilder
                    .append(KEY_USER_GENDER)
                    .append(KV_SEPARATOR)
                    .append("m")
            }
            else -> {}
        }

        user.age?.toInt()
            ?.let {
                if (it > 0) {
                    // The comma is only needed when a gender pair was written before.
                    if (kvStringBuilder.isNotEmpty()) {
                        kvStringBuilder.append(KV_DELIMITER)
                    }
                    kvStringBuilder
                        .append(KEY_USER_AGE)
                        .append(KV_SEPARATOR)
                        .append(it)
                }
            }

        val userDataKeywords = kvStringBuilder.toString()
        return if (validateKeywordsFormatting(userDataKeywords)) {
            BrireNoLog.v("KeywordHelper", "User data keywords: $userDataKeywords")
            userDataKeywords
        } else {
            Log.e("KeywordHelper", "Invalid user data keywords: $userDataKeywords")
            ""
        }
    }

    /**
     * Every builder and both parsers share these separators, so changing one alters the format
     * everywhere.
     */
    companion object {
        const val KEY_AD_UNIT_ID = "ad_unit_id"
        const val KEY_USER_GENDER = "m_gender"
        const val KEY_USER_AGE = "m_age"
        const val KEY_ANA_BID_ID = "w_ana_bid_id"
        const val KV_DELIMITER = ","
        const val KV_SEPARATOR = ":"
    }
}
