package ai.brireno.medialabcmp

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.webkit.WebView
import com.iab.gdpr.Purpose
import com.iab.gdpr.consent.VendorConsent
import com.iab.gdpr.consent.VendorConsentDecoder
import java.lang.ref.WeakReference
import java.util.HashMap
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject
import sh.whisper.eventtracker.EventTracker

/**
 * Used to interface the web side of the equation with our Android CMP
 */
class CmpJSBridge(context: Context, webView: WebView) {
	companion object {
		private const val TAG = "CmpJSBridge"
		private const val KEY_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR"
		private const val KEY_CONSENT_STRING = "IABConsent_ConsentString"

		private const val CMP_PARAM_KEY = "param"

		const val CMP_SCHEME = "mlcmp"
	}

	private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
	/**
	 * The bridge does not keep the WebView alive; once it has been collected, replies are silently
	 * dropped.
	 */
	private val webViewRef: WeakReference<WebView> = WeakReference(webView)

	/**
	 * Used in every handled command, so accessing it before injection throws
	 * UninitializedPropertyAccessException.
	 */
	@Inject
	internal lateinit var eventTracker: EventTracker

	/**
	 *  CMP-JS commands used by the CMP API are as follows
	 *
	 *  ping - returns whether the cmp is up, and whether gdpr applies globally
	 *    e.g. {"cmpLoaded": true, "gdprAppliesGlobally": false}
	 *
	 *  getConsentData - returns the consent string
	 *    e.g.
	 *      {
	 *          "consentData": "<base64 string>",
	 *          "hasGlobalScope": <true or false>,
	 *          "gdprApplies": <true or false>
	 *      }
	 *
	 *  getVendorConsents - returns the consent string decoded into readable form with requested vendor and purpose consents
	 *    e.g.
	 *      {
	 *          "gdprApplies": <true or false>,
	 *          "hasGlobalScope": <true or false>,
	 *          "metadata": "<base64 info>",
	 *          "purposeConsents": { "<purpose id>": <true or false>, ... },
	 *          "vendorConsents": { "<vendor id>": <true or false>, ... }
	 *      }
	 *
	 *  getPublisherConsents -- not handled
	 *
	 *  getVendorList -- not handled
	 */
	internal enum class CmpCommand(private val commandString: String) {
		PING("ping"),
		GET_VENDOR_CONSENTS("getVendorConsents"),
		GET_CONSENT_DATA("getConsentData"),
		GET_PUBLISHER_CONSENTS("getPublisherConsents"),
		GET_VENDOR_LIST("getVendorList"),
		UNSPECIFIED("unspecified");

		override fun toString(): String {
			return commandString
		}

		companion object {
			/**
			 * Compares against the exact wire names by linear scan. Null or unknown input returns
			 * UNSPECIFIED, which handleCmpCommand answers as a failure.
			 */
			fun fromString(value: String?): CmpCommand {
				for (command in values()) {
					if (command.commandString == value) {
						return command
					}
				}
				return UNSPECIFIED
			}
		}
	}

	/**
	 * Only the stored string "1" counts as subject to GDPR. A missing key (default "-1"), "0" or
	 * any other value gives false.
	 */
	private fun isUserSubjectToGdpr() = sharedPreferences.getString(KEY_SUBJECT_TO_GDPR, "-1") == "1"

	private fun getPurposeConsentsJson(vendorConsent: VendorConsent): JSONObject {
		// return all purpose consents
		val json = JSONObject()
		for (purpose in Purpose.values()) {
			// Negative purpose ids are skipped. Keys are the decimal ids as strings.
			if (purpose.id >= 0) {
				json.put(purpose.id.toString(), vendorConsent.isPurposeAllowed(purpose.id))
			}
		}
		return json
	}

	private fun getVendorConsentsMetaDataJson(vendorConsent: VendorConsent): JSONObject {
		val json = JSONObject()
		// Dates are written with their toString form, and cookieVersion is fixed at 1.
		json.put("cookieVersion", 1)
		json.put("created", vendorConsent.consentRecordCreated.toString())
		json.put("lastUpdated", vendorConsent.consentRecordLastUpdated.toString())
		json.put("cmpId", vendorConsent.cmpId)
		json.put("cmpVersion", vendorConsent.cmpVersion)
		json.put("consentScreen", vendorConsent.consentScreen)
		json.put("vendorListVersion", vendorConsent.vendorListVersion)
		return json
	}

	private fun getVendorConsentsJson(vendorIds: String?, vendorConsent: VendorConsent?): JSONObject? {
		var vendorIdArr: Array<String>? = null

		if (!vendorIds.isNullOrEmpty()) {
			// Strips one leading "[" and one trailing "]", then splits on commas and trims. For
			// example, "[1, 5,x]" becomes "1", "5" and "x". Entries 1 and 5 are looked up, while
			// "x" fails toInt and is logged, tracked and left out. "[]" leaves one empty entry,
			// which also fails toInt.
			val ids = if (vendorIds.startsWith("[")) vendorIds.substring(1) else vendorIds
			vendorIdArr =
				(if (ids.endsWith("]")) ids.substring(0, ids.length - 1) else ids).split(",").map { it.trim() }
					.toTypedArray()
		} else {
			BrireNoLog.v(TAG, "No vendor index passed")
		}

		var vendorConsentJson: JSONObject? = null
		// Returns null when there is no decoded consent, whatever ids were asked for.
		if (vendorConsent != null) {
			vendorConsentJson = JSONObject()
			if (vendorIdArr != null && vendorIdArr.isNotEmpty()) {
				for (vendorId in vendorIdArr) {
					try {
						vendorConsentJson.put(vendorId, vendorConsent.isVendorAllowed(vendorId.toInt()))
					} catch (nfex: NumberFormatException) {
						Log.e(TAG, "NumberFormatException: $nfex")
						eventTracker.trackEventWeaverOnly("CMP Param Parse Error")
					}
				}
			} else {
				// With no usable id list, every vendor from 1 to maxVendorId is reported. A max of
				// zero or less gives an empty object.
				val max = vendorConsent.maxVendorId
				if (max > 0) {
					for (id in 1..max) {
						vendorConsentJson.put(id.toString(), vendorConsent.isVendorAllowed(id))
					}
				}
			}
			BrireNoLog.v(TAG, "vendorConsents: $vendorConsentJson")
		}
		return vendorConsentJson
	}

	private fun getVendorConsentsResponseJson(vendorIds: String?): JSONObject {
		val consentString = sharedPreferences.getString(KEY_CONSENT_STRING, null)

		var vendorConsent: VendorConsent? = null
		// A missing or empty stored string skips decoding. Any decode Throwable is caught and
		// tracked, leaving vendorConsent null.
		if (!TextUtils.isEmpty(consentString)) {
			try {
				vendorConsent = VendorConsentDecoder.fromBase64String(consentString)
			} catch (e: Throwable) {
				Log.e(TAG, "CMP Consent String Parse Error")
				eventTracker.trackEventWeaverOnly("CMP Consent String Parse Error", Pair("extra", e.toString()))
			}
		}

		val json = JSONObject()
		// gdprApplies and hasGlobalScope are always present. Metadata, purpose and vendor consents
		// appear only when the stored string decoded.
		json.put("gdprApplies", isUserSubjectToGdpr())
		json.put("hasGlobalScope", true)

		if (vendorConsent != null) {
			val outputString = getVendorConsentsMetaDataJson(vendorConsent).toString().toByteArray(Charsets.UTF_8)
			// The metadata JSON is sent as URL-safe Base64 of its UTF-8 bytes.
			val base64Output = Base64.encode(outputString, Base64.URL_SAFE)
			json.put("metadata", String(base64Output, Charsets.UTF_8))

			json.put("purposeConsents", getPurposeConsentsJson(vendorConsent))
			json.put("vendorConsents", getVendorConsentsJson(vendorIds, vendorConsent))
		}

		return json
	}

	private fun getConsentDataResponseJson(requestedConsentVersion: String?): JSONObject {
		val consentString = sharedPreferences.getString(KEY_CONSENT_STRING, null)
		var vendorConsent: VendorConsent? = null
		if (!TextUtils.isEmpty(consentString)) {
			try {
				vendorConsent = VendorConsentDecoder.fromBase64String(consentString)
			} catch (e: Throwable) {
				Log.e(TAG, "CMP Consent String Parse Error")
				eventTracker.trackEventWeaverOnly("CMP Consent String Parse Error", Pair("extra", e.toString()))
			}
		}

		// Without a decoded consent, the version is the string "null", so only a null or "null"
		// request still returns the stored string.
		val consentVersion = vendorConsent?.version?.toString() ?: "null"

		val json = JSONObject()

		// Example: the stored consent has version 1. A request of "1", null or "null" returns the
		// stored string, while a request of "2" returns null consentData and tracks the mismatch.
		// When no version is requested, the raw stored string is returned even if it failed to
		// decode.
		if (requestedConsentVersion == null || requestedConsentVersion == "null" || requestedConsentVersion == consentVersion) {
			json.put("consentData", consentString)
		} else {
			// requested version and saved version don't match
			// pass back null
			json.put("consentData", null)
			eventTracker.trackEventWeaverOnly("CMP Consent Version Unavailable", Pair("extra", requestedConsentVersion))
		}
		json.put("hasGlobalScope", true)
		json.put("gdprApplies", isUserSubjectToGdpr())
		return json
	}

	private fun injectJavaScript(js: String) {
		val webView = webViewRef.get()

		if (webView != null && !TextUtils.isEmpty(js)) {
			// Uses evaluateJavascript from KitKat on, and a javascript: URL on older releases.
			// Either way, nothing happens if the WebView is gone or the script is empty.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				BrireNoLog.v(TAG, "evaluating js: $js")
				webView.evaluateJavascript(js, NoOpValueCallback.instance)
			} else {
				BrireNoLog.v(TAG, "loading url: $js")
				webView.loadUrl("javascript:$js")
			}
		}
	}

	/**
	 * Returns true for every mlcmp URL, including unknown commands, and false for any other
	 * scheme.
	 */
	fun handleCmpCommand(url: String?): Boolean {
		val urlUri = Uri.parse(url)
		var cmpCommandHandled = false

		if (CMP_SCHEME == urlUri.scheme) {
			cmpCommandHandled = true

			BrireNoLog.v(TAG, "CmpCommand received: $urlUri");

			var reqJson: JSONObject? = null

			val commandParams = urlUri.queryParameterNames
			val commandParamsMap: MutableMap<String, String> = HashMap()

			for (commandParam in commandParams) {
				// Each query name maps to its decoded value, for example "param" and "callId".
				commandParamsMap[commandParam] = urlUri.getQueryParameter(commandParam)!!
			}

			val commandString = urlUri.host
			val commandId = CmpCommand.fromString(commandString)

			try {
				when (commandId) {
					CmpCommand.PING -> {
						val json = JSONObject()
						json.put("cmpLoaded", true)
						json.put("gdprAppliesGlobally", false)
						reqJson = json
					}
					CmpCommand.GET_VENDOR_CONSENTS -> {
						val param = commandParamsMap[CMP_PARAM_KEY]
						// A literal "null" param is treated as no vendor list, so every vendor is
						// reported.
						reqJson = getVendorConsentsResponseJson(if ("null" == param) null else param)
					}
					CmpCommand.GET_CONSENT_DATA -> reqJson = getConsentDataResponseJson(commandParamsMap[CMP_PARAM_KEY])
					else -> {
					}
				}
				// Unhandled commands leave reqJson null, which is reported to the page as success
				// false.
				val responseString = reqJson?.toString()
				eventTracker.trackEventWeaverOnly(
					"CMP Command Received",
					Pair("extra", commandId.toString()),
					Pair("extra_json", responseString)
				)

				// the callId comes from web content, so it is passed to the script as a quoted string literal
				val callIdJs = commandParamsMap["callId"]?.let { JSONObject.quote(it) }

				// this will be async, so returns immediately, so we can't know whether this actually worked
				val reqJsonObj = reqJson
				if (reqJsonObj != null) {
					val reqJsonStr = reqJsonObj.toString();
					injectJavaScript("cmpBridge.setReturnData($reqJsonStr, true, $callIdJs);")
				} else {
					BrireNoLog.v(TAG, "Posting error to CMP bridge")
					injectJavaScript("cmpBridge.setReturnData(null, false, $callIdJs);")
				}
			} catch (ex: JSONException) {
				Log.e(TAG, "CMP JSON ex: $ex")
				eventTracker.trackEventWeaverOnly("CMP Response Error", Pair("extra", commandId.toString()))
			}
		}
		return cmpCommandHandled
	}

	/**
	 * Placing the script before the creative means window.__cmp exists before any creative code
	 * runs.
	 */
	fun injectCmpJS(creative: String): String = CmpJSAssets.CMP_JS + creative

}
