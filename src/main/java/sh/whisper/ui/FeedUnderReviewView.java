/*
 * Scrolling view that inflates the feed_under_review_view layout into itself in every constructor,
 * then sets a white background and hides the vertical scroll bar.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.core.widget.NestedScrollView;

import sh.whisper.R;
import sh.whisper.Whisper;

public class FeedUnderReviewView extends NestedScrollView {

	/**
	 * Read once, when the class loads, from the application context instead of from a view's
	 * context.
	 */
	private static final int TEXT_PADDING = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.feed_under_review_text_padding);
	private static final int CREATE_BUTTON_SIZE = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.create_button_size_single_feed_view);

	public FeedUnderReviewView(Context context) {
		super(context);
		initView();
	}

	public FeedUnderReviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FeedUnderReviewView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       inflater.inflate(R.layout.feed_under_review_view, this);
		setBackgroundColor(getResources().getColor(R.color.White));
		setVerticalScrollBarEnabled(false);
	}
}
