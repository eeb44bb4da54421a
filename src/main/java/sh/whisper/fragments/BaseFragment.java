/*
 * Base fragment for the app's screens. It reads the system status bar height once per process and
 * keeps a process-wide weak set of refresh listeners that refreshAllFeeds fires. It also drives
 * back navigation. A back-press event name arrives in the arguments or saved state during
 * onCreateView. dispatchBackPressed publishes it once, ahead of a "pop_back_stack" event.
 * onSaveInstanceState stores it with the hidden flag and both loading flags, and onCreate and
 * onCreateView restore them. handleBackPress applies a tap-twice-to-exit rule, and
 * setUserVisibleHint sets processRefreshRequests and calls the onUserVisible hook.
 */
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

public class BaseFragment extends Fragment implements Subscriber {
    public static final String TAG = "WBaseFragment";

    private static final String KEY_HIDDEN = "hidden";
    private static final String KEY_FIRST_TIME_LOADING_FEED = "first_time_loading_feed";
    private static final String KEY_PROCESS_REFRESH_REQUESTS = "process_refresh_requests";

    protected static int statusBarHeight;

    static {
        // The height stays 0 below API 23, or when the platform has no such dimension, because
        // getIdentifier returns 0 for a missing resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = Whisper.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = Whisper.getAppContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
    }

    private boolean exitArmed;
    private String backPressedEventName;
    protected boolean firstTimeLoadingFeed;
    protected boolean processRefreshRequests = true;
    /**
     * Keys are held weakly, so a listener drops out once nothing else refers to it. The set is
     * shared by every fragment in the process.
     */
    protected static Set<SwipeRefreshLayout.OnRefreshListener> refreshListeners = Collections.newSetFromMap(new WeakHashMap<SwipeRefreshLayout.OnRefreshListener, Boolean>());

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static void refreshAllFeeds() {
        Logger2.debug(TAG, "refreshAllFeeds - feeds: " + refreshListeners.size());
        for (SwipeRefreshLayout.OnRefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    }

    /**
     * Returns true only when both names are null or both are equal strings. A null stored name
     * with a non-null event fails the second clause, and a stored name that differs fails the
     * first. extras must not be null.
     */
    public boolean matchesBackPressedEvent(Bundle extras) {
        String eventName = extras.getString("onBackPressedEvent");
        return (backPressedEventName == null || backPressedEventName.equals(eventName)) // pass if our back pressed matches the event
                && (backPressedEventName != null || eventName == null);                 // or if both are blank
    }

    public boolean isBackHandled() {
        return false;
    }

    public void onUserVisible() {}

    protected void handleBackPress() {
        if (!isAdded()) {
            return;
        }

        // A second press within 2000 ms of the first finishes the activity. Otherwise this press
        // arms the flag and shows a hint toast.
        if (exitArmed) {
            getActivity().finish();
        } else {
            exitArmed = true;

            Toast.makeText(getActivity(), getResources().getString(R.string.tap_back_twice_to_exit), Toast.LENGTH_SHORT).show();
            // The Handler is bound to the calling thread's looper, and the reset runs even if the
            // fragment has been detached by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitArmed = false;
                }
            }, 2000);
        }
    }

    public void dispatchBackPressed() {
        // The custom event fires at most once per name because it is cleared after publishing,
        // while the stack pop is published every time.
        if (backPressedEventName != null) {
            EventBus.publishEvent(backPressedEventName);
            backPressedEventName = null;
        }

        EventBus.publishEvent("pop_back_stack");
    }

    @Override
    public void event(String event, String value, Bundle bundle) {
        if ("on_back_pressed".equals(event)) {
            dispatchBackPressed();
        }
    }

    /**
     * color is a color resource id resolved through the fragment's resources. Nothing happens when
     * there is no activity or window.
     */
    protected void setStatusBarColor(int color) {
        Activity activity = getActivity();

        if (activity != null) {
            Window window = activity.getWindow();

            if (window != null) {
                window.setStatusBarColor(getResources().getColor(color));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-applies a hidden state saved by onSaveInstanceState by committing a hide transaction.
        // A fresh start leaves visibility untouched.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(KEY_HIDDEN, false)) {
        } else {
            getFragmentManager().beginTransaction().hide(this).commit();
        }

        // A fresh creation counts as the first feed load. On restore both flags come from the
        // bundle, where onSaveInstanceState always writes them.
        if (savedInstanceState == null) {
            firstTimeLoadingFeed = true;
        } else {
            firstTimeLoadingFeed = savedInstanceState.getBoolean(KEY_FIRST_TIME_LOADING_FEED);
            processRefreshRequests = savedInstanceState.getBoolean(KEY_PROCESS_REFRESH_REQUESTS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            backPressedEventName = savedInstanceState.getString("onBackPressedEvent");
        }

        // Arguments override the saved value. The key is then removed, so a later recreation falls
        // back to the saved copy, which is absent once dispatchBackPressed has cleared the field.
        if (getArguments() != null && getArguments().containsKey("onBackPressedEvent") && getArguments().getString("onBackPressedEvent") != null) {
            backPressedEventName = getArguments().getString("onBackPressedEvent");
            getArguments().remove("onBackPressedEvent");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (backPressedEventName != null) {
            outState.putString("onBackPressedEvent", backPressedEventName);
        }

        outState.putBoolean(KEY_HIDDEN, isHidden());
        outState.putBoolean(KEY_FIRST_TIME_LOADING_FEED, firstTimeLoadingFeed);
        outState.putBoolean(KEY_PROCESS_REFRESH_REQUESTS, processRefreshRequests);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // processRefreshRequests mirrors visibility, and onUserVisible runs only when the fragment
        // becomes visible.
        if (isVisibleToUser) {
            processRefreshRequests = true;
            onUserVisible();
        } else {
            processRefreshRequests = false;
        }
    }
}
