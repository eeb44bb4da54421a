/*
 * Inflates an invite card into a WCell and, when its invite button is tapped, posts an
 * "add_anonymously_invite_fragment" event whose Bundle carries the feed's id and name under
 * "feed_id" and "feed_name"; nothing is posted while no feed is set.
 */
package sh.whisper.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import sh.whisper.R;
import sh.whisper.event.EventBus;

public class AnonymouslyInviteCard extends WCell {

    public AnonymouslyInviteCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.card_anonymously_invite, this);

        findViewById(R.id.invite_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) getContext();
                // A tap does nothing until WCell's feed has been set, and the cast above needs the
                // view to have been inflated with an Activity as its context.
                if (feed != null && activity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feed_id", feed.getFeedId());
                    bundle.putString("feed_name", feed.getFeedName());

                    EventBus.post("add_anonymously_invite_fragment", null, bundle);
                }

            }
        });

        // Add the card view to the content section of WCell
        addView(contentView);
    }
}
