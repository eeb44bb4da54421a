/*
 * Builds MoPub targeting keyword strings in the comma-separated key:value form, and turns such a
 * string back into a Gson JsonObject. Base and user-data keywords are built from scratch, while
 * the APS and ANA methods take an earlier result as baseKeywords and append to it, so one call's
 * output can feed the next. Every built string passes validateKeywords before it is returned. On
 * failure the base builders return an empty string, the append methods return baseKeywords
 * unchanged, and the failure is reported through the injected Analytics.
 */
package ai.brireno.medialabads2.banners.internal.mediation.mopub

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.data.UserGender
import ai.brireno.medialabads2.util.BrireNoLog

import android.util.Log

import com.amazon.device.ads.DTBAdResponse
import com.google.gson.JsonObject

import org.json.JSONException

/**
 * Generates targeting keywords
 */
open class KeywordHelper (
    private val analytics: Analytics
) {
    // region Public methods

    /**
     * Generate base targeting
     */
    internal fun getBaseKeywords(adUnitId: String, baseCustomTargeting: HashMap<String, String>?) : String {
        // Build on MoPub formatting as: key1:value1,key2:value2
        val keyword = StringBuilder()

        // Add ad unit id
        keyword.append(KEY_AD_UNIT_ID).append(KV_SEPARATOR).append(adUnitId)

        // Add base custom targeting
        if (baseCustomTargeting != null) {
            // Pairs follow the HashMap's undefined iteration order, and each is prefixed with a
            // comma because ad_unit_id is always written first. Keys and values are not escaped,
            // so a ':' '=' or '&' inside one fails validation and drops the whole string.
            for (key in baseCustomTargeting.keys) {
                keyword.append(KV_DELIMITER).append(key).append(KV_SEPARATOR).append(baseCustomTargeting[key])
            }
        }

        // Validate formatting
        val keywordString = keyword.toString()
        // Example: adUnitId "abc" with {"k":"v"} gives "ad_unit_id:abc,k:v"; an invalid result
        // yields "" rather than a partial string.
        return if (validateKeywords(keywordString)) {
            BrireNoLog.v(TAG, "Base targeting keywords: $keywordString")
            keywordString
        } else {
            Log.e(TAG, "Invalid base keywords: $keywordString")
            ""
        }
    }

    /**
     * Generate user targeting
     */
    internal fun getUserDataKeywords(user: User) : String {
        // Build on MoPub formatting as: key1:value1,key2:value2
        val keyword = StringBuilder()

        // Gender goes first, so age needs a leading comma only when gender was written; any other
        // gender value adds nothing.
        when (user.gender) {
            UserGender.FEMALE -> {
                keyword.append(KEY_USER_GENDER).append(KV_SEPARATOR).append("f")
            }
            UserGender.MALE -> {
                keyword.append(KEY_USER_GENDER).append(KV_SEPARATOR).append("m")
            }
            else -> { }
        }

        // Add age
        if (user.age != null && user.age!! > 0) {
            if (keyword.isNotEmpty()) {
                keyword.append(KV_DELIMITER)
            }
            keyword.append(KEY_USER_AGE).append(KV_SEPARATOR).append(user.age)
        }

        // Validate formatting
        val keywordString = keyword.toString()
        return if (validateKeywords(keywordString)) {
            BrireNoLog.v(TAG, "User data keywords: $keywordString")
            keywordString
        } else {
            Log.e(TAG, "Invalid user data keywords: $keywordString")
            ""
        }
    }

    /**
     * Append APS targeting keywords to base targeting keywords
     */
    internal fun appendApsTargetingToKeywords(
        baseKeywords: String?,
        dtbAdResponse: DTBAdResponse?
    ) : String? {
        // A null response returns baseKeywords as given, null included. Otherwise a comma joins
        // the parts only when baseKeywords is non-blank, e.g. "ad_unit_id:x" and APS "a:1" give
        // "ad_unit_id:x,a:1".
        return if (dtbAdResponse != null) {
            // APS MoPub targeting keywords in format: key1:value1,key2:value2
            var apsKeywords = if (baseKeywords.isNullOrBlank()) {
                dtbAdResponse.moPubKeywords
            } else {
                "$KV_DELIMITER${dtbAdResponse.moPubKeywords}"
            }
            if (!baseKeywords.isNullOrBlank()) {
                apsKeywords = baseKeywords + apsKeywords
            }

            // Validate formatting
            return if (validateKeywords(apsKeywords)) {
                BrireNoLog.v(TAG, "appendApsTargetingToKeywords: $apsKeywords")
                apsKeywords
            } else {
                // The APS part is dropped so existing targeting survives an invalid APS string.
                Log.e(TAG, "Invalid keywords: $apsKeywords")
                baseKeywords
            }
        } else {
            baseKeywords
        }
    }

    /**
     * Append ANA targeting keywords to base targeting keywords
     */
    internal fun appendAnaTargetingToKeywords(
        baseKeywords: String?,
        bid: AnaBid?
    ) : String? {
        // Same contract as the APS method. The ANA part is built on its own, starting with a comma
        // only when it will follow non-blank baseKeywords.
        return if (bid != null) {
            // Build on MoPub formatting as: key1:value1,key2:value2
            val keywords = StringBuilder()

            // Add base targeting keywords
            if (!baseKeywords.isNullOrBlank()) {
                keywords.append(KV_DELIMITER)
            }

            // Append ANA Bid id
            keywords.append(KEY_ANA_BID_ID).append(KV_SEPARATOR).append(bid.id)

            // Build ANA targeting keywords
            bid.targetingJson?.run {
                // Values are read with asString, so each is expected to be a JSON primitive; other
                // element kinds make Gson throw, and nothing here catches it.
                for (key in keySet()) {
                    val value = bid.targetingJson!!.get(key).asString
                    keywords.append(KV_DELIMITER).append(key).append(KV_SEPARATOR).append(value)
                }
            }

            // Validate formatting
            val keywordString = keywords.let {
                if (!baseKeywords.isNullOrBlank()) {
                    baseKeywords + it.toString()
                } else {
                    it.toString()
                }
            }
            // Example: base "ad_unit_id:x", bid id "7", targeting {"hb":"1"} give
            // "ad_unit_id:x,w_ana_bid_id:7,hb:1".
            if (validateKeywords(keywordString)) {
                BrireNoLog.v(TAG, "appendAnaTargetingToKeywords: $keywordString")
                keywordString
            } else {
                Log.e(TAG, "Invalid keywords: $keywordString")
                baseKeywords
            }
        } else {
            baseKeywords
        }
    }

    /**
     * Only segments with exactly one ':' become properties, so empty or malformed segments are
     * skipped silently, and null or blank input gives an empty object. A repeated key keeps its
     * last value because addProperty replaces an existing member.
     */
    internal fun getJsonObjectFromKeywords(keywords: String?) : JsonObject {
        val jsonObject = JsonObject()
        if (!keywords.isNullOrBlank()) {
            keywords.split(KV_DELIMITER).forEach {
                val keyValue = it.split(KV_SEPARATOR)
                if (keyValue.size == 2) {
                    try {
                        jsonObject.addProperty(keyValue[0], keyValue[1])
                    } catch (e: JSONException) {
                        BrireNoLog.e(TAG, "getJsonObjectFromKeywords ex: $e")
                    }
                }
            }
        }

        return jsonObject
    }

    // endregion Public methods

    // region Internal methods

    private fun validateKeywords(keywords: String?): Boolean {
        // && short-circuits, so a string with a bad character sends only the invalid-chars event,
        // never both.
        return validateCharactersInKeywords(keywords) &&
                validateKeywordsFormatting(keywords)
    }

    /**
     * Both characters are checked, so each one present is logged, but at most one analytics event
     * is sent; null counts as valid.
     */
    private fun validateCharactersInKeywords(keywords: String?): Boolean {
        var result = true

        keywords?.let {
            if (it.contains("=")) {
                BrireNoLog.e(TAG, "validateCharactersInKeywords - contains '='")
                result = false
            }

            if (it.contains("&")) {
                BrireNoLog.e(TAG, "validateCharactersInKeywords - contains '&'")
                result = false
            }
        }

        if (!result) {
            val extras = JsonObject()
            extras.addProperty("keywords", keywords)
            analytics.track(
                "MoPub Keywords Invalid Chars",
                extra = extras
            )
        }

        return result
    }

    /**
     * A segment passes when it holds exactly one ':' or is empty, so "a:b,,c:d" and a trailing
     * comma pass while "abc" or "a:b:c" fail. The loop stops at the first bad segment, and null
     * passes.
     */
    private fun validateKeywordsFormatting(keywords: String?): Boolean {
        var result = true

        keywords?.let {
            // Each comma separated segment must be empty or a key:value pair
            var segments = it.split(KV_DELIMITER)
            for (segment in segments) {
                val keyValue = segment.split(KV_SEPARATOR)
                if (keyValue.isNotEmpty() && keyValue.size != 2) {
                    if (keyValue.size != 1 || !keyValue[0].isNullOrEmpty()) {
                        result = false
                        break
                    }
                }
            }
        }

        if (!result) {
            BrireNoLog.e(TAG, "validateKeywordsFormatting - malformed")

            val extras = JsonObject()
            extras.addProperty("keywords", keywords)
            analytics.track(
                "MoPub Keywords Malformed",
                extra = extras
            )
        }

        return result
    }

    // endregion Internal methods

    companion object {
        private const val TAG = "MoPubKeywordHelper"

        internal const val KV_DELIMITER = ","
        internal const val KV_SEPARATOR = ":"
        internal const val KEY_AD_UNIT_ID = "ad_unit_id"
        internal const val KEY_ANA_BID_ID = "w_ana_bid_id"
        internal const val KEY_USER_GENDER = "m_gender"
        internal const val KEY_USER_AGE = "m_age"
    }
}
