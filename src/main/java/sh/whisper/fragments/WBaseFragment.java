package sh.whisper.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.util.Logger2;

/**
 * Base class for the app's fragments.
 * It is not tied to any XML layout.
 */

public class WBaseFragment extends Fragment implements Subscriber {

    public static final String TAG = WBaseFragment.class.getSimpleName();
    private static final String HIDDEN_KEY = "hidden";
    private static final String FIRST_TIME_LOADING_KEY = "first_time_loading_feed";
    private static final String PROCESS_REFRESH_REQUESTS_KEY = "process_refresh_requests";

    protected static int sStatusBarHeight;
    /**
     * Backed by a WeakHashMap, so listeners that are no longer referenced elsewhere drop out
     * without an explicit remove.
     */
    protected static Set<SwipeRefreshLayout.OnRefreshListener> sOnRefreshListenersSet;
    protected boolean mFirstTimeLoadingFeed;
    protected boolean mProcessRefreshRequests = true;

    static {
        // Runs once at class load through the application context; on API levels below M, or when
        // the dimen is absent, the height stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = Whisper.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                sStatusBarHeight = Whisper.getAppContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        sOnRefreshListenersSet = Collections.newSetFromMap(new WeakHashMap<SwipeRefreshLayout.OnRefreshListener, Boolean>());
    }

    private boolean exitPending;
    private String backPressedEvent;

    @Override
    public void event(String event, String data, Bundle eventInfoBundle) {
        if ("on_back_pressed".equals(event)) {
            onBackPressed();
        }
    }

    /**
     * Compare the calling fragment's onBackPressedEvent to the supplied incoming bundle's onBackPressedEvent.
     *
     * @param incomingArguments - the bundle of arguments passed to the calling fragment
     * @return true if the incoming bundle's onBackPressedEvent (or lack of one) matches this fragment's register event onBackPressedEvent (or lack of one)
     */
    public boolean isOnBackPressedBundleEquivalent(Bundle incomingArguments) {
        //get the fragment arguments for the new tab we are visiting
        String incomingBackArgs = incomingArguments.getString("onBackPressedEvent");
        //if we previously registered an event, make sure the incoming args have the same value
        //OR
        //if we didn't register an event then incoming args must be NULL
        return ((backPressedEvent != null && backPressedEvent.equals(incomingBackArgs)) ||
                (backPressedEvent == null && incomingBackArgs == null));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onBackPressed() {
        if (backPressedEvent != null) {
            EventBus.publish(backPressedEvent);
            // Cleared after publishing so the event fires once, then the generic pop still
            // follows.
            backPressedEvent = null; //event has been fired, no longer relevant
        }
        EventBus.publish("pop_back_stack");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the hidden state that onSaveInstanceState recorded, since a restored fragment
        // otherwise comes back visible.
        if (savedInstanceState != null && savedInstanceState.getBoolean(HIDDEN_KEY, false)) {
            getFragmentManager().beginTransaction().hide(this).commit();
        }
        if (savedInstanceState == null) {
            mFirstTimeLoadingFeed = true;
        }
        else {
            mFirstTimeLoadingFeed = savedInstanceState.getBoolean(FIRST_TIME_LOADING_KEY);
            // Defaults to false when the key is missing from a restored bundle, not to the field's
            // initial true.
            mProcessRefreshRequests = savedInstanceState.getBoolean(PROCESS_REFRESH_REQUESTS_KEY);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //register event: onBackPressed
        //this is required to recover state after app has been killed
        if (savedInstanceState != null) {
            backPressedEvent = savedInstanceState.getString("onBackPressedEvent");
        }
        //the extra should only be set when we are building the bundle, and need to register the event for this fragment
        if (getArguments() != null && getArguments().containsKey("onBackPressedEvent") && getArguments().getString("onBackPressedEvent") != null) {
            // Arguments override saved state; the key is then removed so that a later recreation
            // uses the saved copy instead of registering it again.
            backPressedEvent = getArguments().getString("onBackPressedEvent");
            //now that state is registered, remove the arguments
            getArguments().remove("onBackPressedEvent");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (backPressedEvent != null) {
            outState.putString("onBackPressedEvent", backPressedEvent);
        }
        outState.putBoolean(HIDDEN_KEY, isHidden());
        outState.putBoolean(FIRST_TIME_LOADING_KEY, mFirstTimeLoadingFeed);
        outState.putBoolean(PROCESS_REFRESH_REQUESTS_KEY,mProcessRefreshRequests);
    }

    /**
     * Whether a back button press should be handled by this fragment or not.
     *
     * @return true if the back button press should be handled by this fragment
     */
    public boolean shouldHandleBackPressed() {
        return false;
    }

    public static int getStatusBarHeight() {
        return sStatusBarHeight;
    }

    public static void refreshAllFeeds() {
        // Iterates the live weak set; a listener whose onRefresh adds or removes listeners would
        // change the set during the loop.
        Logger2.v(TAG, "refreshAllFeeds - feeds: " + sOnRefreshListenersSet.size());
        for (SwipeRefreshLayout.OnRefreshListener c : sOnRefreshListenersSet) {
            c.onRefresh();
        }
    }

    /**
     * Lazyload fragments logic.
     * Called when the fragment becomes visible to the user. Child classes that need to lazy load
     * data should override this method and implement lazy load there.
     */
    public void lazyLoadContents() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refresh handling follows visibility, and lazy loading runs every time the fragment
        // becomes visible, not only the first time.
        if (isVisibleToUser) {
            mProcessRefreshRequests = true;
            lazyLoadContents();
        }
        else {
            mProcessRefreshRequests = false;
        }
    }

    /**
        This is used for the two step back press implementation
     */
    protected void twoStepBackground() {
        // A second press within 2000 ms finishes the activity; the delayed reset re-arms the toast
        // after that.
        if (isAdded()) {
            if (exitPending) {
                getActivity().finish();
            } else {
                exitPending = true;
                Toast.makeText(getActivity(), getResources().getString(R.string.tap_back_twice_to_exit), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    protected void updateStatusBarColor(int updatedColorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Activity activity = getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    // getColor(int) without a theme is deprecated on newer APIs but still returns
                    // the resource color.
                    window.setStatusBarColor(getResources().getColor(updatedColorId));
                }
            }
        }
    }
}
