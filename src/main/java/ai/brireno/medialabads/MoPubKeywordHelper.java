/*
 * Builds targeting keyword strings of comma-separated key:value segments and turns such a string
 * back into a JSONObject. The sources are user data, the ad unit id with custom targeting, and bid
 * targeting. Each builder runs validateKeywords before returning. That check rejects any '=' or
 * '&' and any segment that is not one key and one value, and it tracks an analytics event on
 * failure. appendAnaBidKeywords takes an existing keyword string, such as buildBaseKeywords
 * output, appends the bid segment, and remembers that segment in anaKeywords.
 */
package ai.brireno.medialabads;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoPubKeywordHelper {

    /**
     * Bid part built by the last appendAnaBidKeywords call, including its leading comma when one
     * was added. It is null after a call without a bid.
     */
    private String anaKeywords;

    /**
     * Emits m_gender only for MALE or FEMALE and m_age only for a positive age, with a comma
     * between them only when both exist. For example, FEMALE and 25 give "m_gender:f,m_age:25".
     * Null user data, or a result that fails validation, returns an empty string.
     */
    String buildUserDataKeywords(UserData userData) {
        StringBuilder keywords = new StringBuilder();

        if (userData != null) {
            if (userData.getGender() != null) {
                switch (userData.getGender()) {
                    case MALE:
                        keywords.append("m_gender")
                                .append(":")
                                .append("m");
                        break;
                    case FEMALE:
                        keywords.append("m_gender")
                                .append(":")
                                .append("f");
                        break;
                }
            }

            if (userData.getAge() > 0) {
                if (keywords.length() > 0) {
                    keywords.append(",");
                }
                keywords.append("m_age")
                        .append(":")
                        .append(userData.getAge());
            }

            String userDataKeywordsStr = keywords.toString();
            if (validateKeywords(userDataKeywordsStr)) {
                Logger.debug(MoPubKeywordHelper.class.getSimpleName(), "User data keywords: " + userDataKeywordsStr);
                return userDataKeywordsStr;
            } else {
                Log.e(MoPubKeywordHelper.class.getSimpleName(), "Invalid user data keywords: " + userDataKeywordsStr);
            }
        }

        return "";
    }

    /**
     * Always starts with ad_unit_id, then adds one segment per custom targeting entry in the map's
     * iteration order. For example, id "abc" with {k=v} gives "ad_unit_id:abc,k:v". A key or value
     * containing ',', ':', '=' or '&' fails validation. The whole string, ad unit id included,
     * then becomes empty.
     */
    String buildBaseKeywords(String adUnitId, Map<String, String> customTargeting) {
        StringBuilder keywords = new StringBuilder();
        keywords.append("ad_unit_id")
                .append(":")
                .append(adUnitId);

        if (customTargeting != null) {
            for (String key : customTargeting.keySet()) {
                keywords.append(",")
                        .append(key)
                        .append(":")
                        .append(customTargeting.get(key));
            }
        }

        String baseKeywords = keywords.toString();
        if (validateKeywords(baseKeywords)) {
            Logger.debug(MoPubKeywordHelper.class.getSimpleName(), "Base targeting keywords: " + baseKeywords);
            return baseKeywords;
        } else {
            Log.e(MoPubKeywordHelper.class.getSimpleName(), "Invalid base keywords: " + baseKeywords);
        }

        return "";
    }

    /**
     * With no bid, returns the base unchanged and clears anaKeywords. Otherwise it builds
     * w_ana_bid_id plus each targeting entry, with a leading comma only when the base is
     * non-empty. For example, base "ad_unit_id:abc", bid id "b1" and targeting {hb=1} give
     * "ad_unit_id:abc,w_ana_bid_id:b1,hb:1". If the combined string fails validation the base is
     * returned, while anaKeywords keeps the built segment.
     */
    String appendAnaBidKeywords(String keywordsBase, AnaBid anaBid) {
        if (anaBid != null) {
            StringBuilder keywords = new StringBuilder();
            if (!TextUtils.isEmpty(keywordsBase)) {
                keywords.append(",");
            }

            keywords.append("w_ana_bid_id")
                    .append(":").append(anaBid.getBidId());

            for (String key : anaBid.getTargeting().keySet()) {
                String value = anaBid.getTargeting().get(key).getAsString();
                keywords.append(",").append(key).append(":").append(value);
            }

            anaKeywords = keywords.toString();
            String resultKeywords = keywordsBase != null ? (keywordsBase + anaKeywords) : anaKeywords;
            if (validateKeywords(resultKeywords)) {
                Logger.debug(MoPubKeywordHelper.class.getSimpleName(), "Targeting keywords: " + resultKeywords);
                return resultKeywords;
            } else {
                Log.e(MoPubKeywordHelper.class.getSimpleName(), "Invalid keywords: " + resultKeywords);
                return keywordsBase;
            }
        }

        anaKeywords = null;
        return keywordsBase;
    }

    /**
     * Splits on commas, then on colons, and keeps only segments with exactly two parts. So
     * "a:1,b,c:2" gives {"a":"1","c":"2"}. A repeated key keeps its last value because put
     * replaces it. Empty or null input gives an empty object.
     */
    JSONObject keywordsToJson(String keywords) {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(keywords)) {
            String[] pairs = keywords.split(",");
            for (String pair : pairs) {
                String[] values = pair.split(":");
                if (values.length == 2) {
                    try {
                        json.put(values[0], values[1]);
                    } catch (JSONException ex) {
                        Logger.error(MoPubKeywordHelper.class.getSimpleName(), "getJsonObjectFromKeywords ex: " + ex);
                    }
                }
            }
        }

        return json;
    }

    private boolean validateKeywords(String keywords) {
        return validateCharacters(keywords) && validateFormatting(keywords);
    }

    /**
     * Null passes. Both characters are checked so each offender is logged, and a single analytics
     * event carries the whole string.
     */
    private boolean validateCharacters(String keywords) {
        boolean valid = true;
        if (keywords != null) {

            if (keywords.contains("=")) {
                Logger.error(MoPubKeywordHelper.class.getSimpleName(), "validateCharactersInKeywords - contains '='");
                valid = false;
            }

            if (keywords.contains("&")) {
                Logger.error(MoPubKeywordHelper.class.getSimpleName(), "validateCharactersInKeywords - contains '&'");
                valid = false;
            }
        }

        if (!valid) {
            JSONObject json = new JSONObject();
            try {
                json.put("keywords", keywords);
            } catch (JSONException ex) {
                Logger.error(MoPubKeywordHelper.class.getSimpleName(), "validateCharactersInKeywords ex: " + ex);
            }
            Analytics.getInstance().track("MoPub Keywords Invalid Chars",
                    new Pair<>("extra_json", json));
        }

        return valid;
    }

    /**
     * Accepts a segment only as key:value, an empty segment, or a bare ":" (which splits to
     * nothing). "a", "a:" and "a:b:c" are malformed; the first one found tracks one event and ends
     * the scan. String.split drops trailing empty segments, so "k:v," passes.
     */
    private boolean validateFormatting(String keywords) {
        boolean valid = true;
        if (keywords != null) {
            String[] pairs = keywords.split(",");
            for (String pair : pairs) {
                String[] values = pair.split(":");
                if (values.length == 0 || values.length == 2 ||
                        (values.length == 1 && values[0].length() == 0)) {
                    continue;
                }
                Logger.error(MoPubKeywordHelper.class.getSimpleName(), "validateKeywordsFormatting - malformed");

                JSONObject json = new JSONObject();
                try {
                    json.put("keywords", keywords);
                } catch (JSONException ex) {
                    Logger.error(MoPubKeywordHelper.class.getSimpleName(), "validateKeywordsFormatting ex: " + ex);
                }
                Analytics.getInstance().track("MoPub Keywords Malformed",
                        new Pair<>("extra_json", json));
                valid = false;
                break;
            }
        }
        return valid;
    }
}
