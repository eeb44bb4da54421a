/*
 * Drives the AdMob custom-event adapter's banner, interstitial and targeting paths under
 * Robolectric, with no ad server involved. Failures acts as both listener kinds and records only
 * error codes, so each test checks how the adapter's internal failures collapse into the one code
 * AdMob receives. The banner test idles the main looper because the slot requests report back
 * asynchronously. The targeting test builds a fake MediationAdRequest and a Bundle of extras to
 * see which source wins for each key.
 */
package com.pririlix.android.googleplayadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.admarvel.android.ads.AdMarvelUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PririLixGooglePlayAdapterTest {

    /** Records the error codes reported to AdMob. */
    static class Failures implements CustomEventBannerListener, CustomEventInterstitialListener {
        /**
         * Codes are appended in call order, so a one-element list proves exactly one failure was
         * reported. Every other callback is ignored.
         */
        final List<Integer> codes = new ArrayList<>();
        @Override public void onAdFailedToLoad(int errorCode) { codes.add(errorCode); }
        @Override public void onAdLoaded(View view) { }
        @Override public void onAdLoaded() { }
        @Override public void onAdOpened() { }
        @Override public void onAdClicked() { }
        @Override public void onAdClosed() { }
        @Override public void onAdLeftApplication() { }
    }

    @Test
    public void bannerTriesEachSlotThenReportsOneFailure() {
        Failures listener = new Failures();
        PririLixGooglePlayAdapter adapter = new PririLixGooglePlayAdapter();
        // The server parameter is a JSON string. pid and sid set the first slot, type2 and sid2
        // add a native slot, and the adapter tries the slots in turn before reporting.
        adapter.requestBannerAd(RuntimeEnvironment.getApplication(), listener,
                "{\"pid\":\"p\",\"sid\":\"s\",\"type2\":\"native\",\"sid2\":\"s2\"}", AdSize.BANNER, null, null);
        // Runs the main-thread tasks the requests posted, so their failure callbacks have reached
        // the listener before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // slot 0 (banner) and slot 2 (native) both get no ad (204); AdMob hears no fill (3) once
        assertEquals(2, adapter.bannerAdCount);
        assertEquals(Arrays.asList(3), listener.codes);

        Failures noSid = new Failures();
        // Without a sid the request is rejected with code 1, AdMob's invalid-request code. The
        // assert needs no looper idle, so this failure is reported before requestBannerAd returns.
        adapter.requestBannerAd(RuntimeEnvironment.getApplication(), noSid, "{\"pid\":\"p\"}", AdSize.BANNER, null, null);
        assertEquals(Arrays.asList(1), noSid.codes);
    }

    @Test
    public void errorCodesMapToOneAdMobCode() {
        // Each pair holds an SDK error code and the AdMob code expected for it: 0 internal error,
        // 1 invalid request, 2 network error, 3 no fill. The SDK codes 307 and 308 both map to 0.
        int[][] cases = {{201, 1}, {204, 3}, {302, 2}, {307, 0}, {308, 0}};
        for (int[] c : cases) {
            Failures listener = new Failures();
            new PririLixInternalInterstitialListener(listener, null).onFailedToReceiveInterstitialAd(
                    AdMarvelUtils.SDKAdNetwork.ADMARVEL, null, c[0], AdMarvelUtils.getErrorReason(c[0]));
            assertEquals("code " + c[0], Arrays.asList(c[1]), listener.codes);
        }
        Failures unknown = new Failures();
        // A code outside the mapped set, with a null reason, makes no callback at all, so the list
        // stays empty instead of getting a default code.
        new PririLixInternalInterstitialListener(unknown, null).onFailedToReceiveInterstitialAd(
                AdMarvelUtils.SDKAdNetwork.ADMARVEL, null, 999, null);
        assertEquals(0, unknown.codes.size());
    }

    @Test
    public void targetParamsMergeStringRequestAndExtras() {
        // GregorianCalendar months are zero-based, so month 4 is May and the date formats as
        // 1990-05-17.
        final Date birthday = new GregorianCalendar(1990, 4, 17).getTime();
        final Location location = new Location("test");
        location.setLatitude(12.5);
        location.setLongitude(-3.0);
        MediationAdRequest request = new MediationAdRequest() {
            @Override public Date getBirthday() { return birthday; }
            @Override public int getGender() { return GENDER_FEMALE; }
            @Override public Set<String> getKeywords() { return new LinkedHashSet<>(Arrays.asList("x", "y")); }
            @Override public Location getLocation() { return location; }
        };
        Bundle extras = new Bundle();
        extras.putString("a", "override");
        extras.putInt("n", 5);

        // The string is parsed as key:value pairs split on the pipe. a:1 is kept and then
        // overwritten by the extra a, and d:2 stays. b has no colon and c: has an empty value.
        Map<String, Object> params = new PririLixGooglePlayAdapter().generateTargetParams("a:1|b|c:|d:2", request, extras);

        assertEquals("override", params.get("a"));
        assertEquals("2", params.get("d"));
        assertEquals("f", params.get("GENDER"));
        assertEquals("1990-05-17", params.get("DOB"));
        assertEquals("x,y", params.get("KEYWORDS").toString());
        assertEquals("12.5,-3.0", params.get("GEOLOCATION"));
        // There are six keys in all: a, d and the four from the request. So b, c and the int extra
        // n add no entries.
        assertEquals(6, params.size());
    }
}
