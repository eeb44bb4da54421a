/*
 * Shows one feed in full screen with a top bar, an embedded FeedFragment and a create button. The
 * feed comes from the "wfeed_key" argument; it is marked as loading and written back so the child
 * fragment gets the same bundle. The title is prefixed with a fixed string for the WPoi feed kind.
 * Between onStart and onStop it listens for "feed_updated" plus the feed's cache key and retitles
 * the bar when the update's feed key matches.
 */
package sh.whisper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.ui.BackNavBar;

public class SingleFeedViewFragment extends BaseFragment implements Subscriber {
    public static final String TAG12 = "SingleFeedViewFragment";
    /**
     * Kept from getArguments in onCreate; onCreateView reads it without a null check, so the
     * fragment must be created with arguments.
     */
    private Bundle arguments;
    private FeedFragment feedFragment;
    private BackNavBar topBar;
    private WFeed feed;

    public static SingleFeedViewFragment newInstance(Bundle args) {
        SingleFeedViewFragment f = new SingleFeedViewFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void dispatchBackPressed() {
        super.dispatchBackPressed();
    }

    @Override
    public void event(final String id, String eventName, Bundle arguments) {
        // Only updates for this feed's cache key are handled; every event is still passed to the
        // base class at the end.
        if (("feed_updated" + feed.getCacheKey()).equals(id)) {
            if (arguments != null && arguments.containsKey("wfeed_key")) {
                if (topBar != null) {
                    final WFeed updatedFeed = arguments.getParcelable("wfeed_key");
                    // The feed key is compared too, so an update under the same cache key for
                    // another feed does not change the title.
                    if (updatedFeed.getFeedKey().equals(feed.getFeedKey())) {
                        String title = updatedFeed.getTitle();
                        if (feed.getFeedKind() == W.WType.WPoi) {
                            title = Whisper.getAppContext().getResources().getString(R.string.poi_feed_title) + title;
                        }
                        this.topBar.setText(title);
                    }
                }
            }
        }
        super.event(id, eventName, arguments);
    }

    @Override
    public boolean isBackHandled() {
        // Always true, so back presses are always handled here and not passed on.
        return true;
    }

    /**
     * Returns false when either feed is missing; otherwise the WFeed comparison decides.
     */
    public boolean isSameFeed(Bundle args) {
        WFeed feedToFind = args.getParcelable("wfeed_key");

        return feed != null && feedToFind != null && feed.isSameFeed(feedToFind);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            arguments = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        feed = arguments.getParcelable("wfeed_key");
        if (feed != null) {
            feed.setLoading(true);
            // Written back so the FeedFragment made from these arguments sees the feed marked as
            // loading.
            arguments.putParcelable("wfeed_key", feed);
        }

        View view = inflater.inflate(R.layout.fragment_single_feed_view, container, false);


        view.setTag(R.id.key_fit_system_window, false);
        // Adds the base class's status bar height to the top padding, since the tag marks the view
        // as not fitting system windows.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());

        topBar = view.findViewById(R.id.top_bar);
        topBar.setLeftButtonEvent("on_back_pressed");


        String title = feed.getTitle();
        if (feed.getFeedKind() == W.WType.WPoi) {
            title = Whisper.getAppContext().getResources().getString(R.string.poi_feed_title) + title;
        }
        topBar.setText(title);
        topBar.setTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedFragment != null && feedFragment.isAdded()) {
                    feedFragment.scrollToTop();
                }
            }
        });

        // Reuses a child already held by the child fragment manager under the same tag, so a
        // rebuilt view does not add a second feed fragment.
        if (feedFragment == null) {
            feedFragment = (FeedFragment) getChildFragmentManager().findFragmentByTag("WBaseFeedFragment");

            if (feedFragment == null) {
                FrameLayout fl = view.findViewById(R.id.fragment_container);
                this.feedFragment = FeedFragment.newInstance(arguments);
                // commitAllowingStateLoss lets the add go through even after the state has been
                // saved.
                getChildFragmentManager().beginTransaction().add(fl.getId(), this.feedFragment, "WBaseFeedFragment").commitAllowingStateLoss();
            }
        }

        view.findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("source_type", "default");
                bundle.putString("source_feed_name", feed.getTitle());
                EventBus.dispatchEvent("add_whisper_create_fragment", null, bundle);
            }
        });

        // Taking every touch keeps it from reaching views behind this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // consume all touch events
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so event() stops touching the bar once the view is gone.
        topBar = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unsubscribe in onStop; both rely on the feed set in onCreateView.
        EventBus.subscribe("feed_updated" + feed.getCacheKey(), this);

    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.unsubscribe("feed_updated" + feed.getCacheKey(), this);

    }
}
