/*
 * A native ad card with its own layout, no divider and no padding, whose title row serves as the
 * sticky header. When the ad has no body text, it hides the body and moves the call-to-action to
 * the right.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import sh.whisper.R;

public class NativeAdCardBBW extends NativeAdCard
        implements WStickyHeaderRecyclerViewAdapter.ViewWithStickyHeader {

    public NativeAdCardBBW(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public View getStickyHeaderView() {
        return titleContainer;
    }

    @Override
    protected void initViews() {
        super.initViews();
        removeView(divider);
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.native_ad_card_bbw, this);
    }

    @Override
    protected void setBodyVisible(boolean isVisible) {
        // The call-to-action must sit inside a LinearLayout in this layout, or this cast fails.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ctaButton.getLayoutParams();
        if (isVisible) {
            bodyView.setVisibility(View.VISIBLE);
            params.gravity = Gravity.LEFT;
        } else {
            bodyView.setVisibility(View.GONE);
            params.gravity = Gravity.RIGHT;
        }
    }
}
