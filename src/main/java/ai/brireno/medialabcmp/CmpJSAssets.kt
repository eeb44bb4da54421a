package ai.brireno.medialabcmp

import androidx.annotation.RestrictTo

/// CmpJSAssets is meant to allow our app to communicate with the stub CMP store frame.  Injected WebViews will make calls to
/// window.__cmp, which will in turn intercept the command and pass back a vendor consent string, along with data on GDPR
/// applicability and scope.

@RestrictTo(RestrictTo.Scope.LIBRARY)
class CmpJSAssets {
	/**
	 * Holds the script that is prepended to creative HTML before it loads.
	 */
	companion object {
		const val CMP_JS =
			"<script>\n\t(function() {\n\t    var bridge = window.cmpBridge = {};\n\t\tvar body = document.body || document.documentElement;\n\t\tvar iframe = document.createElement('iframe');\n\t\tvar commandSources = {}\n\t\tvar commandCallbacks = {}\n\n\t\tiframe.style.cssText = 'display:none';\n\t\tiframe.name = '__cmpLocator';\n\t\tbody.appendChild(iframe);\n\n\t\twindow.__cmp = (command, param, callback) => {\n\t\t\tvar callId = Math.random() + \"\";\n\t\t\tconsole.log(\"cmp command from __cmp - \" + command + \", param: \" + param + \", id: \" + callId)\n\t\t\tcommandCallbacks[callId] = callback;\n\t\t\tbridge.executeNativeCall(command, param, callId);\n\t\t}\n\n\t\twindow.addEventListener(\"message\", function(event) {\n\t\t\tvar json = typeof event.data === \"string\" ? JSON.parse(event.data) : event.data;\n\t\t\tif(json.__cmpCall) {\n\t\t\t\tvar i = json.__cmpCall;\n\t\t\t\tcommandSources[i.callId] = event.source\n\t\t\t\tconsole.log(\"cmp command from handler: \" + i.command + \" params: \" + i.parameter + \" id: \" + i.callId)\n\t\t\t\tbridge.executeNativeCall(i.command, i.parameter, i.callId);\n\t\t\t}\n\t\t}, false);\n\n\t    bridge.executeNativeCall = function(command, param, callId) {\n\t        var call = \"mlcmp://\" + command;\n\t        if (param != null) {\n                call += \"?param=\" + encodeURIComponent(param);\n\t        }\n\t        if (callId != null) {\n\t        \tif (param == null) {\n\t\t        \tcall += \"?\";\n\t\t        } else {\n\t\t        \tcall += \"&\";\n\t\t        }\n\t        \tcall += \"callId=\" + encodeURIComponent(callId);\n\t        }\n\n\t        var iframe = document.createElement(\"IFRAME\");\n\t        iframe.setAttribute(\"src\", call);\n\t        document.documentElement.appendChild(iframe);\n\t        iframe.parentNode.removeChild(iframe);\n\t        iframe = null;\n\t    };\n\n\t    bridge.setReturnData = function(result, success, callId) {\n\t    \tconsole.log(\"setReturnData - callId: \" + callId + \" success: \" + success + \" res: \" + JSON.stringify(result));\n\t    \tif (commandSources[callId] != null) {\n\t\t    \tconsole.log(\"setReturnData - posting to source\")\n\t\t    \tcommandSources[callId].postMessage(JSON.stringify({\n\t\t\t\t\t\t\t__cmpReturn: {\n\t\t\t\t\t\t\t\treturnValue: result,\n\t\t\t\t\t\t\t\tsuccess:  success,\n\t\t\t\t\t\t\t\tcallId: callId\n\t\t\t\t\t\t\t}\n\t\t\t\t\t\t}), \"*\");\t\n\t\t    \tdelete commandSources[callId]\n\t    \t} else if (commandCallbacks[callId] != null) {\n\t    \t\tconsole.log(\"setReturnData - calling callback\")\n\t    \t\tcommandCallbacks[callId](result, success)\n\t    \t\tdelete commandCallbacks[callId]\n\t    \t} else {\n\t    \t\tconsole.log(\"setReturnData - did not find any callback or source\")\n\t    \t}\n\t    }\n\t})();\n</script>\n"
	}
}
