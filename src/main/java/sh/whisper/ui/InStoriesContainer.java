/*
 * Shows a horizontal pager of story cards, optionally followed by one feed card, with a tab
 * indicator only when there is more than one page. bind stores the stories, feed and background
 * choice on the adapter side and then notifies it. The adapter builds each page when it is
 * requested. Positions below the story count become story cards, and the position after them
 * becomes the feed cell. Because getItemPosition always returns POSITION_NONE, every page is
 * rebuilt after each bind.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.InStories;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.util.WUtil;

public class InStoriesContainer extends FrameLayout {
   private ViewPager pager;
   private TabLayout tabLayout;
   private StoryPagerAdapter adapter;
   /**
    * Read by the adapter when a page is created, so a change affects only pages built after the
    * next bind.
    */
   private boolean showBackground;

   public InStoriesContainer(@NonNull Context context) {
      super(context);
      setupViews();
   }

   public InStoriesContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      setupViews();
   }

   public InStoriesContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setupViews();
   }

   private void setupViews() {
      View contentView = View.inflate(getContext(), R.layout.in_stories_container, this);
      adapter = new StoryPagerAdapter();
      pager = (ViewPager) contentView.findViewById(R.id.stories_viewpager);
      pager.setPageMargin(WUtil.dipToPixels(10));
      pager.setAdapter(adapter);
      tabLayout = (TabLayout) contentView.findViewById(R.id.stories_tab_layout);
      // Links the tabs to the pager, so there is one tab per adapter page and the selection
      // follows the pager.
      tabLayout.setupWithViewPager(pager);
   }

   public void bind(@Nullable List<InStories> stories, WFeed feed, boolean showBackground) {
      adapter.setStories(stories);
      adapter.setFeed(feed);
      this.showBackground = showBackground;
      // Three stories plus a feed give 4 pages and visible tabs. One story and no feed, or null
      // stories and no feed, hide the tabs.
      this.tabLayout.setVisibility(adapter.getCount() > 1 ? VISIBLE : GONE);
      adapter.notifyDataSetChanged();
   }

   private class StoryPagerAdapter extends PagerAdapter {
      private List<InStories> stories;
      private LayoutInflater inflater;
      private WFeed feed;

      public StoryPagerAdapter() {
         inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }

      public void setStories(List<InStories> stories) {
         this.stories = stories;
      }

      public void setFeed(WFeed feed) {
         this.feed = feed;
      }

      @Override
      public View instantiateItem(ViewGroup container, int position) {
         View view = null;
         // Story pages come first; the feed cell sits at index stories.size(). An entry whose type
         // is not "story" leaves view null and gets the blank placeholder below.
         if (stories != null && position < stories.size()) {
            final InStories info = stories.get(position);
            if ("story".equals(info.inStoriesFeedType)) {
               // Uses the pager to resolve layout parameters without attaching the view; the view
               // is added to the container further down.
               view = inflater.inflate(R.layout.browser_in_stories_pager, pager, false);
               if (!showBackground) {
                  view.setBackground(null);
               }
               ((WTextView) view.findViewById(R.id.story_name)).setText(info.inStoriesDisplayName);
               ((WTextView) view.findViewById(R.id.story_source)).setText(info.inStoriesSource);
               ImageView iconView = (ImageView) view.findViewById(R.id.story_icon);
               Whisper.picasso.load(info.inStoriesIconUrl)
                     .fit()
                     .centerCrop()
                     .into(iconView);
               // Tapping a story opens its share URL in a web view screen through the event bus.
               view.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     Bundle bundle = new Bundle();
                     bundle.putString("URL", info.inStoriesShareUrl);
                     EventBus.dispatchEvent("add_wstorywebview_fragment", null, bundle);
                  }
               });
            }
         } else if (feed != null) {
            FeedCellView feedCell = new FeedCellView(getContext(), 1);
            feedCell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (!showBackground) {
               feedCell.setBackground(null);
            } else {
               feedCell.setBackground(getResources().getDrawable(R.drawable.grey_rounded_border));
            }
            feedCell.bindFeed(feed, null, false, 0);
            view = feedCell;
         }
         // An empty View still gives the pager one object for every counted position.
         if (view == null) {
            view = new View(getContext());
         }
         // The page view itself is the key object returned to the pager, which is why
         // isViewFromObject compares the two directly.
         container.addView(view);
         return view;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         container.removeView((View)object);
      }

      @Override
      public int getCount() {
         // Counts the stories, if any, plus one page when a feed is set.
         return (stories == null ? 0 : stories.size()) + (feed == null ? 0 : 1);
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         return view.equals(object);
      }

      @Override
      public int getItemPosition(Object object) {
         // Treating every page as changed forces the pager to destroy and rebuild them all on
         // notifyDataSetChanged, so new stories or a new feed always appear.
         return POSITION_NONE;
      }
   }
}
