/*
 * Singleton that turns EventBus screen events into FragmentManager transactions on the attached
 * activity. attach stores the activity and container, tags cover views, renumbers from any
 * restored back stack, optionally adds the home root and subscribes to EVENTS; detach undoes the
 * subscription. event() hops to the main thread and dispatches by name to the add, swap and pop
 * helpers, to the PIN, share and location flows, or to the in-app banner. The open chat's group
 * token lives in both currentChatId and ChatState.currentChatId. It is set when a chat opens and
 * cleared when its cover is popped.
 */
package sh.whisper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import sh.whisper.data.Conversation;
import sh.whisper.data.W;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.fragments.AllFeaturedGroupsFragment;
import sh.whisper.fragments.AnonymouslyInviteFragment;
import sh.whisper.fragments.BaseFragment;
import sh.whisper.fragments.BrowserFragment;
import sh.whisper.fragments.FeedCreateFragment;
import sh.whisper.fragments.HomeFragment;
import sh.whisper.fragments.ImageAttachmentFragment;
import sh.whisper.fragments.InviteToGroupFragment;
import sh.whisper.fragments.PinFragment;
import sh.whisper.fragments.ProfileFragment;
import sh.whisper.fragments.QrFeedFragment;
import sh.whisper.fragments.SchoolSearchFragment;
import sh.whisper.fragments.SearchResultsFragment;
import sh.whisper.fragments.SingleFeedViewFragment;
import sh.whisper.fragments.StartNewChatFragment;
import sh.whisper.fragments.StoryFragment;
import sh.whisper.fragments.StoryWebViewFragment;
import sh.whisper.fragments.WBaseFragment;
import sh.whisper.fragments.WMessageFragment;
import sh.whisper.fragments.WhisperCreateFragment;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.ui.InAppNotificationView;
import sh.whisper.ui.Pin;

/**
 * Opens the app's screens. The home screen is the root fragment of the main activity's container;
 * every other screen is a "cover" fragment added over it for the event that asks for it, tagged
 * "<screen>#<n>" with its view tagged the same (InterceptScrollDownParentLayout finds the cover's
 * fragment by that tag). Back and pop_back_stack remove the top cover.
 */
public class FragmentNavigator implements Subscriber {

    public static final String ROOT_TAG = "home";

    /** Group token of the chat on screen, or null. */
    public static String currentChatId;

    /**
     * The names event() handles; attach subscribes to each and detach unsubscribes, so a new
     * switch case also needs its name here or its event never arrives.
     */
    private static final String[] EVENTS = {
            "add_whisper_create_fragment", "add_message_fragment", "add_new_chat_fragment",
            "add_profile_fragment", "add_browser_fragment", "swap_browser_fragment",
            "add_single_whisper_browser_fragment", "add_single_feed_view_fragment",
            "swap_single_feed_fragment", "add_if_not_active_single_feed_view_fragment",
            "add_qr_feed_fragment", "swap_qr_feed_fragment", "add_feed_create_fragment",
            "add_story_fragment", "add_wstorywebview_fragment", "add_invite_to_group_fragment",
            "add_anonymously_invite_fragment", "add_school_search_fragment",
            "add_feed_search_results_fragment", "add_all_featured_groups_fragment",
            "swap_image_attachment_fragment", "add_wshare_fragment", "pop_back_stack",
            "on_back_pressed", "default_sliding_tabs_setup", "showpin", "pin_complete",
            "open_location_settings", "request_location_permission",
            "show_in_app_message_notification"};

    /**
     * Created lazily by getInstance and kept for the life of the process, across activity
     * instances.
     */
    private static FragmentNavigator instance;

    /**
     * Null before attach and after detach; most methods return early while it is null.
     */
    private FragmentActivity activity;
    private int containerId;
    /**
     * Numbering counter for cover tags that only grows: with covers #1 to #3 open and two popped,
     * the next cover is still #4, so tags do not repeat.
     */
    private int coverCount;
    private InAppNotificationView inAppNotificationView;
    /**
     * Pending location permission request; each new request replaces it, and the two result
     * callbacks consult it.
     */
    private PermissionManager locationPermission;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so concurrent first calls get the same instance.
     */
    public static synchronized FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    /**
     * Binds the navigator to the activity's container and subscribes to the screen events; the
     * root fragment goes in when the activity starts fresh.
     */
    public void attach(FragmentActivity activity, int containerId, boolean addRoot) {
        this.activity = activity;
        this.containerId = containerId;
        FragmentManager fm = activity.getSupportFragmentManager();
        // Registered non-recursively, so only fragments of this activity's own manager are seen,
        // not the children of fragments.
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                              @NonNull View v, @Nullable Bundle savedInstanceState) {
                // Only tagged fragments in the navigator's container, meaning the root and the
                // covers, get their view tagged.
                if (f.getTag() != null && f.getId() == FragmentNavigator.this.containerId) {
                    v.setTag(f.getTag());
                }
            }
        }, false);
        // Restored covers keep their tags; new ones are numbered after them.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            String name = fm.getBackStackEntryAt(i).getName();
            // Entries with no name or no '#' leave the counter unchanged.
            int hash = name != null ? name.indexOf('#') : -1;
            if (hash >= 0) {
                // e.g. restored entries ProfileFragment#2 and BrowserFragment#5 leave coverCount
                // at 5, so the next cover is #6.
                coverCount = Math.max(coverCount, Integer.parseInt(name.substring(hash + 1)));
            }
        }
        if (addRoot) {
            // commitNow adds the root synchronously, so it is in place before any subscribed event
            // can arrive.
            fm.beginTransaction()
                    .add(containerId, HomeFragment.newInstance(new Bundle()), ROOT_TAG)
                    .commitNow();
        }
        // Subscribing last means no event is handled before the activity, the container and the
        // root are set.
        for (String event : EVENTS) {
            EventBus.subscribe(event, this);
        }
    }

    public void detach(FragmentActivity activity) {
        // A detach from an activity other than the attached one changes nothing, e.g. an old
        // instance destroyed after a new one has attached.
        if (this.activity == activity) {
            for (String event : EVENTS) {
                EventBus.unsubscribe(event, this);
            }
            this.activity = null;
            inAppNotificationView = null;
        }
    }

    public void setInAppNotificationView(InAppNotificationView view) {
        this.inAppNotificationView = view;
    }

    public Fragment findFragmentByTag(String tag) {
        // Returns null without an attached activity or a tag, instead of throwing.
        if (activity == null || tag == null) {
            return null;
        }
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The top cover, or the root when no cover is open. */
    public Fragment getTopFragment() {
        if (activity == null) {
            return null;
        }
        // The manager searches added fragments newest first, and covers are only ever added on
        // top, so this is the top cover.
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    public int getCoverCount() {
        // Live number of open covers, read from the back stack, unlike coverCount, which only
        // numbers tags; the root is never on the back stack.
        return activity == null ? 0 : activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    public HomeFragment getHomeFragment() {
        Fragment f = findFragmentByTag(ROOT_TAG);
        // Null when no fragment has the root tag or when that fragment is not a HomeFragment.
        return f instanceof HomeFragment ? (HomeFragment) f : null;
    }

    private static String screenOf(Fragment f) {
        String tag = f != null ? f.getTag() : null;
        if (tag == null) {
            return null;
        }
        int hash = tag.indexOf('#');
        // e.g. 'BrowserFragment#4' gives 'BrowserFragment', while the root's 'home' has no '#' and
        // comes back whole.
        return hash < 0 ? tag : tag.substring(0, hash);
    }

    private void addCover(Fragment fragment) {
        // Requests are dropped, not queued, while detached or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // A commit after the state is saved would throw IllegalStateException, so the cover is
        // dropped instead.
        if (fm.isStateSaved()) {
            return;
        }
        // Pre-increment, so the first cover is #1; the simple class name is what screenOf later
        // compares.
        String tag = fragment.getClass().getSimpleName() + "#" + (++coverCount);
        // The back stack entry carries the same name as the tag, which attach parses after a
        // restore.
        fm.beginTransaction()
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
        // Runs the commit at once, so getTopFragment already sees the new cover, e.g. for a
        // following swap or PIN check.
        fm.executePendingTransactions();
    }

    /**
     * A swap replaces the top cover when it is the same screen, so going from one post or group to
     * the next does not pile up covers.
     */
    private void swapCover(Fragment fragment) {
        Fragment top = getTopFragment();
        // Same screen means same simple class name, e.g. a BrowserFragment on top is popped first
        // when another BrowserFragment is swapped in.
        if (top != null && fragment.getClass().getSimpleName().equals(screenOf(top))) {
            popCover();
        }
        addCover(fragment);
    }

    public boolean popCover() {
        if (activity == null) {
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Returns false when only the root is left or the state is saved, and that is what ends
        // popAllCovers.
        if (fm.getBackStackEntryCount() == 0 || fm.isStateSaved()) {
            return false;
        }
        Fragment top = getTopFragment();
        // Leaving a chat clears both copies of the chat id, so the chat no longer counts as on
        // screen.
        if (top instanceof WMessageFragment) {
            currentChatId = null;
            ChatState.currentChatId = null;
        }
        // Immediate pop, so the next add or loop pass already sees the cover gone.
        fm.popBackStackImmediate();
        return true;
    }

    private void popAllCovers() {
        while (popCover()) {
            // each call removes the top cover
        }
    }

    /**
     * Back goes to the top screen first: a cover that handles back itself gets it (it pops itself
     * through pop_back_stack), any other cover is popped, and the home screen routes it to its
     * current tab.
     */
    public void onBackPressed() {
        Fragment top = getTopFragment();
        // With no cover open, a BaseFragment on top always gets back; with covers open, only one
        // that reports isBackHandled does.
        if (top instanceof BaseFragment && (getCoverCount() == 0 || ((BaseFragment) top).isBackHandled())) {
            ((BaseFragment) top).dispatchBackPressed();
        } else if (top instanceof WBaseFragment && ((WBaseFragment) top).shouldHandleBackPressed()) {
            ((WBaseFragment) top).onBackPressed();
        } else if (!popCover() && activity != null) {
            // Reached when back was not handed to a fragment and no cover could be popped.
            activity.finish();
        }
    }

    private void openMessage(Bundle args) {
        // A missing or non-Conversation 'c' sets the chat id to null; the id is set before the
        // cover is added.
        Object c = args != null ? args.get("c") : null;
        currentChatId = c instanceof Conversation ? ((Conversation) c).groupToken : null;
        ChatState.currentChatId = currentChatId;
        addCover(WMessageFragment.newInstance(args));
    }

    /**
     * Chat and activity screens ask for the PIN; with no PIN in force, or one already entered, the
     * answer comes next on the main thread, once the asker has finished asking (the chat banner
     * keeps its chat after publishing showpin).
     */
    private void showPin() {
        if (Pin.pinDisabledOrValidated(Whisper.getAppContext())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.publishEvent("pin_complete");
                }
            });
            return;
        }
        Fragment top = getTopFragment();
        // A repeated showpin while the PIN screen is on top adds no second PIN cover.
        if (!(top instanceof PinFragment)) {
            addCover(new PinFragment());
        }
    }

    private void openTab(Bundle args) {
        // Every cover is popped first, so the home screen's tabs are visible.
        popAllCovers();
        HomeFragment home = getHomeFragment();
        if (home != null && args != null) {
            // The tab defaults to 0 when the bundle has no tabNum.
            int tab = args.getInt("tabNum", 0);
            home.selectTab(tab);
            String feedId = args.getString("feedId");
            // A feed is opened only for a non-empty feedId.
            if (!TextUtils.isEmpty(feedId)) {
                home.showFeed(tab, feedId);
            }
        }
    }

    /**
     * The share sheet: asks the server for the whisper's share link and hands it to the system
     * chooser.
     */
    private void shareWhisper(Bundle args) {
        final W w = args != null ? (W) args.getParcelable("w") : null;
        // With no 'w' or no activity, no request is sent.
        if (w == null || activity == null) {
            return;
        }
        // Captured now, so the callback uses the activity of the request even if detach has since
        // cleared the field.
        final FragmentActivity host = activity;
        WhisperRemoteClient.getInstance().createShareLink(w.wid, "whisper", "share", "share_sheet",
                new WRequestListener() {
                    @Override
                    public void onComplete(int requestId, boolean success, Bundle data) {
                        // The link is read from the 'data' key only on success; an empty or
                        // missing link shows nothing.
                        final String url = success && data != null ? data.getString("data") : null;
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        // The callback's thread is not fixed here, so the chooser is started on
                        // the UI thread.
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent send = new Intent(Intent.ACTION_SEND);
                                send.setType("text/plain");
                                send.putExtra(Intent.EXTRA_TEXT, url);
                                host.startActivity(Intent.createChooser(send,
                                        host.getString(R.string.share_whisper_title)));
                            }
                        });
                    }
                });
    }

    private void requestLocationPermission() {
        if (activity == null) {
            return;
        }
        // A new manager replaces any pending one, so only the latest request receives forwarded
        // results.
        locationPermission = new PermissionManager(activity, PermissionManager.Permission.FINE_LOCATION, null,
                new PermissionManager.PermissionResultListener() {
                    @Override
                    public void onPermissionGranted(PermissionManager.Permission permission) {
                        // On grant, the location refresh is requested by event; a denial does
                        // nothing.
                        EventBus.publishEvent("request_refresh_last_location");
                    }

                    @Override
                    public void onPermissionDenied(PermissionManager.Permission permission) {
                    }
                });
        locationPermission.checkPermission();
    }

    /** The activity hands permission answers on to the pending location request. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns false when detached or when no request is pending, which leaves the activity to
        // handle the result itself.
        return activity != null && locationPermission != null
                && locationPermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public boolean onActivityResult(int requestCode) {
        return locationPermission != null && locationPermission.onActivityResult(requestCode);
    }

    @Override
    public void event(final String eventName, final String eventValue, final Bundle args) {
        // Events that arrive while detached are dropped, not queued.
        if (activity == null) {
            return;
        }
        // Events may come from background threads (the chat socket); screens change on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-entered on the main thread, where the detached check runs again at that
                    // moment.
                    event(eventName, eventValue, args);
                }
            });
            return;
        }
        // Never null from here on, so the cases read extras without null checks.
        Bundle a = args != null ? args : new Bundle();
        switch (eventName) {
            case "add_whisper_create_fragment":
                addCover(WhisperCreateFragment.newInstance(a));
                break;
            case "add_message_fragment":
                openMessage(a);
                break;
            case "add_new_chat_fragment":
                addCover(StartNewChatFragment.newInstance());
                break;
            case "add_profile_fragment":
                addCover(ProfileFragment.newInstance(a));
                break;
            // Both names open the same browser screen.
            case "add_browser_fragment":
            case "add_single_whisper_browser_fragment":
                addCover(BrowserFragment.newInstance(a));
                break;
            case "swap_browser_fragment":
                swapCover(BrowserFragment.newInstance(a));
                break;
            case "add_single_feed_view_fragment":
                addCover(SingleFeedViewFragment.newInstance(a));
                break;
            case "swap_single_feed_fragment":
                if (a.getBoolean("pop_top_only")) {
                    // the screen that asked (create, after a post) gives way to the feed
                    popCover();
                    addCover(SingleFeedViewFragment.newInstance(a));
                } else {
                    swapCover(SingleFeedViewFragment.newInstance(a));
                }
                break;
            case "add_if_not_active_single_feed_view_fragment":
                // Adds a feed only when the top cover is not already a feed view.
                if (!SingleFeedViewFragment.class.getSimpleName().equals(screenOf(getTopFragment()))) {
                    addCover(SingleFeedViewFragment.newInstance(a));
                }
                break;
            case "add_qr_feed_fragment":
                addCover(QrFeedFragment.newInstance(a));
                break;
            case "swap_qr_feed_fragment":
                swapCover(QrFeedFragment.newInstance(a));
                break;
            case "add_feed_create_fragment":
                addCover(FeedCreateFragment.newInstance(a));
                break;
            case "add_story_fragment":
                addCover(StoryFragment.newInstance(a));
                break;
            case "add_wstorywebview_fragment":
                addCover(StoryWebViewFragment.newInstance2(a));
                break;
            case "add_invite_to_group_fragment":
                addCover(InviteToGroupFragment.newInstance(a));
                break;
            case "add_anonymously_invite_fragment":
                addCover(AnonymouslyInviteFragment.newInstance(a));
                break;
            case "add_school_search_fragment":
                addCover(SchoolSearchFragment.newInstance(a));
                break;
            case "add_feed_search_results_fragment":
                addCover(SearchResultsFragment.newInstance(a));
                break;
            case "add_all_featured_groups_fragment":
                addCover(AllFeaturedGroupsFragment.newInstance(a));
                break;
            case "swap_image_attachment_fragment":
                swapCover(ImageAttachmentFragment.newInstance(a));
                break;
            case "add_wshare_fragment":
                shareWhisper(a);
                break;
            case "pop_back_stack":
                popCover();
                break;
            case "on_back_pressed":
                onBackPressed();
                break;
            case "default_sliding_tabs_setup":
                // Gets the raw args, so a null bundle only pops covers and selects no tab.
                openTab(args);
                break;
            case "showpin":
                showPin();
                break;
            case "pin_complete":
                // Only a PIN cover is popped, so the pin_complete that showPin posts when no PIN
                // is needed leaves the screens alone.
                if (getTopFragment() instanceof PinFragment) {
                    popCover();
                }
                break;
            case "open_location_settings":
                // Opens the system location settings screen over the app.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case "request_location_permission":
                requestLocationPermission();
                break;
            case "show_in_app_message_notification":
                Conversation c = a.getParcelable("conversation");
                // The banner is shown only when a banner view is set and the bundle holds a
                // conversation.
                if (inAppNotificationView != null && c != null) {
                    inAppNotificationView.showConversation(c);
                }
                break;
            // Names outside the switch are ignored.
            default:
                break;
        }
    }
}
