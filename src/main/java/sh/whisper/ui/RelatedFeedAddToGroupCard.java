/*
 * A feed card that offers to add a whisper to a feed. bind shows the whisper's image and the
 * feed's title, and it wires the button. A tap hides the button and shows the spinner, then asks
 * WhisperRemoteClient to add the whisper, with this card as the listener. onComplete then either
 * moves on to the next screen or puts the button back. The feed field is written by bind and read
 * by onComplete, so bind must run with a non-null feed before any tap can finish.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.WUtil;

public class RelatedFeedAddToGroupCard extends LinearLayout implements WRequestListener {
  private WTextView groupNameView;
  private WTextView addToGroupButton;
  private AspectImageView imageView;
  private WProgressBar progressBar;
  /**
   * Set only by bind when it gets a non-null feed, and read in onComplete to hand the feed to the
   * next screen.
   */
  private WFeed feed;


  public RelatedFeedAddToGroupCard(Context context) {
    super(context);
    setupViews();
  }

  public RelatedFeedAddToGroupCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews();
  }

  public RelatedFeedAddToGroupCard(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupViews();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RelatedFeedAddToGroupCard(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setupViews();
  }

  /**
   * Shared by all four constructors. The button starts out visible and the spinner starts out
   * gone, and the click handler and onComplete swap the two.
   */
  private void setupViews() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
      inflater.inflate(R.layout.card_related_feed_add_to_group, this);
      setOrientation(LinearLayout.VERTICAL);
      setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      groupNameView = (WTextView) findViewById(R.id.group_name);
      addToGroupButton = (WTextView) findViewById(R.id.add_to_group_button);
      addToGroupButton.setVisibility(VISIBLE);
      addToGroupButton.setClickable(true);
      imageView = (AspectImageView) findViewById(R.id.card_whisper_imageview);
      imageView.setAspectRatio(1.516129f);
      progressBar = (WProgressBar) findViewById(R.id.progress_bar);
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Clearing the bitmap first means an image from an earlier bind does not stay on screen while
   * the new one loads, or at all when whisper is null.
   */
  public void bind(final W whisper, final WFeed feed) {
    imageView.setImageBitmap(null);
    if(whisper != null) {
      WUtil.loadWhisperImage(whisper, imageView, true);
    }
    // A null feed changes only the image. The title, the click listener and the stored feed keep
    // whatever an earlier bind set, and no view event is logged.
    if(feed != null) {
      this.feed = feed;
      groupNameView.setText(feed.getTitle());
      addToGroupButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // A null whisper makes the tap do nothing, so the button stays visible and no request or
          // event is sent.
          if (whisper == null) {
            return;
          }
          // Hiding the button stops a second tap while the request is pending. Only the failure
          // branch of onComplete shows it again.
          addToGroupButton.setVisibility(GONE);
          progressBar.setVisibility(VISIBLE);
          // Passing this card as the listener routes the result to onComplete.
          WhisperRemoteClient.getInstance().addWhisperToFeed(whisper.wid, feed, RelatedFeedAddToGroupCard.this);
          WhisperAnalytics.trackEvent2("Card Tapped",
                  new Pair<>("target_feed_name", feed.getTitle()),
                  new Pair<>("target_feed_id", feed.getFeedKey()),
                  new Pair<>("type", "feed_add"),
                  new Pair<>("source_feed_name", "related"));
        }
      });
      // Logged on every bind that has a non-null feed, so binding the same card twice logs two
      // views.
      WhisperAnalytics.trackEvent2("Card Viewed",
              new Pair<>("target_feed_name", feed.getTitle()),
              new Pair<>("target_feed_id", feed.getFeedKey()),
              new Pair<>("type", "feed_add"),
              new Pair<>("source_feed_name", "related"));
    }
  }

  @Override
  public void onComplete(int requestCode, boolean success, Bundle scope) {
    // On success the back event is published before the fragment event is dispatched. The spinner
    // stays up because the card is expected to leave the screen.
    if(success) {
      EventBus.publishEvent("on_back_pressed");
      Bundle args = new Bundle();
      args.putParcelable("wfeed_key", feed);
      EventBus.dispatchEvent("add_qr_feed_fragment", null, args);
    }

    else {
      // Failure restores the state the card had before the tap, so the user can try again.
      progressBar.setVisibility(GONE);
      addToGroupButton.setVisibility(VISIBLE);
      Toast.makeText(getContext(), getResources().getString(R.string.oops_try_again), Toast.LENGTH_SHORT).show();
    }
  }
}
