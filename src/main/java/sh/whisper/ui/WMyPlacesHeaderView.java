/*
 * Header for a my-places list: it inflates its layout into itself and shows an empty-state text
 * and image only when setupHeader is told the list is empty.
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
import android.widget.TextView;

import sh.whisper.R;

public class WMyPlacesHeaderView extends LinearLayout {
	private TextView emptyText;
	private ImageView emptyImage;

	/**
	 * Last value passed to setupHeader, public so callers can read the current state.
	 */
	public boolean empty = false;


	public WMyPlacesHeaderView(Context context) {
		super(context);
		setupViews();
	}

	/**
	 * Every constructor calls this, so the children exist before setupHeader runs. The text is
	 * cast to WTextView, so the layout must use that type there, even though the field only needs
	 * TextView.
	 */
	private void setupViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_places_header_view, this);

		emptyText = (WTextView) findViewById(R.id.my_places_empty_text);
		emptyImage = (ImageView) findViewById(R.id.my_places_empty_image);

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.White));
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


	public WMyPlacesHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	public WMyPlacesHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupViews();
	}

	@TargetApi(21)
	public WMyPlacesHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setupViews();
	}
}
