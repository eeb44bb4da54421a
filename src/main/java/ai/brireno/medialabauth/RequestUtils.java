/*
 * Helpers for the auth client. toCurl renders an OkHttp request as a curl command for debug logs.
 * getDeviceInfo gathers the locale, system and input languages and time zone into one map.
 * isMainThread compares loopers. Locale strings are lowercased and then cut down by
 * normalizeLocale to at most two underscore-separated parts.
 */
package ai.brireno.medialabauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

class RequestUtils {

    static String toCurl(Request request) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        boolean isPost = "POST".equalsIgnoreCase(request.method());
        boolean isDelete = "DELETE".equalsIgnoreCase(request.method());
        stringBuffer.append("curl \"" + request.url().toString() + "\"");
        // Any method other than POST or DELETE is written as -X GET.
        stringBuffer.append(isPost ? " -X POST" : (isDelete ? " -X DELETE" : " -X GET"));
        Headers headers = request.headers();
        if (headers != null) {
            for (String key : headers.names()) {
                stringBuffer.append(" -H \"" + key + ": " + headers.get(key) + "\"");
            }
        }

        if (isPost) {
            RequestBody body = request.body();
            // A content length of -1 means the length is unknown, and then no -d part is written.
            if (body.contentLength() >= 0) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                stringBuffer.append(" -d '" + buffer.readByteString().utf8() + "'");
            }
        }
        return stringBuffer.toString();
    }

    static HashMap<String, String> getDeviceInfo(Context context) {
        HashMap<String, String> keyValues = new HashMap<String, String>();
        String locale = Locale.getDefault().toString().toLowerCase();
        // Chinese locales gain their script: a default locale of zh_TW lowercases to zh_tw and
        // becomes zh_hant_tw, so normalizeLocale later yields zh_hant rather than zh.
        if (locale.equals("zh_hk")) {
            locale = "zh_hant_hk";
        } else if (locale.equals("zh_tw")) {
            locale = "zh_hant_tw";
        } else if (locale.equals("zh_mo")) {
            locale = "zh_hant_mo";
        } else if (locale.equals("zh_cn")) {
            locale = "zh_hans_cn";
        } else if (locale.equals("zh_sg")) {
            locale = "zh_hans_sg";
        }
        String systemLanguage = normalizeLocale(locale);
        String inputLanguage;
        try {
            inputLanguage = getInputLanguage(context);
        } catch (Exception e) {
            e.printStackTrace();
            inputLanguage = "unknown";
        }
        // getRawOffset ignores daylight saving, and integer division truncates toward zero. So
        // UTC+5:30 (19800000 ms) gives 5 and UTC-3:30 gives -3.
        String timeZone = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000) + "";

        keyValues.put("locale", locale);
        keyValues.put("system_language", systemLanguage);
        keyValues.put("input_language", inputLanguage);
        keyValues.put("timezone", timeZone);
        return keyValues;
    }

    static Boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Two parts keep the first part and three parts keep the first two; any other count is
     * returned unchanged. So en_us gives en, zh_hant_tw gives zh_hant, and en stays en.
     */
    private static String normalizeLocale(String locale) {
        String[] localeParts = locale.split("_");
        if (localeParts.length == 2) {
            locale = localeParts[0];
        } else if (localeParts.length == 3) {
            locale = localeParts[0] + "_" + localeParts[1];
        }
        return locale;
    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    private static String getInputLanguage(Context context) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype mInputMethodSubtype = mInputMethodManager.getLastInputMethodSubtype();
        String inputLanguage;
        // With no last subtype the result is unknown; getDeviceInfo also maps any exception thrown
        // here to unknown.
        if (mInputMethodSubtype == null) {
            inputLanguage = "unknown";
        } else {
            inputLanguage = mInputMethodSubtype.getLocale().toLowerCase();
            inputLanguage = normalizeLocale(inputLanguage);
        }
        return inputLanguage;
    }

}
