/*
 * Fetches the current stories from the remote client and rebuilds a horizontal row of
 * StoryTitleView tiles from the answer. The answer arrives in onComplete, which posts the work to
 * the UI thread before bindStories touches any views. Each bind clears the row first, so repeated
 * refreshes never stack tiles. A failed or empty answer hides the whole container, and a tap on a
 * tile dispatches an event carrying its story.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;

/**
 * Row of stories on Discover. refresh() asks the server for the current stories; a tap opens one.
 * The row hides when there are none.
 */
public class StoriesContainer extends HorizontalScrollView implements WRequestListener {

    private final LinearLayout row;

    public StoriesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void refresh() {
        WhisperRemoteClient.getInstance().fetchStories(this);
    }

    @Override
    public void onComplete(int requestId, boolean success, Bundle data) {
        // A failed request, a missing bundle or a missing "stories" list all become null, which
        // bindStories treats as no stories.
        final ArrayList<WFeed> stories = success && data != null ? data.<WFeed>getParcelableArrayList("stories") : null;
        // The listener may be called off the UI thread, so the view work is posted.
        post(new Runnable() {
            @Override
            public void run() {
                bindStories(stories);
            }
        });
    }

    void bindStories(ArrayList<WFeed> stories) {
        row.removeAllViews();
        if (stories == null || stories.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Each tile is 160 dp wide, for example 320 px at a density of 2. The row scrolls when the
        // tiles together are wider than the container.
        int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics()));
        for (final WFeed story : stories) {
            StoryTitleView view = new StoryTitleView(getContext());
            view.setStoryFeed(story);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // The story goes under "wfeed_key", and the source is always "discover", for
                    // whoever handles "add_story_fragment".
                    b.putParcelable("wfeed_key", story);
                    b.putString("mp_source", "discover");
                    EventBus.dispatchEvent("add_story_fragment", null, b);
                }
            });
            row.addView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
