/*
 * Shows suggested or searched image URLs as centered, shrinking pages in a ViewPager, lets the
 * user crop one, and passes the choice to a parent fragment through ImageSelectListener. onCreate
 * may seed the adapter from arguments, and onCreateView builds the views and requests suggestions
 * when nothing was seeded. Only successful results for request id 11 reach handleSearchResult,
 * which replaces or appends URLs on the UI thread. Selecting a page near the end calls
 * fetchMoreImages with the stored scrollId. searchTerm, scrollId, hasMore and imageSource are
 * shared between the search, pagination and selection paths.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.CropImageView;
import sh.whisper.ui.TribeSelectImageTransformation;
import sh.whisper.ui.LockableViewPager;
import sh.whisper.ui.WButton;
import sh.whisper.ui.WEditText;
import sh.whisper.ui.WTextView;
import sh.whisper.util.Logger2;

public class TribeAddImageFragment extends Fragment implements WRequestListener {

  public static final String TAG = "TribeAddImageFragment";
  public static final String FEED_NAME_KEY = "feed_name";
  /**
   * Fallback suggestion query, used when a result is empty and there is no search term.
   */
  protected static final String LOVE_QUERY = "love"; // default suggestions tag

  public enum ImageSource {
    SUGGEST, SEARCH;
    @Override
    public String toString() {
      // Lowercased constant name, so SUGGEST is passed to the listener as "suggest".
      return super.toString().toLowerCase();
    }
  }

  private String searchTerm;
  private RelativeLayout searchLayout;
  private WTextView searchButton;
  private WEditText searchEditText;
  private String scrollId;
  private String feedName;
  private int pageWidth;
  /**
   * Gates pagination: onPageSelected clears it before fetching so repeated page changes send no
   * duplicate request, a non-empty search result sets it again, and an empty one leaves it false.
   */
  private boolean hasMore = true;
  /**
   * Created at field initialization so onCreate can seed imageUrls before any view exists.
   */
  private TribeImagePagerAdapter adapter = new TribeImagePagerAdapter();
  private ImageSource imageSource = ImageSource.SUGGEST;
  private InputMethodManager inputMethodManager;
  /**
   * Side pages shrink to this scale and fade toward BASE_ALPHA in the page transformer.
   */
  private static final float MIN_SCALE = 0.85f;
  private static final float BASE_ALPHA = 0.5f;
  private CropImageView cropImageView;
  private Rect cropRect;
  private LockableViewPager viewPager;
  private ImageSelectListener listener;
  private BottomSearchBarState searchBarState;

  /**
   * A null url means the back button was pressed rather than an image chosen.
   */
  public interface ImageSelectListener {
    void onImageSelected(String url, ImageSource imageSource, Rect cropRect, String searchTerm);
  }

  /**
   * Knows all the image urls, assigns them to views through createTarget.
   */
  class TribeImagePagerAdapter extends PagerAdapter {

    /**
     * setImageUrls swaps in a new list object rather than copying into this one.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Keeps one Rect per URL, so a page rebuilt for the same URL reuses its rect for the
     * transformation and the crop offset.
     */
    private HashMap<String, Rect> rectCache = new HashMap<>();

    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes the pager destroy and rebuild every page on
      // notifyDataSetChanged, so pages pick up a replaced or shortened list.
      return POSITION_NONE;
    }

    private Target createTarget(final CropImageView view, final String url, final int position) {

      return new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

          if (rectCache.containsKey(url)) {
            Rect rect = rectCache.get(url);
            // Restores the crop offset stored for this URL before the bitmap is shown.
            view.setCropOffset(rect.left, rect.top);
          }
          view.setImageBitmap(bitmap);
          // Checking the tag on click will tell us if the view has changed out from under us
          view.setTag(url);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

          if (!TextUtils.isEmpty(url)) {

            // Searches downward from min(position, size - 1) because the list may have shrunk or
            // been replaced since the load began; e.g. position 5 in a list now holding 3 URLs
            // starts at index 2.
            synchronized (imageUrls) {
              for (int i = Math.min(position, imageUrls.size() - 1); i >= 0; i--) {
                // In case we've reset the search and urls
                if (url.equals(imageUrls.get(i))) {
                  imageUrls.remove(i);
                  // With POSITION_NONE this rebuilds the pages, so each URL after the removed one
                  // moves down a position.
                  notifyDataSetChanged();
                  break;
                }
              }
            }
          }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
      };
    }

    /**
     * Finds the current page layout through the integer position tag set in instantiateItem; its
     * first child is the CropImageView.
     */
    public Rect getCurrentCropRect() {

      if (viewPager != null) {

        int position = viewPager.getCurrentItem();
        RelativeLayout viewWithTag = (RelativeLayout) viewPager.findViewWithTag(position);
        View cropImageView = viewWithTag.getChildAt(0);

        if (cropImageView != null && cropImageView instanceof CropImageView) {
          return ((CropImageView) cropImageView).getCropRect();
        }
      }

      return null;
    }

    @Override
    public int getCount() {
      // At least 1, so an empty list still shows one blank page; instantiateItem gives that page a
      // null url.
      return Math.max(1, imageUrls.size());
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

      // Positions past the end of the list get a null url: nothing is loaded and the page's tag
      // stays the Target, so taps on it do nothing.
      String url = position < imageUrls.size() ? imageUrls.get(position) : null;
      RelativeLayout layout = new RelativeLayout(getActivity());
      // pageWidth is computed in initPager as 80% of the screen width.
      layout.setLayoutParams(new ViewGroup.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
      CropImageView view = new CropImageView(getActivity());

      if (cropImageView == null && position == 0) {
        cropImageView = view;
      }

      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);

      view.setLayoutParams(params);
      // getCurrentCropRect relies on this tag to find the page for the current item.
      layout.setTag(position);

      layout.addView(view);
      container.addView(layout);

      Target target = createTarget(view, url, position);
      // The tag keeps a strong reference to the Target, which Picasso holds only weakly;
      // onBitmapLoaded later replaces it with the url.
      view.setTag(target);

      if (url != null) {

        // On first sight of a URL the same empty Rect object is cached and handed to the
        // transformation.
        Rect rect = new Rect(); // no crop rect by default

        if (rectCache.containsKey(url)) {
          rect = rectCache.get(url);
        }
        else {
          rectCache.put(url, rect);
        }

        Whisper.picasso.load(url).transform(new TribeSelectImageTransformation(pageWidth, rect)).into(target);
      }

      view.setOnClickListener(clickListener);
      return layout;
    }

    /**
     * A tap on the current, loaded page reports that image and its crop rect; a tap on a loaded
     * neighbour pages to it, e.g. at item 3 a tap on the page tagged with url 4 calls
     * setCurrentItem(4).
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        Object tag = view.getTag();

        // The tag is still a Target until the bitmap has loaded, so the equals checks below fail
        // for unloaded pages.
        if (tag == null || imageUrls == null) {
          return;
        }

        int urlCount = imageUrls.size();
        int pagerPosition = viewPager.getCurrentItem();

        // Check if this corresponds to the current url
        if (pagerPosition < urlCount && tag.equals(imageUrls.get(pagerPosition))
            && view instanceof CropImageView) {

          // Report the selected image with its crop rect.
          cropRect = ((CropImageView) view).getCropRect();

          if (listener != null) {
            listener.onImageSelected(imageUrls.get(pagerPosition), imageSource, cropRect, searchTerm);
          }
        }
        else if (pagerPosition + 1 < urlCount && tag.equals(imageUrls.get(pagerPosition + 1))) {

          viewPager.setCurrentItem(pagerPosition + 1);
        }
        else if (pagerPosition - 1 >= 0 && pagerPosition - 1 < urlCount
            && tag.equals(imageUrls.get(pagerPosition - 1))) {

          viewPager.setCurrentItem(pagerPosition - 1);
        }
      }
    };

    /**
     * Replaces the whole list; the posted zero-distance fake drag runs after the data change and
     * only if no drag is in progress.
     */
    public void setImageUrls(ArrayList<String> urls) {

      this.imageUrls = urls;
      notifyDataSetChanged();

      // Shifting to trigger the position callback
      viewPager.post(new Runnable() {
        @Override
        public void run() {
          if (viewPager.beginFakeDrag()) {
            viewPager.fakeDragBy(0);
            viewPager.endFakeDrag();
          }
        }
      });
    }

    /**
     * Appends the next page of results to the current list, used for search pagination.
     */
    public void addImageUrls(ArrayList<String> urls) {

      imageUrls.addAll(urls);
      notifyDataSetChanged();

      // Shifting to trigger the position callback
      viewPager.post(new Runnable() {
        @Override
        public void run() {
          if (viewPager.beginFakeDrag()) {
            viewPager.fakeDragBy(0);
            viewPager.endFakeDrag();
          }
        }
      });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Each page object is its RelativeLayout, which is why isViewFromObject compares the view
      // with the object directly.
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0.equals(arg1);
    }

    public String getCurrentImageUrl() {

      // Returns null on the blank placeholder page or when the list is empty.
      int pageIndex = viewPager.getCurrentItem();

      if (imageUrls != null && imageUrls.size() > 0 && pageIndex < imageUrls.size()) {
        return imageUrls.get(pageIndex);
      }

      return null;
    }
  }

  @Override
  public void onComplete(int requestId, boolean success, Bundle data) {

    // Any other request or a failure is ignored; if onPageSelected has cleared hasMore, pagination
    // stays off until a new search.
    if (requestId == 11 && success) {
      handleSearchResult(true, data);
    }
  }

  private void fetchMoreImages() {
    // Runs only while searching with results already shown, passing the scrollId from the last
    // response to get the next page.
    if (!TextUtils.isEmpty(searchTerm) && !adapter.imageUrls.isEmpty()) {
      WhisperRemoteClient.getInstance().searchImages(searchTerm, scrollId, "", true, this);
    }
  }

  /**
   * Processes the image results on the UI thread.
   *
   * @param success Did we actually get some
   * @param data    the result bundle
   */
  private void handleSearchResult(boolean success, final Bundle data) {

    final Activity activity = getActivity();

    if (activity != null && success) {

      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {

          // "l" holds String arrays whose element at index 1 is used as the image URL; "ll" holds
          // the pagination token.
          ArrayList<String[]> images = (ArrayList<String[]>) data.getSerializable("l");

          scrollId = data.getString("ll"); // for pagination
          Logger2.d(TAG, "processRemoteImageSearchResult - count = " + images.size());

          // An empty result with no search term falls back to LOVE_QUERY suggestions; with a
          // search term it ends pagination.
          if (images.size() == 0) {

            if (TextUtils.isEmpty(searchTerm)) { // got no feed images search suggestions
              WhisperRemoteClient.getInstance().suggestImages(LOVE_QUERY, "", true, TribeAddImageFragment.this);
            }
            else { // no more search images

              hasMore = false;
            }
          }
          else {

            ArrayList<String> urls = new ArrayList<>(images.size());
            for (String[] image : images) {
              urls.add(image[1]);
            }

            // Suggestions always replace the list; search results replace it when it is empty,
            // which searchImages ensures for the first page, and are appended otherwise.
            if (TextUtils.isEmpty(searchTerm)) { // suggestions are just a display
              adapter.setImageUrls(urls);
            }
            else {

              if (adapter.imageUrls.size() == 0) {
                adapter.setImageUrls(urls);
              }
              else {
                adapter.addImageUrls(urls);
              }
              hasMore = true;
            }
          }
        }
      });
    }
  }

  private void searchImages(String searchTerm) {

    // Resets pagination for a new term: source SEARCH, null scrollId for the first page, an empty
    // list, then the request and an analytics event.
    if (!TextUtils.isEmpty(searchTerm)) {

      imageSource = ImageSource.SEARCH;
      hasMore = true;
      scrollId = null;
      this.searchTerm = searchTerm;
      adapter.setImageUrls(new ArrayList<String>());
      WhisperRemoteClient.getInstance().searchImages(this.searchTerm, scrollId, "", true, this);
      WhisperAnalytics.trackEvent2("Image Search", new Pair<>("type", "Tribe"), new Pair<>("search_term", searchTerm));
    }
  }

  /**
   * Dispatches on view id for the done, back and search bar buttons.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      int i = v.getId();

      switch (i) {

        case R.id.done_button: {

          String currentImageUrl = adapter.getCurrentImageUrl();
          cropRect = adapter != null ? adapter.getCurrentCropRect() : null;

          if (listener != null) {
            // The url is null when the pager sits on the blank placeholder page.
            listener.onImageSelected(currentImageUrl, imageSource, cropRect, searchTerm);
          }

          return;
        }

        case R.id.search_images_button:
          searchBarState = BottomSearchBarState.EDITTEXT;
          updateSearchBarView();
          return;

        case R.id.search_images_cancel_button:
          searchBarState = BottomSearchBarState.BUTTON;
          updateSearchBarView();
          return;

        case R.id.back_button: {

          if (listener != null) {
            // A null url tells the listener the user backed out without choosing an image.
            listener.onImageSelected(null, imageSource, cropRect, searchTerm);
          }

          return;
        }
      }
    }
  };

  /**
   * onCreate reads FEED_NAME_KEY, "image_suggest_urls" and "image_suggest_scroll_id" from these
   * arguments.
   */
  public static TribeAddImageFragment newInstance(Bundle arguments) {

    TribeAddImageFragment fragment = new TribeAddImageFragment();
    fragment.setArguments(arguments);

    return fragment;
  }

  /**
   * Initializes the buttons, the image pager and the search views
   *
   * @param view the root view to search for child views
   */
  private void initViews(View view) {

    initButtons(view);
    initPager(view);
    // updateSearchBarView, reached from here, uses inputMethodManager, so onCreateView must set it
    // before calling initViews.
    initSearchViews(view);
  }

  /**
   * Initializes the back and done buttons
   *
   * @param view the root view to search for child views
   */
  private void initButtons(View view) {

    ImageButton backButton = (ImageButton) view.findViewById(R.id.back_button);
    WButton doneButton = (WButton) view.findViewById(R.id.done_button);

    backButton.setOnClickListener(clickListener);
    doneButton.setOnClickListener(clickListener);
  }

  /**
   * Initializes the image pager and the page dimensions
   *
   * @param view the root view to search for child views
   */
  private void initPager(View view) {

    viewPager = (LockableViewPager) view.findViewById(R.id.pager_tribe_image_views);
    viewPager.setAdapter(adapter);
    // Keeps two pages alive on each side so neighbours stay drawn inside the pager's side padding.
    viewPager.setOffscreenPageLimit(2);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageSelected(int position) {

        // Check if we need more images.
        if (position >= adapter.getCount() - 4 && hasMore && !TextUtils.isEmpty(searchTerm)) {

          hasMore = false;
          fetchMoreImages();
        }
      }
    });

    // Size the pages relative to the screen width.
    Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();

    display.getSize(size);

    // Center the child
    pageWidth = Math.round(size.x * .8f);
    // E.g. a 1080px-wide screen gives pageWidth 864 and 108px padding each side, so neighbouring
    // pages peek in.
    int viewPadding = Math.round((size.x - pageWidth) / 2.0f);
    viewPager.setPadding(viewPadding, 0, viewPadding, 0);
    viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

      @Override
      public void transformPage(View page, float position) {

        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        float padding = ((ViewPager) page.getParent()).getPaddingRight();

        if (pageWidth > 0) {
          // Padding skews the reported positions; subtracting padding/width, e.g. 108/864 = 0.125,
          // puts the centered page at 0.
          position -= (padding / pageWidth);
        }

        // Pages more than one and a half widths away are hidden.
        if (position < -1.5f) { // [-Infinity,-1.5)
          page.setAlpha(0f);
        }
        else if (position <= 1.5f) { // [-1.5,1.5]
          // Modify the default slide transition to shrink the page as well
          float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
          // Scale is 1 at position 0 and bottoms out at MIN_SCALE once |position| reaches 0.15.
          float vertMargin = pageHeight * (1 - scaleFactor) / 2;
          float horzMargin = pageWidth * (1 - scaleFactor) / 2;

          if (position < 0) {
            // Pulls a shrunk page back toward the center, less half the vertical margin.
            page.setTranslationX(horzMargin - vertMargin / 2);
          }
          else {
            page.setTranslationX(-horzMargin + vertMargin / 2);
          }

          // Scale the page down (between MIN_SCALE and 1)
          page.setScaleX(scaleFactor);
          page.setScaleY(scaleFactor);

          // Fade the page relative to its size.
          page.setAlpha(BASE_ALPHA + (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - BASE_ALPHA)));
        }
        else {
          page.setAlpha(0f);
        }
      }
    });
  }

  private void initSearchViews(View view) {

    WEditText searchImagesEditText;
    searchButton = (WTextView) view.findViewById(R.id.search_images_button);
    searchLayout = (RelativeLayout) view.findViewById(R.id.search_images_layout);
    searchImagesEditText = (WEditText) view.findViewById(R.id.search_images_edittext);
    WButton searchImagesCancelButton = (WButton) view.findViewById(R.id.search_images_cancel_button);

    searchButton.setOnClickListener(clickListener);
    searchImagesCancelButton.setOnClickListener(clickListener);
    searchImagesEditText.setHighlightColor(getResources().getColor(R.color.WPurple_v5));

    searchImagesEditText.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        // Enter or the search key on key-down starts a search; returning false lets the edit text
        // handle the key as well.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
            (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
          searchImages(searchEditText.getText().toString());
        }

        return false;
      }
    });

    // Key events only arrive after this assignment, so the listener above can read the field.
    searchEditText = searchImagesEditText;
    searchBarState = BottomSearchBarState.BUTTON;
    updateSearchBarView();
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);
    // Lets the keyboard resize the layout; onDetach adds the hidden state when leaving.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // try to put the listener
    Fragment parentFragment = getParentFragment();

    // The listener comes only from a parent fragment; without one it stays null and selections are
    // dropped.
    if (parentFragment != null && ImageSelectListener.class.isInstance(parentFragment)) {
      listener = (ImageSelectListener) parentFragment;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();

    if (arguments != null) {

      this.feedName = arguments.getString(FEED_NAME_KEY);

      if (arguments.containsKey("image_suggest_urls")) { // populate default
        // Seeds the pager so onCreateView skips the initial suggestion request.
        adapter.imageUrls.addAll(arguments.getStringArrayList("image_suggest_urls"));

        if (arguments.containsKey("image_suggest_scroll_id")) {
          this.scrollId = arguments.getString("image_suggest_scroll_id");
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_tribe_add_image, container, false);
    inputMethodManager = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    initViews(view);
    viewPager.setPagingEnabled(true);

    // Nothing seeded from arguments, so suggestions for the feed name are requested.
    if (adapter.imageUrls.isEmpty()) {
      WhisperRemoteClient.getInstance().suggestImages(feedName, "", true, this);
    }

    return view;
  }

  private enum BottomSearchBarState {
    BUTTON, EDITTEXT
  }

  private void updateSearchBarView() {

    switch (searchBarState) {

      case BUTTON:
        // BUTTON hides the keyboard and shows the search button; EDITTEXT clears the field,
        // focuses it and shows the keyboard.
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchButton.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        break;

      case EDITTEXT:
        searchButton.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        searchEditText.setText("");
        searchEditText.setHint(R.string.search_images);
        searchEditText.requestFocus();
        inputMethodManager.showSoftInput(searchEditText, 0);
        break;
    }
  }

  @Override
  public void onDetach() {

    super.onDetach();
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    // Cleared so results arriving after detach reach no parent.
    listener = null;
  }
}
