package ai.brireno.medialabcmp

import android.webkit.ValueCallback

/**
 * Little helper bit of code to provide a no-op ValueCallback to the WebView for when
 * we only want to evaluate JavaScript and ignore the return string.
 */
internal class NoOpValueCallback : ValueCallback<String?> {
	/**
	 * The result of evaluateJavascript is never needed here, so it is dropped.
	 */
	override fun onReceiveValue(value: String?) {
		// no-op -- just eat it
	}

	companion object {
		/**
		 * A single shared instance, since the callback keeps no state.
		 */
		val instance = NoOpValueCallback()
	}
}
