/*
 * Header for a missed-places list: it inflates its layout into itself and shows an empty-state
 * text and image only when setupHeader is told the list is empty.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sh.whisper.R;

public class WMissedPlacesHeaderView extends LinearLayout {
	private WTextView emptyText;
	private ImageView emptyImage;

	/**
	 * Last value passed to setupHeader, public so callers can read the current state.
	 */
	public boolean empty = false;


	public WMissedPlacesHeaderView(Context context) {
		super(context);
		setupViews();
	}

	/**
	 * Every constructor calls this, so the child views exist before setupHeader runs. The layout
	 * must contain both ids, since findViewById returns null otherwise.
	 */
	private void setupViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.missed_places_header_view, this);

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.White));

		emptyText = (WTextView) findViewById(R.id.missed_places_empty_text);
		emptyImage = (ImageView) findViewById(R.id.missed_places_empty_image);
	}

	/**
	 * Shows both empty-state views when empty is true, otherwise sets them GONE so they take no
	 * space, and records the flag.
	 */
	public void setupHeader(boolean empty) {
		this.empty = empty;

		if (empty) {
			emptyText.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
		}
		else {
			emptyText.setVisibility(View.GONE);
			emptyImage.setVisibility(View.GONE);
		}
	}


	public WMissedPlacesHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public WMissedPlacesHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupViews();
	}

	@TargetApi(21)
	public WMissedPlacesHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setupViews();
	}
}
