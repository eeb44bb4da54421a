package sh.whisper.data;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * This extends FragmentPagerAdapter to add per-tab accessors
 * for an indicator id, a title mode and a notification view.
 */

public abstract class WFragmentPagerAdapter extends FragmentPagerAdapter{

    /**
     * The context argument is accepted but not kept.
     */
    public WFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * Subclasses supply per-tab values for each pager position, in the same index range as
     * getCount.
     */
    public abstract int getTabIndicatorId(int position);

    public abstract int getTabTitleMode(int position);

    public abstract View getTabNotificationView(int position);

}
