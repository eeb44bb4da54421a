package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.fragments.HomeFragment;

/**
 * A slidable tab layout that uses ViewPager. It scrolls the tabs to feature the selected tab
 * and renders the "create a whisper" button between the second and the third tab.
 */
public class WSlidingTabLayout extends HorizontalScrollView {
    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Margin in dp kept to the left of the selected tab when the strip scrolls to it; turned into
     * pixels once, in the constructor.
     */
    private static final int SCROLL_OFFSET_DP = 24;
    private int scrollOffset;

    private final TabIndicatorStrip tabStrip;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    private ImageView createButton;
    private SparseArray<String> tabDescriptions = new SparseArray<String>();

    /**
     * {@inheritDoc}
     */
    public WSlidingTabLayout(Context context) {
        this(context, null);
    }

    /**
     * {@inheritDoc}
     */
    public WSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * {@inheritDoc}
     */
    public WSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);
        // The cast truncates. For example, 24 dp at density 1.5 gives 36 px, and at density 2.0
        // gives 48 px.
        scrollOffset = (int) (SCROLL_OFFSET_DP * getResources().getDisplayMetrics().density);

        tabStrip = new TabIndicatorStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content (number of tabs and tab titles)
     * does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clear the old tabs first so a repeated call does not duplicate them. A null pager leaves
        // the strip empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager. Outside listeners should go through
            // setOnPageChangeListener here, and PageChangeHandler forwards to them.
            viewPager.setOnPageChangeListener(new PageChangeHandler());
            populateTabs();
        }
    }

    private void populateTabs() {
        // The pager's adapter must be a HomeFragment.MainPagerAdapter, or this cast throws.
        // getTabIndicatorId(i) is used as a drawable resource id.
        final HomeFragment.MainPagerAdapter adapter = (HomeFragment.MainPagerAdapter) viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            RelativeLayout layout = new RelativeLayout(getContext());
            // Zero width with weight 1 makes the tabs share the leftover width equally. The create
            // button added later has a fixed size instead.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_bar_top_color_padding_half);

            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(getResources().getDrawable(adapter.getTabIndicatorId(i)));
            icon.setScaleType(ScaleType.CENTER);
            // Descriptions are read only here, so setTabDescription must be called before
            // setViewPager to take effect.
            final String tabDescription = tabDescriptions.get(i, null);
            if (tabDescription != null) {
                icon.setContentDescription(tabDescription);
            }

            // Only the first four tabs get fixed ids; any later tab keeps the default id.
            if (i == 0) {
                icon.setId(R.id.first_bottom_bar_tab);
            } else if (i == 1) {
                icon.setId(R.id.second_bottom_bar_tab);
            } else if (i == 2) {
                icon.setId(R.id.third_bottom_bar_tab);
            } else if (i == 3) {
                icon.setId(R.id.fourth_bottom_bar_tab);
            }

            // With a page view, the icon is wrapped and the wrapper is the strip child that takes
            // clicks. Without one, the icon itself is the strip child. TabClickListener relies on
            // matching the strip child.
            if (adapter.getTabNotificationView(i) != null) {
                final RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                //noinspection ConstantConditions
                final int paddingPx = getResources().getDimensionPixelSize(R.dimen.bottom_bar_icon_padding);
                icon.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

                layout.setOnClickListener(tabClickListener);
                layout.addView(icon, iconLayoutParams);
                View pageView = adapter.getTabNotificationView(i);
                final RelativeLayout.LayoutParams pageViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // These rules anchor the page view to the icon's top-right corner by the icon's
                // id, so they depend on the id set above.
                pageViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
                pageViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, icon.getId());
                pageView.setLayoutParams(pageViewLayoutParams);
                layout.addView(pageView);
                tabStrip.addView(layout, layoutParams);
            } else {
                icon.setOnClickListener(tabClickListener);
                tabStrip.addView(icon, layoutParams);
            }

            // This only sets the initial selection. Later changes go through onPageSelected.
            if (i == viewPager.getCurrentItem()) {
                icon.setSelected(true);
            }
        }

        // now add the create button between the second and the third tab
        createButton = new ImageView(getContext());
        createButton.setImageDrawable(getResources().getDrawable(R.drawable.create_button));
        createButton.setScaleType(ScaleType.FIT_CENTER);

        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.create_button_size_with_margin);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        createButton.setLayoutParams(layoutParams);
        createButton.setId(R.id.main_activity_create_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateFragment(null);
            }
        });
        // Inserted at strip index 2 after all tabs exist, so every strip index of 2 or more is one
        // higher than its pager position. PageChangeHandler, TabClickListener and
        // onAttachedToWindow all translate for this. The strip must already hold at least two
        // tabs.
        tabStrip.addView(createButton, 2);
    }

    /**
     * position is a strip index, not a pager position, and positionOffset is in pixels.
     * Out-of-range positions are ignored.
     */
    private void scrollToTabOffset(int position, int positionOffset) {
        final int stripChildCount = tabStrip.getChildCount();
        if (stripChildCount == 0 || position < 0 || position >= stripChildCount) {
            return;
        }

        View selectedTitle = tabStrip.getChildAt(position);
        if (selectedTitle != null) {
            int extraOffset = positionOffset;
            int newScrollX = selectedTitle.getLeft() + extraOffset;

            // The first tab at rest scrolls flush to its left edge. For example, a tab with left
            // 300 and offset 48 scrolls to 252.
            if (position > 0 || positionOffset > 0) {
                // If we're not at the first child or are mid-scroll, make sure we obey the offset
                newScrollX -= scrollOffset;
            }

            scrollTo(newScrollX, 0);
        }
    }

    /**
     * parkingFeed may be null. When given, its key overrides the source_feed_id chosen from the
     * current tab. A current item above 3 leaves the source feed name and id unset.
     */
    public void openCreateFragment(WFeed parkingFeed) {
        EventBus.publishEvent("stop_create_button_animation");
        Bundle args = new Bundle();
        args.putString("source_type", "default");
        args.putString("source_tab", "home");
        if (viewPager.getCurrentItem() == 0) {
            if (Whisper.currentFeed != null) {
                args.putString("source_feed_name", Whisper.currentFeed.getTitle());
                args.putString("source_feed_id", Whisper.currentFeed.getFeedKey());
            } else {
                //noinspection ConstantConditions
                args.putString("source_feed_name", "Tribes");
                args.putString("source_feed_id", "Tribes");
            }
        } else if (viewPager.getCurrentItem() == 1) {
            //noinspection ConstantConditions
            args.putString("source_feed_name", "Discover");
            args.putString("source_feed_id", "Discover");
        } else if (viewPager.getCurrentItem() == 2) {
            //noinspection ConstantConditions
            args.putString("source_feed_name", "Chat");
            args.putString("source_feed_id", "Chat");
        } else if (viewPager.getCurrentItem() == 3) {
            //noinspection ConstantConditions
            args.putString("source_feed_name", "Activity");
            args.putString("source_feed_id", "Activity");
        }
        if (parkingFeed != null) {
            args.putParcelable("default_tagged_place", parkingFeed);
            args.putString("source_feed_id", parkingFeed.getFeedKey());
            args.putBoolean("default_tagged_group", true);
        }
        EventBus.dispatchEvent("add_whisper_create_fragment", null, args);
    }

    /**
     * Keyed by pager position and read only when the tabs are built.
     */
    public void setTabDescription(int tabIndex, String description) {
        tabDescriptions.put(tabIndex, description);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Map the pager position to a strip index past the create button: pager 2 becomes
            // strip 3, while 0 and 1 stay the same.
            scrollToTabOffset(viewPager.getCurrentItem() > 1 ? viewPager.getCurrentItem()+1 : viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p/>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Inner class used for the callback from the view pager.
     */
    private class PageChangeHandler implements ViewPager.OnPageChangeListener {
        /**
         * Last state reported by the pager; onPageSelected reads it.
         */
        private int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = tabStrip.getChildCount();
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                // If we have no tabs, or we're not on a tab, just return
                return;
            }
            // Shift past the create button at strip index 2.
            if (position > 1) {
                position ++;
            }
            tabStrip.setScrollPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Convert the fractional page offset into pixels. For example, 0.5 of a 200 px tab
            // gives 100 px.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTabOffset(position, extraOffset);

            if (pageChangeListener != null) {
                // Listeners receive the shifted strip index, not the pager position.
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position > 1) {
                position ++;
            }
            // Only reposition when no drag or settle is running; otherwise onPageScrolled is
            // already driving the strip.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0f);
                scrollToTabOffset(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Because position is shifted, index 2 (the create button) never matches here and
                // is never marked selected.
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                // Listeners receive the shifted strip index, not the pager position.
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // v is always a direct strip child, because listeners are set on the wrapper or the
            // bare icon. The create button has its own listener.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    int actualPosition = i;

                    if (i > 1) { // skip the create button, which sits at index 2
                        actualPosition--;
                    }
                    viewPager.setCurrentItem(actualPosition);
                    return;
                }
            }
        }
    }

}
