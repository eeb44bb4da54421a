/*
 * Shows a place card built from the whisper's cardJsonString. setW parses the JSON, builds feed2
 * from its "feed" object, and fills the title, subtext, button and checkbox according to cellType.
 * The button's click handler then acts on the cardType and feed2 that setW stored: feed-create
 * cards open whisper creation with the place tagged, and new-feed cards show the feed. In both
 * cases the handler then calls removeWhisper. reset clears the type, the feed and the button
 * background before the cell is reused.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;

public class GenericPlaceCard extends WCell {

	WCellType cardType;
	private WTextView titleView;
	private WTextView subTextView;
	private static final String TAG23 = "CardFeedCreate";
	private WButton actionButton;
	private WFeed feed2;
	private CheckBox checkBox;

	public GenericPlaceCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.card_generic_place, this);
		titleView = (WTextView) root.findViewById(R.id.text_view_title);
		subTextView = (WTextView) root.findViewById(R.id.text_view_sub_text);
		actionButton = (WButton) root.findViewById(R.id.button);
		checkBox = (CheckBox) root.findViewById(R.id.check_box);

		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts on the cardType and feed2 left by the latest setW.
				switch (cardType) {
					case TYPE_FEEDCREATECARD:
						Bundle bundle = new Bundle();
						bundle.putParcelable("default_tagged_place", feed2);
						EventBus.dispatchEvent("add_whisper_create_fragment", null, bundle);
						// removeWhisper runs after the event has been dispatched, in both
						// branches.
						removeWhisper();
						break;
					case TYPE_NEWFEEDCARD:
						if (feed2 != null) {
							EventBus.publishEventWithValue("show_feed", feed2.getFeedKey());
						}
						removeWhisper();
						break;
				}
			}
		});

		// Added after the inflated layout, so the ripple is drawn on top of it.
		addView(rippleView);
	}

	@Override
	public void reset() {
		super.reset();
		feed2 = null;
		cardType = null;
		actionButton.setBackground(null);
	}

	@Override
	public void setW(final W newWhisper) {
		super.setW(newWhisper);

		// Stored before parsing, so the click handler still sees the type even if the JSON fails
		// to parse.
		cardType = newWhisper.cellType;

		try {
			JSONObject json = new JSONObject(newWhisper.cardJsonString);

			JSONObject feed = json.getJSONObject("feed");
			// A missing "feed" object throws and jumps to the catch, leaving feed2 and the views
			// as they were before this call.
			feed2 = new WFeed(W.WType.WPoi, feed);
			// optString yields an empty string when "button_text" is absent, which blanks the
			// button label.
			actionButton.setText(json.optString("button_text"));

			switch (cardType) {
				case TYPE_FEEDCREATECARD: {
					actionButton.setBackground(getResources().getDrawable(R.drawable.purple_btn));
					String text = json.optString("text");
					// When the card supplies its own text, only the subtext is shown, at 19sp, and
					// the title is hidden.
					if (!TextUtils.isEmpty(text)) {
						subTextView.setText(text);
						subTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
						subTextView.setVisibility(VISIBLE);
						titleView.setVisibility(GONE);
					} else {
						String name = feed.optString("name");
						if (!TextUtils.isEmpty(name)) {
							titleView.setText(name);
							titleView.setVisibility(VISIBLE);
						} else {
							titleView.setVisibility(GONE);
						}

						String address = feed.optString("address");
						if (!TextUtils.isEmpty(address)) {
							subTextView.setText(address);
							subTextView.setVisibility(VISIBLE);
						} else {
							subTextView.setVisibility(GONE);
						}
					}
					checkBox.setVisibility(VISIBLE);
					break;
				}
				case TYPE_NEWFEEDCARD: {
					actionButton.setBackground(getResources().getDrawable(R.drawable.green_btn));
					String name = feed.optString("name");
					if (!TextUtils.isEmpty(name)) {
						titleView.setText(name);
						titleView.setVisibility(VISIBLE);
					} else {
						titleView.setVisibility(GONE);
					}

					String address = feed.optString("address");
					if (!TextUtils.isEmpty(address)) {
						subTextView.setText(address);
						subTextView.setVisibility(VISIBLE);
					} else {
						subTextView.setVisibility(GONE);
					}
					checkBox.setVisibility(GONE);
					break;
				}
			}

		} catch (JSONException e) {
			Logger2.log(TAG23, "JSONException: " + e);
		}
		// Padding is applied after the try, so it is set even when parsing fails. It also comes
		// after setBackground, which can replace padding with the drawable's own.
		int side = getResources().getDimensionPixelSize(R.dimen.place_card_button_side_padding);
		int top = getResources().getDimensionPixelSize(R.dimen.place_card_button_top_padding);
		actionButton.setPadding(side, top, side, top);
		// Tracked on every setW, including calls whose JSON failed to parse.
		WhisperAnalytics.trackEvent2("Card Viewed", new Pair<String, Object>("source", getOrigin()), new Pair<String, Object>("type", getCardType()));
	}
}
