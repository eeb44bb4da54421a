/*
 * A frame layout that watches touches passing to its child views, recording whether the ad inside
 * it was tapped without consuming those touches. Each instance adds a weak reference to itself to
 * a static list. areAnyAdsTapped and resetAll walk that list to query or clear every live
 * container, and they prune references whose views have been collected. A single tap sets
 * adTapped, logs the tap and sends an "Ad Clicked" event carrying the cohort.
 */
package sh.whisper.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.tracking.Analytics;
import sh.whisper.util.Logger2;

public class BannerTapListenerContainer extends FrameLayout {
    private static final String TAG = "BannerTapListenerContainer";
    private boolean adTapped;
    private GestureDetector gestureDetector;
    private String cohort;
    /**
     * Weak references let containers be garbage collected even though the list is static; cleared
     * entries are removed only during the two walks below.
     */
    private static ArrayList<WeakReference<BannerTapListenerContainer>> instances = new ArrayList<>();

    public BannerTapListenerContainer(@NonNull Context context, String cohort) {
        super(context);
        this.cohort = cohort;
        gestureDetector = new GestureDetector(getContext(), new TapGestureListener());
        instances.add(new WeakReference<>(this));
    }

    /**
     * The walk returns at the first tapped container, so dead references after it are not pruned
     * in that call.
     */
    public static boolean areAnyAdsTapped() {
        Iterator<WeakReference<BannerTapListenerContainer>> it = instances.iterator();
        while (it.hasNext()) {
            BannerTapListenerContainer container = it.next().get();
            if (container != null) {
                if (container.isAdTapped()) {
                    return true;
                }
            } else {
                it.remove();
            }
        }
        return false;
    }

    public static void resetAll() {
        Logger2.v(TAG, "resetAll");
        Iterator<WeakReference<BannerTapListenerContainer>> it = instances.iterator();
        while (it.hasNext()) {
            BannerTapListenerContainer container = it.next().get();
            if (container != null) {
                container.reset();
            } else {
                it.remove();
            }
        }
    }

    boolean isAdTapped() {
        return adTapped;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees the events on their way to the children; returning false keeps them
        // flowing to the children, which still handle the tap themselves.
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    public void reset() {
        adTapped = false;
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger2.v(TAG, "Ad clicked!");
            // The flag stays true until reset or resetAll clears it.
            adTapped = true;

            FirebaseCrashlytics.getInstance().log("Ad tapped");
            Analytics.trackEventWeaverOnly("Ad Clicked", new BasicNameValuePair("cohort", cohort));
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The detector's result is discarded in onInterceptTouchEvent, so these true results
            // never consume a touch.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    }
}
