/*
 * Reuses the base empty-feed layout and fills its texts and button for My Feed.
 */
package sh.whisper.ui;

import android.content.Context;
import android.view.View;

import sh.whisper.R;
import sh.whisper.event.EventBus;

/**
 * Empty state of My Feed: the user's groups have no posts; the button opens the groups list.
 */
public class MyFeedEmptyView extends EmptyFeedView {

    public MyFeedEmptyView(Context context) {
        super(context);
        WTextView primary = findViewById(R.id.text_view_1);
        WTextView secondary = findViewById(R.id.text_view_2);
        WButton button = findViewById(R.id.button);
        // The views come from the layout built by the base constructor; if the first text view is
        // missing, nothing here is changed.
        if (primary != null) {
            primary.setText(R.string.my_feed_empty_1);
            secondary.setText(R.string.my_feed_empty_2);
            button.setText(R.string.my_feed_empty_button);
            // Made visible here, whatever visibility the layout gives the button.
            button.setVisibility(VISIBLE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.publishEvent("show_groups_tab_subscriptions");
                }
            });
        }
    }
}
