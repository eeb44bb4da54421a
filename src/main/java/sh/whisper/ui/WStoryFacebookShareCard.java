/*
 * Offers a button that shares the cell's story feed on Facebook as a link whose quote is the feed
 * title. Each tap records a Share Selection event; when the share dialog cannot be shown, it
 * records Share Fail and shows a toast instead. feed and rippleView come from WCell.
 */
package sh.whisper.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.tracking.WhisperAnalytics;

public class WStoryFacebookShareCard extends WCell {
    public WStoryFacebookShareCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the card as root attaches the inflated layout to it, so v is the card itself and
        // the button lookup searches the whole card.
        View v = inflater.inflate(R.layout.card_story_facebook_share, WStoryFacebookShareCard.this);
        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the card's context to be an Activity, because ShareDialog is
                // built on one.
                Activity a = (Activity)getContext();
                if (feed != null && a != null) {
                    shareLink(a);
                }
            }
        });
        addView(rippleView);
    }

    private void shareLink(Activity a) {
        WhisperAnalytics.trackStoryEvent("Share Selection", "Facebook",
                feed.getTitle(), feed.getFeedKey());
        ShareDialog shareDialog = new ShareDialog(a);
        // canShow checks whether link content can be shared on this device; otherwise the failure
        // path runs.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(feed.getTitle())
                    .setContentUrl(Uri.parse(feed.getShareUrl())).build();
            shareDialog.show(content);
        } else {
            WhisperAnalytics.trackStoryEvent("Share Fail", "Facebook",
                    feed.getTitle(), feed.getFeedKey());
            // The application context is used for the toast, not the activity.
            Toast.makeText(Whisper.getAppContext(), R.string.whisper_fb_not_installed_title,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
