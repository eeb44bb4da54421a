/*
 * Shows a story title card built from the whisper's embedded card JSON. setW parses the JSON's
 * "feed" object into a story WFeed, gives it to the title view and records a card-view analytics
 * event; tapping the title dispatches add_story_fragment with that feed. reset clears the feed so
 * a recycled card does not open the previous story.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.data.WFeed;
import sh.whisper.data.W;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;

public class WStoryCard extends WCell {

    private static final String TAG = "WStoryCard";

    private StoryTitleView titleView;
    private WFeed feed;

    public WStoryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        titleView = new StoryTitleView(getContext());
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setW has produced a feed.
                if (feed != null) {
                    Bundle b = new Bundle();
                    b.putParcelable("wfeed_key", feed);
                    b.putString("mp_source", "card");
                    EventBus.dispatchEvent("add_story_fragment", null, b);
                    onCardTapped();
                }
            }
        });

        addView(titleView);
        // rippleView comes from WCell; added last so it draws above the title.
        addView(rippleView);
    }

    @Override
    public void reset() {
        super.reset();
        feed = null;
    }

    @Override
    public void setW(W w) {
        super.setW(w);
        try {
            // Malformed JSON or a missing "feed" key throws JSONException, which is only logged
            // and leaves feed unchanged; the analytics event below is still sent.
            JSONObject _json = new JSONObject(w.cardJsonString);
            JSONObject feedObj = _json.getJSONObject("feed");
            if (feedObj != null) {
                feed = new WFeed(W.WType.WStory, feedObj);
                titleView.setStoryFeed(feed);
            }
        }catch(JSONException e) {
            Logger2.log(TAG, "JSONException: " + e);
        }
        WhisperAnalytics.trackEvent2("Card Viewed",
               new Pair<>("source", getOrigin()),
               new Pair<>("type", getCardType()));
    }
}
