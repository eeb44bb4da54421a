/*
 * A feed card that suggests creating a tribe from a feed. bind shows the whisper image, the feed
 * title and a line of text whose leading whisper count is coloured red, and it logs a view.
 * Tapping either the button or the title dispatches an event to open the feed-creation screen with
 * the feed attached. Nothing is sent over the network and no state is kept beyond the views.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.WUtil;

public class RelatedFeedCreateTribeCard extends LinearLayout {
  private WTextView titleView;
  private WTextView contentView;
  private WTextView createTribeButton;
  private AspectImageView imageView;



  public RelatedFeedCreateTribeCard(Context context) {
    super(context);
    setupViews();
  }

  public RelatedFeedCreateTribeCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews();
  }

  public RelatedFeedCreateTribeCard(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupViews();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RelatedFeedCreateTribeCard(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setupViews();
  }

  /**
   * Shared by all four constructors. The title is made clickable later, in bind, by giving it the
   * same listener as the button.
   */
  private void setupViews() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
      inflater.inflate(R.layout.card_related_feed_create_tribe, this);
      setOrientation(LinearLayout.VERTICAL);
      setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      titleView = (WTextView) findViewById(R.id.suggested_tribe_name);
      contentView = (WTextView) findViewById(R.id.card_content);
      createTribeButton = (WTextView) findViewById(R.id.create_tribe_button);
      createTribeButton.setClickable(true);
      imageView = (AspectImageView) findViewById(R.id.card_whisper_imageview);
      imageView.setAspectRatio(1.516129f);
    }
  }

  /**
   * Starts by clearing the image, so an image from an earlier bind does not remain when whisper is
   * null. With a null feed nothing else changes and no event is logged.
   */
  public void bind(W whisper, final WFeed feed) {
    imageView.setImageBitmap(null);
    if(whisper != null) {
      WUtil.loadWhisperImage(whisper, imageView, true);
    }
    if(feed != null) {
      WhisperAnalytics.trackEvent2("Card Viewed",
              new Pair<>("type", "tribe_create"),
              new Pair<>("source_feed_name", "related"),
              new Pair<>("target_feed_name", feed.getTitle()));
      titleView.setText(feed.getTitle());
      // The resource string is formatted with the feed's whisper count as its argument.
      String text = getResources().getString(R.string.related_feed_createtribecard_content, feed.getWhisperCount());
      SpannableStringBuilder style = new SpannableStringBuilder(text);
      // colour the leading whisper count
      style.setSpan(new ForegroundColorSpan(Color.RED), 0, String.valueOf(feed.getWhisperCount()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      contentView.setText(style);
      // One listener serves both views, so tapping the title or the button does the same thing and
      // logs the same tap event.
      OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The feed goes under "feed" and the origin under "create_source" for the screen that
          // handles "add_feed_create_fragment".
          Bundle args = new Bundle();
          args.putParcelable("feed", feed);
          args.putString("create_source", "related");
          EventBus.dispatchEvent("add_feed_create_fragment", null, args);
          WhisperAnalytics.trackEvent2("Card Tapped",
                  new Pair<>("type", "tribe_create"),
                  new Pair<>("source_feed_name", "related"),
                  new Pair<>("target_feed_name", feed.getTitle()));

        }
      };
      createTribeButton.setOnClickListener(clickListener);
      titleView.setOnClickListener(clickListener);
    }
  }
}
