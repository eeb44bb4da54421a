package sh.whisper.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.CreateFont;
import sh.whisper.data.WLocation;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.LockableViewPager;
import sh.whisper.ui.WButton;
import sh.whisper.ui.WEditText;
import sh.whisper.ui.WProgressBar;
import sh.whisper.ui.WTextView;
import sh.whisper.ui.WhisperEditView;
import sh.whisper.ui.WhisperVideoPlayer;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class WhisperCreateFragment extends BaseFragment implements Subscriber, WRequestListener, CameraFragment.NewImageListener, GalleryFragment.OnPictureSelectedListener, FeedTaggerFragment.OnPlaceSelectedListener {
    public static final String LOG_TAG = "WhisperCreateFragment";

    private static final String SUGGEST_SOURCE = "suggest";
    private static final String SEARCH_SOURCE = "search";
    private static final String PHOTOS_SOURCE = "photos";
    private static final String CAMERA_SOURCE = "camera";

    public static final String PARENT_WID_KEY = "parent_wid";
    public static final String DEFAULT_TAGGED_PLACE_KEY = "default_tagged_place";
    public static final String DEFAULT_TAGGED_PLACE_SOURCE_KEY = "default_tagged_place_source";
    public static final String REPLY_SOURCE_KEY = "reply_source";
    public static final String SKIP_PLACE_TAGGER_KEY = "skip_place_tagger";
    public static final String DEFAULT_TAGGED_GROUP_KEY = "default_tagged_group";

    private static final String TEXT_KEY = "text";
    private static final String TEXT_Y_OFFSET_KEY = "text_y_offset";
    private static final String IMAGE_URLS_KEY = "image_urls";
    private static final String IMAGE_INDEX_KEY = "image_index";
    private static final String CAMERA_IMAGE_URI_KEY = "camera_image_uri";
    private static final String GALLERY_IMAGE_URI_KEY = "gallery_image_uri";
    private static final String FONT_LIST_KEY = "font_list";
    private static final String FONT_KEY = "font";
    private static final String FONT_INDEX_KEY = "font_index";
    private static final String CREATE_STATE_KEY = "create_state";

    private static final int PADDING_DP = 60;

    private static final float MIN_SCALE = 0.85f;
    private static final float ALPHA_FACTOR = 0.5f;

    private LinearLayout bottomBar;
    private ImageButton backButton;
    private WButton nextButton;
    private WProgressBar progressSpinner;
    private LinearLayout statusContainer;
    private WTextView statusText;
    private WTextView charsRemainingText;
    private ImageView progressBarImage;
    private WEditText searchEditText;
    private ImageButton clearSearchButton;
    private RelativeLayout searchLayout;
    private WButton searchButton;
    private ImageView imageFilterToggle;
    private ImageView videoFilterToggle;
    private FrameLayout topBarShadow;
    private FrameLayout searchBarShadow;
    private FrameLayout imageBarShadow;
    private View findPhotoButton;
    private View cameraButton;
    private View galleryButton;
    private View fontButton;
    private FrameLayout nonScrollingContainer;
    private FrameLayout fragmentContainer;
    private ScrollView scrollingContainer;

    private LockableViewPager pager;
    private ImageAdapter imageAdapter;
    private View darkOverlayTop;
    private View darkOverlayBottom;
    private View clearOverlay;
    private View taggerTooltipOne;
    private View taggerTooltipTwo;

    private Drawable imageFilterOff;
    private Drawable imageFilterOn;
    private Drawable videoFilterOff;
    private Drawable videoFilterOn;

    private Fragment cameraFragment;
    private Fragment galleryFragment;
    private FeedTaggerFragment taggerFragment;

    private View searchToggleTooltip;
    private View suggestedResultsTooltip;
    private View searchSwipeTooltip;

    private WFeed taggedPlace;
    private String taggedPlaceSource = "significant";

    private WhisperEditView editView;
    private CreateFont selectedFont;
    private ArrayList<CreateFont> fontList;
    private int fontIndex;
    private String searchTerm;
    private String captionText = "";
    private float textYOffset;
    private W parentWhisper;
    private String replySource;
    private String sourceFeedId;
    private String origin;
    private String sourceType;
    private String sourceTab;
    private String sourceFeedName;
    private int screenWidth;
    private int gridColumns;
    private String scrollId;
    private boolean moreAvailable = true;
    private String lastSearchTerm;
    private Uri galleryImageUri;
    private File cameraImageFile;
    private String imageSource = SUGGEST_SOURCE;
    private boolean imageSelected = true;
    private int sidePadding;
    private int resultCount;
    private eCreateState initialState;
    private eCreateState currentState = eCreateState.UNKNOWN;
    private boolean scrollModeEnabled;
    private boolean tooltipShowing;
    private boolean skipPlaceTagger;
    private String sourceCardId;

    private enum eCreateState {
        PLACE_TAGGER_NOTHING_SELECTED,
        PLACE_TAGGER,
        NO_TEXT_ENTERED,
        TEXT_ENTERED,
        TEXT_ERROR,
        IMAGE_LOADING,
        PREVIEW,
        IMAGE_SEARCH_NO_IMAGE,
        IMAGE_SEARCH_WITH_IMAGE,
        ENTER_IMAGE_SEARCH_TERM,
        CAMERA,
        GALLERY,
        POSTING,
        UNKNOWN
    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                    handleBack();
                    break;
                case R.id.button_find_photo:
                    WhisperAnalytics.trackEvent2("Create More Images Tapped");
                    if (currentState != eCreateState.POSTING) {
                        if (currentState == eCreateState.GALLERY) {
                            handleBack();
                        }
                        if (currentState == eCreateState.IMAGE_LOADING || currentState == eCreateState.PREVIEW) {
                            if (imageAdapter.getImageUrls().size() > 0)
                                setState(eCreateState.IMAGE_SEARCH_WITH_IMAGE);
                            else
                                setState(eCreateState.IMAGE_SEARCH_NO_IMAGE);
                            deactivateToolbar();
                            findPhotoButton.setActivated(true);
                        }
                    }
                    break;
                case R.id.button_camera:
                    WhisperAnalytics.trackEvent2("Create Take Picture Tapped");
                    if (currentState != eCreateState.POSTING) {
                        setState(eCreateState.CAMERA);
                    }
                    break;
                case R.id.button_gallery:
                    WhisperAnalytics.trackEvent2("Create Upload Picture Tapped");
                    if (currentState != eCreateState.POSTING && currentState != eCreateState.CAMERA) {
                        setState(eCreateState.GALLERY);
                    }
                    break;
                case R.id.button_font:
                    if (fontList != null && fontList.size() > 1) {
                        int oldIndex = fontIndex;
                        oldIndex++;
                        fontIndex = oldIndex;
                        oldIndex = oldIndex % fontList.size();
                        fontIndex = oldIndex;
                        try {
                            selectedFont = fontList.get(fontIndex);
                            imageAdapter.setFont(selectedFont);
                        } catch (RuntimeException e) {
                            Logger2.logError(LOG_TAG, "Font not found!");
                            FirebaseCrashlytics.getInstance().log("Font not found!");
                        }
                    }
                    break;
                case R.id.button_next:
                    advanceState();
                    break;
                case R.id.button_clear_search_text:
                    searchEditText.setText("");
                    updateSearchButton();
                    break;
                case R.id.search_button:
                    if (currentState != eCreateState.POSTING)
                        setState(eCreateState.ENTER_IMAGE_SEARCH_TERM);
                    break;
                case R.id.image_filter_toggle:
                case R.id.video_filter_toggle:
                    toggleFilter();
                    break;
                default:
                    break;
            }
        }

        private void toggleFilter() {
            imageSelected = !imageSelected;
            imageFilterToggle.setImageDrawable((imageSelected ? imageFilterOn : imageFilterOff));
            videoFilterToggle.setImageDrawable((imageSelected ? videoFilterOff : videoFilterOn));
            scrollId = null;
            lastSearchTerm = null;
            startImageSearch(WhisperCreateFragment.this.searchEditText.getText().toString());
        }
    };

    public static WhisperCreateFragment newInstance(Bundle args) {
        WhisperCreateFragment fragment = new WhisperCreateFragment();
        Bundle eventData = new Bundle();
        eventData.putBoolean("force_publish", false);
        eventData.putBoolean("publish_on_delta",false);
        EventBus.dispatchEvent("request_refresh_last_location", null, eventData);
        WhisperPreferences.setCameraId(-1);
        WhisperPreferences.setFlashMode("");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            parentWhisper = args.getParcelable(PARENT_WID_KEY);
            origin = args.getString("origin");
            sourceType = args.getString("source_type");
            sourceTab = args.getString("source_tab");
            sourceFeedName = args.getString("source_feed_name");
            sourceFeedId = args.getString("source_feed_id");
            sourceCardId = args.getString("source_card_id");
            replySource = args.getString(REPLY_SOURCE_KEY);
            taggedPlace = args.getParcelable(DEFAULT_TAGGED_PLACE_KEY);
            if (taggedPlace != null) {
                taggedPlaceSource = "significant";
            }
            boolean skipTaggerArg = args.getBoolean(SKIP_PLACE_TAGGER_KEY, false);
            boolean defaultTaggedGroup = args.getBoolean(DEFAULT_TAGGED_GROUP_KEY, false);
            boolean hasGroupSubscription = (SubscriptionsFragment.hasTribeOrUnlockedSchoolFeed() || defaultTaggedGroup);
            skipPlaceTagger = skipTaggerArg || parentWhisper != null || (!hasGroupSubscription && !"push".equals(sourceType));
            if (skipPlaceTagger) {
                initialState = eCreateState.TEXT_ENTERED;
            } else {
                initialState = eCreateState.PLACE_TAGGER_NOTHING_SELECTED;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_whisper_create, container, false);
        v.setTag("WhisperCreateFragment");
        initViews(v);
        if (savedInstanceState == null) {
            loadFonts();
            setState(initialState);
        } else {

            taggedPlace = savedInstanceState.getParcelable(DEFAULT_TAGGED_PLACE_KEY);
            taggedPlaceSource = savedInstanceState.getString(DEFAULT_TAGGED_PLACE_SOURCE_KEY);
            captionText = savedInstanceState.getString(TEXT_KEY);
            fontList = savedInstanceState.getParcelableArrayList(FONT_LIST_KEY);
            selectedFont = savedInstanceState.getParcelable(FONT_KEY);
            fontIndex = savedInstanceState.getInt(FONT_INDEX_KEY);
            if (!TextUtils.isEmpty(captionText)) {
                textYOffset = savedInstanceState.getFloat(TEXT_Y_OFFSET_KEY);
                imageAdapter.setTextYOffset(textYOffset);
                if(selectedFont != null) {
                    imageAdapter.setFont(selectedFont);
                }
                imageAdapter.setCaption(captionText);
            }

            boolean restoredImage;
            String restoredCameraImageName = savedInstanceState.getString(CAMERA_IMAGE_URI_KEY);
            if (!TextUtils.isEmpty(restoredCameraImageName)) {
                cameraImageFile = new File(restoredCameraImageName);
                if (cameraImageFile.exists()) {
                    ArrayList<String> photoUrl = new ArrayList<>();
                    photoUrl.add(restoredCameraImageName);
                    imageAdapter.setItemsAt(photoUrl, new ArrayList<String>(), 0);
                    imageSource = "camera";
                    restoredImage = true;
                } else {
                    restoredImage = false;
                    cameraImageFile = null;
                }
            } else {
                restoredImage = false;
            }

            if (cameraImageFile == null) {
                String restoredGalleryUriString = savedInstanceState.getString(GALLERY_IMAGE_URI_KEY);
                if (!TextUtils.isEmpty(restoredGalleryUriString)) {
                    Uri restoredGalleryUri = Uri.parse(restoredGalleryUriString);
                    galleryImageUri = restoredGalleryUri;
                    ArrayList<String> photoUrl = new ArrayList<>();
                    photoUrl.add(galleryImageUri.getPath());
                    imageAdapter.setItemsAt(photoUrl, new ArrayList<String>(), 0);
                    imageSource = "photos";
                    restoredImage = true;
                }
            }

            if (galleryImageUri == null && cameraImageFile == null) {
                ArrayList<String> photoUrls = savedInstanceState.getStringArrayList(IMAGE_URLS_KEY);
                if (photoUrls != null && photoUrls.size() > 0) {
                    imageAdapter.setItems(photoUrls, new ArrayList<String>());
                    pager.setCurrentItem(savedInstanceState.getInt(IMAGE_INDEX_KEY));
                    restoredImage = true;
                }
            }

            int createStateOrdinal = savedInstanceState.getInt(CREATE_STATE_KEY, -1);
            eCreateState createState = null;
            if (createStateOrdinal >= 0 && createStateOrdinal < eCreateState.values().length) {
                createState = eCreateState.values()[createStateOrdinal];
            }

            final boolean restoredImageFinal = restoredImage;
            final eCreateState createStateFinal = createState;
            pager.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }

                    if (createStateFinal != null) {
                        eCreateState correctedState = createStateFinal;
                        switch (createStateFinal) {
                            case PLACE_TAGGER_NOTHING_SELECTED:
                            case PLACE_TAGGER:
                            case NO_TEXT_ENTERED:
                            case TEXT_ENTERED:
                            case TEXT_ERROR:
                            case PREVIEW:
                                break;

                            case ENTER_IMAGE_SEARCH_TERM:
                            case IMAGE_SEARCH_NO_IMAGE:
                            case IMAGE_SEARCH_WITH_IMAGE:
                            case IMAGE_LOADING:
                                correctedState = eCreateState.PREVIEW;
                                break;

                            case GALLERY:
                            case CAMERA:
                                galleryFragment = getChildFragmentManager().findFragmentByTag("GalleryFragment");
                                cameraFragment = getChildFragmentManager().findFragmentByTag("CameraFragment");
                        }

                        if (correctedState != null) {
                            setState(correctedState);
                        }
                    } else if (restoredImageFinal) {
                        pager.setPagingEnabled(true);
                        WhisperCreateFragment.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        setScrollModeEnabled(false);
                        setState(eCreateState.PREVIEW);
                    } else if (TextUtils.isEmpty(captionText)) {
                        setState(eCreateState.NO_TEXT_ENTERED);
                    } else {
                        setState(eCreateState.TEXT_ENTERED);
                    }
                }
            });
        }
        return v;
    }

    private void initViews(View v) {
        bindViews(v);
        setupPager(v);
        bindBottomButtons(v);

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            gridColumns = 4;
        } else {
            gridColumns = 3;
        }

        sidePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, getResources().getDisplayMetrics()));

        WhisperAnalytics.trackCreateStarted("Original", origin, sourceType, sourceTab, sourceCardId, sourceFeedName);
    }

    private void bindViews(View v) {
        backButton = (ImageButton) v.findViewById(R.id.button_back);
        nextButton = (WButton) v.findViewById(R.id.button_next);
        clearSearchButton = (ImageButton) v.findViewById(R.id.button_clear_search_text);
        progressSpinner = (WProgressBar) v.findViewById(R.id.loading_spinner);
        statusContainer = (LinearLayout) v.findViewById(R.id.linear_layout_status_container);
        statusText = (WTextView) v.findViewById(R.id.text_view_status);
        progressBarImage = (ImageView) v.findViewById(R.id.image_view_progress_bar);
        searchEditText = (WEditText) v.findViewById(R.id.edit_text_search);
        charsRemainingText = (WTextView) v.findViewById(R.id.text_view_chars_remaining);
        searchLayout = (RelativeLayout) v.findViewById(R.id.layout_search_button);
        searchButton = (WButton) v.findViewById(R.id.search_button);
        imageFilterToggle = (ImageView) v.findViewById(R.id.image_filter_toggle);
        videoFilterToggle = (ImageView) v.findViewById(R.id.video_filter_toggle);
        topBarShadow = v.findViewById(R.id.top_bar_shadow);
        searchBarShadow = v.findViewById(R.id.search_bar_shadow);
        imageBarShadow = v.findViewById(R.id.image_bar_shadow);

        darkOverlayTop = v.findViewById(R.id.dark_overlay_1);
        darkOverlayBottom = v.findViewById(R.id.dark_overlay_2);

        taggerTooltipOne = v.findViewById(R.id.image_tagger_tool_tip_1);
        WTextView tooltipTitle = (WTextView) taggerTooltipOne.findViewById(R.id.tooltip_title);
        tooltipTitle.setText(getResources().getString(R.string.tagger_nux_title_1));
        WTextView tooltipText = (WTextView) taggerTooltipOne.findViewById(R.id.tooltip_text);
        tooltipText.setText(getResources().getString(R.string.tagger_nux_text_1));
        taggerTooltipTwo = v.findViewById(R.id.image_tagger_tool_tip_2);
        tooltipTitle = (WTextView) taggerTooltipTwo.findViewById(R.id.tooltip_title);
        tooltipTitle.setText(getResources().getString(R.string.tagger_nux_title_2));
        tooltipText = (WTextView) taggerTooltipTwo.findViewById(R.id.tooltip_text);
        tooltipText.setText(getResources().getString(R.string.tagger_nux_text_2));
        clearOverlay = v.findViewById(R.id.clear_overlay);

        searchToggleTooltip = v.findViewById(R.id.search_toggle_tooltip);
        suggestedResultsTooltip = v.findViewById(R.id.suggested_results_tooltip);
        searchSwipeTooltip = v.findViewById(R.id.search_swipe_gesture_tooltip);

        clearOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume all touches so they don't reach the views below
                return true;
            }
        });

        if (skipPlaceTagger) {
            progressBarImage.setVisibility(View.GONE);
        }

        searchEditText.setHighlightColor(getResources().getColor(R.color.WPurple_v5));
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_SEARCH:
                        case KeyEvent.KEYCODE_ENTER:
                            startImageSearch(searchEditText.getText().toString());
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    progressSpinner.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                    imageSelected = WhisperPreferences.getDefaultSearchType().equals("image");
                    imageFilterToggle.setImageDrawable(imageFilterOn);
                    videoFilterToggle.setImageDrawable(videoFilterOff);
                }
                updateSearchButton();
            }
        });

        imageFilterOff = getResources().getDrawable(R.drawable.create_search_sort_image_off);
        imageFilterOn = getResources().getDrawable(R.drawable.create_search_sort_image_on);
        videoFilterOff = getResources().getDrawable(R.drawable.create_search_sort_video_off);
        videoFilterOn = getResources().getDrawable(R.drawable.create_search_sort_video_on);

        searchButton.setOnClickListener(toolbarClickListener);
        imageSelected = WhisperPreferences.getDefaultSearchType().equals("image");
        imageFilterToggle.setImageDrawable(imageSelected ? imageFilterOn : imageFilterOff);
        videoFilterToggle.setImageDrawable(imageSelected ? videoFilterOff : videoFilterOn);
        imageFilterToggle.setOnClickListener(toolbarClickListener);
        videoFilterToggle.setOnClickListener(toolbarClickListener);
        backButton.setOnClickListener(toolbarClickListener);
        nextButton.setOnClickListener(toolbarClickListener);
        clearSearchButton.setOnClickListener(toolbarClickListener);
    }

    private void setupPager(View v) {
        scrollingContainer = (ScrollView) v.findViewById(R.id.scrolling_container);
        nonScrollingContainer = (FrameLayout) v.findViewById(R.id.non_scrolling_container);
        fragmentContainer = (FrameLayout) v.findViewById(R.id.fragment_container);
        pager = (LockableViewPager) v.findViewById(R.id.pager_whisper_views);
        pager.setAdapter(imageAdapter = new ImageAdapter(null, null));
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int i) {
                ViewGroup curView = (ViewGroup) pager.findViewWithTag(i);
                if (curView != null && curView.getChildCount() > 0 && WhisperEditView.class.isInstance(curView.getChildAt(0))
                        && String.class.isInstance(((WhisperEditView) curView.getChildAt(0)).getTag())) {
                    setProgressVisible(false);
                } else if (curView != null && curView.getChildCount() > 0 && WhisperEditView.class.isInstance(curView.getChildAt(0))) {
                    setProgressVisible(true);
                }

                if (currentState == eCreateState.ENTER_IMAGE_SEARCH_TERM && imageAdapter.getCount() > 1) {
                    handleBack();
                }

                if (TextUtils.isEmpty(searchTerm)) {
                    WhisperAnalytics.trackEvent2("Create Image Changed",
                            new Pair<>("image_change_source", imageSource));
                } else {
                    WhisperAnalytics.trackEvent2("Create Image Changed",
                            new Pair<>("image_change_source", imageSource),
                            new Pair<>("image_search_term", searchTerm));
                }

                if (i >= imageAdapter.getCount() - 4 && moreAvailable && !TextUtils.isEmpty(searchTerm)) {
                    moreAvailable = false;
                    loadMoreImages();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Do nothing.
            }
        });
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();
                int pageHeight = view.getHeight();
                int scrollLeft = ((ViewPager) view.getParent()).getPaddingRight();

                // position is relative snapped page position from the center of the screen even if page is offscreen
                // so the pager padding is removed to keep the center aligned mathematics
                if (pageWidth > 0)  {
                    position = position - (float) scrollLeft / pageWidth;
                }

                if (position < -1) { // extra left pages not on screen
                    view.setAlpha(0);
                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    if (position < 0) {
                        view.setTranslationX(horzMargin - vertMargin / 2);
                    } else {
                        view.setTranslationX(-horzMargin + vertMargin / 2);
                    }

                    // Scale the page down (between MIN_SCALE and 1)
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    view.setAlpha(ALPHA_FACTOR + ALPHA_FACTOR * (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE));
                } else { // extra right pages not on screen
                    view.setAlpha(0);
                }
            }
        });
        setScrollModeEnabled(true);
    }

    private void bindBottomButtons(View v) {
        bottomBar = (LinearLayout) v.findViewById(R.id.layout_bottom_bar);
        findPhotoButton = v.findViewById(R.id.button_find_photo);
        ImageView findPhotoImageButton = (ImageView) v.findViewById(R.id.button_image_find_photo);
        StateListDrawable findPhotoDrawable = new StateListDrawable();
        findPhotoDrawable.addState(new int[]{android.R.attr.state_activated}, getResources().getDrawable(R.drawable.searchiconactive));
        findPhotoDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.searchicontouch));
        findPhotoDrawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.searchicon));
        findPhotoImageButton.setImageDrawable(findPhotoDrawable);
        cameraButton = v.findViewById(R.id.button_camera);
        ImageView cameraImageButton = (ImageView) v.findViewById(R.id.button_image_camera);
        StateListDrawable cameraDrawable = new StateListDrawable();
        cameraDrawable.addState(new int[]{android.R.attr.state_activated}, getResources().getDrawable(R.drawable.cameraiconactive));
        cameraDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.cameraicontouche));
        cameraDrawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.cameraicon));
        cameraImageButton.setImageDrawable(cameraDrawable);
        galleryButton = v.findViewById(R.id.button_gallery);
        ImageView galleryImageButton = (ImageView) v.findViewById(R.id.button_image_gallery);
        StateListDrawable galleryDrawable = new StateListDrawable();
        galleryDrawable.addState(new int[]{android.R.attr.state_activated}, getResources().getDrawable(R.drawable.galleryiconactive));
        galleryDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.galleryicontouched));
        galleryDrawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.galleryicon));
        galleryImageButton.setImageDrawable(galleryDrawable);
        fontButton = v.findViewById(R.id.button_font);
        ImageView fontImageButton = (ImageView) v.findViewById(R.id.button_image_font);
        StateListDrawable fontDrawable = new StateListDrawable();
        fontDrawable.addState(new int[]{android.R.attr.state_activated}, getResources().getDrawable(R.drawable.fonticonactive));
        fontDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.fonticontouched));
        fontDrawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.fonticon));
        fontImageButton.setImageDrawable(fontDrawable);

        findPhotoButton.setOnClickListener(toolbarClickListener);
        cameraButton.setOnClickListener(toolbarClickListener);
        galleryButton.setOnClickListener(toolbarClickListener);
        fontButton.setOnClickListener(toolbarClickListener);
    }

    private void loadFonts() {
        try {
            JSONArray fontJson = new JSONArray(WhisperPreferences.getVerifyCreateFontsJson());
            fontList = new ArrayList<>();
            for (int i = 0; i < fontJson.length(); i++) {
                CreateFont font = new CreateFont(fontJson.getJSONObject(i));
                if (font.isAvailable()) {
                    fontList.add(font);
                }
            }
            if (fontList.size() > 0) {
                fontIndex = 0;
                selectedFont = fontList.get(fontIndex);
                imageAdapter.setFont(selectedFont);
            }
        } catch (JSONException e) {
            Logger2.logError(LOG_TAG, "JSONException: " + e);
        }
    }

    private void discardCameraAndPop() {
        if (cameraImageFile != null && cameraImageFile.exists()) {
            cameraImageFile.delete();
        }
        EventBus.publishEvent("pop_back_stack");
    }

    private void advanceState() {
        switch (currentState) {
            case PLACE_TAGGER_NOTHING_SELECTED:
                if (taggedPlace != null) {
                    setState(eCreateState.PLACE_TAGGER);
                }
                break;
            case PLACE_TAGGER:
                if (taggedPlace == null) {
                    taggedPlace = new WFeed(W.WType.WPoi, "nearby", "special", Whisper.getAppContext().getResources().getString(R.string.everywhere));
                }
                setState(eCreateState.TEXT_ENTERED);
                WhisperAnalytics.trackEvent2("Create POI Tagged",
                        new Pair<>("poi", taggedPlace.getName()));
                break;
            case TEXT_ENTERED:
                setState(eCreateState.IMAGE_LOADING);
                break;
            case IMAGE_LOADING:
                setState(eCreateState.PREVIEW);
                break;
            case PREVIEW:
                if (editView.hasImage()) {
                    setState(eCreateState.POSTING);
                }
                break;
            case IMAGE_SEARCH_NO_IMAGE:
                setState(eCreateState.IMAGE_SEARCH_WITH_IMAGE);
                break;
            case IMAGE_SEARCH_WITH_IMAGE:
                if (editView.hasImage()) {
                    setState(eCreateState.POSTING);
                }
                break;
            default:
                break;
        }
    }

    private void handleBack() {
        switch (currentState) {
            case PLACE_TAGGER_NOTHING_SELECTED:
            case PLACE_TAGGER:
                WhisperAnalytics.trackCreateAborted("Original", origin, sourceType, sourceCardId);
                if (WhisperVideoPlayer.isActive()) {
                    WhisperVideoPlayer.getInstance().clearKey("create");
                }
                discardCameraAndPop();
                break;
            case NO_TEXT_ENTERED:
            case TEXT_ERROR:
            case TEXT_ENTERED:
                if (initialState == eCreateState.PLACE_TAGGER_NOTHING_SELECTED && !skipPlaceTagger) {
                    setState(eCreateState.PLACE_TAGGER_NOTHING_SELECTED);
                } else {
                    WhisperAnalytics.trackCreateAborted("Original", origin, sourceType, sourceCardId);
                    if (WhisperVideoPlayer.isActive()) {
                        WhisperVideoPlayer.getInstance().clearKey("create");
                    }
                    discardCameraAndPop();
                }
                break;
            case IMAGE_LOADING:
            case PREVIEW:
                setState(eCreateState.TEXT_ENTERED);
                break;
            case POSTING:
                if (WhisperVideoPlayer.isActive()) {
                    WhisperVideoPlayer.getInstance().clearKey("create");
                }
                discardCameraAndPop();
                break;
            case ENTER_IMAGE_SEARCH_TERM:
                if (imageAdapter.getImageUrls().size() > 0)
                    setState(eCreateState.IMAGE_SEARCH_WITH_IMAGE);
                else
                    setState(eCreateState.IMAGE_SEARCH_NO_IMAGE);
                InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                resetSearchUi();
                break;
            case IMAGE_SEARCH_NO_IMAGE:
            case IMAGE_SEARCH_WITH_IMAGE:
                setState(eCreateState.PREVIEW);
                break;
            case GALLERY:
                if (galleryFragment != null) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.remove(galleryFragment);
                    ft.commitAllowingStateLoss();
                    galleryFragment = null;
                }
                scrollingContainer.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.GONE);

                setState(eCreateState.IMAGE_LOADING);
                break;
            case CAMERA:
                if (cameraFragment != null) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.remove(cameraFragment);
                    ft.commitAllowingStateLoss();
                    cameraFragment = null;
                }
                scrollingContainer.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.GONE);

                setState(eCreateState.IMAGE_LOADING);
                break;
            default:
                break;
        }
    }

    private void setState(eCreateState newState) {
        if (newState != currentState) {
            currentState = newState;
            ViewGroup curView = (ViewGroup) pager.findViewWithTag(pager.getCurrentItem());
            if (curView != null) {
                editView = (WhisperEditView) curView.getChildAt(0);
            }
            applyToolbarState(currentState);
            updateBottomBar(currentState);
            switch (newState) {
                case PLACE_TAGGER_NOTHING_SELECTED:
                    if (skipPlaceTagger) {
                        advanceState();
                    } else {
                        if (!WhisperPreferences.hasShownCreateTaggerTutorial()) {
                            clearOverlay.setVisibility(View.VISIBLE);
                        }
                        scrollingContainer.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams taggerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        taggerParams.addRule(RelativeLayout.BELOW, R.id.layout_top_bar);
                        taggerParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_bar);
                        fragmentContainer.setLayoutParams(taggerParams);
                        fragmentContainer.setVisibility(View.VISIBLE);
                        if (taggerFragment == null) {
                            taggerFragment = (FeedTaggerFragment) getChildFragmentManager().findFragmentByTag("FeedTaggerFragment");
                            if (taggerFragment == null) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("default_tagged_place", taggedPlace);
                                bundle.putString("default_tagged_place_source", taggedPlaceSource);
                                bundle.putString("source_feed_id", sourceFeedId);
                                taggerFragment = FeedTaggerFragment.newInstance(bundle);
                                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                                ft.add(R.id.fragment_container, taggerFragment, "FeedTaggerFragment");
                                ft.commitAllowingStateLoss();
                            }
                        }
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        taggedPlace = null;
                    }
                    break;
                case PLACE_TAGGER:
                    if (skipPlaceTagger) {
                        advanceState();
                    } else {
                        scrollingContainer.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams taggerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        taggerParams.addRule(RelativeLayout.BELOW, R.id.layout_top_bar);
                        taggerParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_bar);
                        fragmentContainer.setLayoutParams(taggerParams);
                        fragmentContainer.setVisibility(View.VISIBLE);
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                    break;
                case NO_TEXT_ENTERED:
                case TEXT_ERROR:
                    pager.setPagingEnabled(false);
                    if (editView != null) {
                        editView.setEditable(true);
                        editView.setImageVisible(false);
                        editView.setDarkOverlayVisible(false);
                        editView.showKeyboard();
                        if (editView.getText().length() > 0 && editView.getText().length() <= 200 && editView.getLineCount() <= 10) {
                            setState(eCreateState.TEXT_ENTERED);
                        }
                    }
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    break;
                case TEXT_ENTERED:
                    if (taggerFragment != null) {
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.remove(taggerFragment);
                        ft.commitAllowingStateLoss();
                        taggerFragment = null;
                    }
                    scrollingContainer.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.GONE);
                    pager.setPagingEnabled(false);
                    if (editView != null) {
                        editView.removeTextWatcher(charCountWatcher);
                        editView.addTextWatcher(charCountWatcher);
                        setScrollModeEnabled(true);
                        editView.setEditable(true);
                        editView.setImageVisible(false);
                        editView.setDarkOverlayVisible(false);
                        editView.showKeyboard();
                        if (taggedPlace != null) {
                            editView.setHint(taggedPlace.getCreateHint());
                        }
                    }
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    break;
                case IMAGE_LOADING:
                    pager.setPagingEnabled(true);
                    setScrollModeEnabled(false);
                    if (editView != null) {
                        if (imageAdapter.getCount() > 1 || cameraImageFile != null | galleryImageUri != null) {
                            setState(eCreateState.PREVIEW);
                            captionText = editView.getText();
                            imageAdapter.setCaption(captionText);
                        } else {
                            captionText = editView.getText();
                            imageAdapter.setCaption(captionText);
                            requestImages(captionText);
                            imageAdapter.setTextYOffset(0);
                            editView.setEditable(false);
                            editView.setImageVisible(true);
                            editView.setDarkOverlayVisible(true);
                        }
                    }
                    break;
                case PREVIEW:
                    setScrollModeEnabled(false);
                    scrollingContainer.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.GONE);
                    pager.setPagingEnabled(true);
                    pager.setPadding(0, 0, 0, 0);
                    editView.setImageVisible(true);
                    editView.setDarkOverlayVisible(true);
                    editView.setTextMovable(true);
                    imageAdapter.notifyDataSetChanged();
                    if (WhisperPreferences.getCreateCountForSwipeNux() == 1) {
                        showPreviewTooltip();
                        WhisperPreferences.setCreateCountForSwipeNux(2);
                    }
                    break;
                case IMAGE_SEARCH_WITH_IMAGE:
                    setScrollModeEnabled(false);
                    pager.setPadding(sidePadding, 0, sidePadding, 0);
                    pager.setPagingEnabled(true);
                    editView.setTextMovable(false);
                    imageAdapter.notifyDataSetChanged();
                    break;
                case IMAGE_SEARCH_NO_IMAGE:
                    setScrollModeEnabled(false);
                    pager.setPadding(sidePadding, 0, sidePadding, 0);
                    pager.setPagingEnabled(true);
                    editView.setTextMovable(false);
                    imageAdapter.notifyDataSetChanged();
                    break;
                case POSTING:
                    scrollingContainer.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.GONE);
                    pager.setPagingEnabled(false);
                    editView.setTextMovable(false);
                    submitWhisper();
                    if (WhisperVideoPlayer.isActive()) {
                        WhisperVideoPlayer.getInstance().clearKey("create");
                    }
                    break;
                case GALLERY:
                    setScrollModeEnabled(false);
                    scrollingContainer.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    galleryParams.addRule(RelativeLayout.BELOW, R.id.layout_top_bar);
                    galleryParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_bar);
                    fragmentContainer.setLayoutParams(galleryParams);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    // Reuse the gallery fragment if it is already added
                    if (galleryFragment == null || !galleryFragment.isAdded()) {
                        galleryFragment = GalleryFragment.newInstance(screenWidth, gridColumns, null);
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.add(R.id.fragment_container, galleryFragment, "GalleryFragment");
                        ft.commitAllowingStateLoss();
                    }
                    break;
                case CAMERA:
                    setScrollModeEnabled(false);
                    if (galleryFragment != null) {
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.remove(galleryFragment);
                        ft.commitAllowingStateLoss();
                        galleryFragment = null;
                    }
                    float verticalYOffset = editView.getTextYOffset();
                    if (cameraFragment == null || !cameraFragment.isAdded()) {
                        cameraFragment = CameraFragment.newInstance(captionText, selectedFont, verticalYOffset);
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.add(R.id.fragment_container, cameraFragment, "CameraFragment");
                        ft.commitAllowingStateLoss();
                    }
                    scrollingContainer.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    cameraParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    fragmentContainer.setLayoutParams(cameraParams);
                    fragmentContainer.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    private void setScrollModeEnabled(boolean scrolling) {
        if (scrolling != scrollModeEnabled) {
            scrollModeEnabled = scrolling;
            try {
                if (scrolling) {
                    nonScrollingContainer.removeView(pager);
                    scrollingContainer.addView(pager);
                    nonScrollingContainer.setVisibility(View.GONE);
                    scrollingContainer.setVisibility(View.VISIBLE);
                } else {
                    scrollingContainer.removeView(pager);
                    nonScrollingContainer.addView(pager);
                    scrollingContainer.setVisibility(View.GONE);
                    nonScrollingContainer.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Logger2.logError(LOG_TAG, "setScrollModeEnabled ex: " + e);
            }
            if (!scrollModeEnabled) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressSpinner.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            progressSpinner.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateBottomBar(eCreateState newState) {
        switch (newState) {
            case GALLERY:
                deactivateToolbar();
                galleryButton.setActivated(true);
                bottomBar.setVisibility(View.VISIBLE);
                imageBarShadow.setVisibility(View.VISIBLE);
                break;
            case CAMERA:
                deactivateToolbar();
                cameraButton.setActivated(true);
                bottomBar.setVisibility(View.VISIBLE);
                imageBarShadow.setVisibility(View.VISIBLE);
                break;
            case IMAGE_LOADING:
                deactivateToolbar();
                bottomBar.setVisibility(View.VISIBLE);
                imageBarShadow.setVisibility(View.VISIBLE);
                break;
            case PLACE_TAGGER_NOTHING_SELECTED:
            case PLACE_TAGGER:
                bottomBar.setVisibility(View.GONE);
                imageBarShadow.setVisibility(View.GONE);
                break;
            case ENTER_IMAGE_SEARCH_TERM:
                bottomBar.setVisibility(View.VISIBLE);
                imageBarShadow.setVisibility(View.VISIBLE);
                break;
            case IMAGE_SEARCH_NO_IMAGE:
                bottomBar.setVisibility(View.VISIBLE);
                imageBarShadow.setVisibility(View.VISIBLE);
                break;
            case IMAGE_SEARCH_WITH_IMAGE:
                bottomBar.setVisibility(View.VISIBLE);
                imageBarShadow.setVisibility(View.VISIBLE);
                break;
            case POSTING:
                deactivateToolbar();
                break;
            case PREVIEW:
                deactivateToolbar();
                bottomBar.setVisibility(View.VISIBLE);
                imageBarShadow.setVisibility(View.VISIBLE);
                break;
            case TEXT_ENTERED:
            case NO_TEXT_ENTERED:
            case TEXT_ERROR:
                bottomBar.setVisibility(View.GONE);
                imageBarShadow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void resetSearchUi() {
        searchButton.setText(getString(R.string.qc_background_search_hint));
        searchEditText.setText("");
        imageSelected = WhisperPreferences.getDefaultSearchType().equals("image");
        imageFilterToggle.setImageDrawable(imageSelected ? imageFilterOn : imageFilterOff);
        videoFilterToggle.setImageDrawable(imageSelected ? videoFilterOff : videoFilterOn);
        updateSearchButton();
    }

    private void applyToolbarState(eCreateState newState) {
        switch (newState) {
            case POSTING:
                setSearchMode(false);
                setSearchMode(false);
                nextButton.setVisibility(View.INVISIBLE);
                progressSpinner.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.qc_status_creating_whisper));
                break;
            case PREVIEW:
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
                imageMode(true);
                nextButton.setPadding((int) WUtil.scaleDpToPixels(16, getActivity()), 0, (int) WUtil.scaleDpToPixels(16, getActivity()), 0);
                if (initialState == eCreateState.PLACE_TAGGER_NOTHING_SELECTED || skipPlaceTagger) {
                    progressBarImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_3));
                    nextButton.setText(getResources().getString(R.string.qc_forward_button_post));
                } else {
                    progressBarImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_2));
                    nextButton.setText(getResources().getString(R.string.qc_forward_button_next));
                }
                nextButton.setTextColor(Color.WHITE);
                statusText.setText(getResources().getString(R.string.qc_status_preview));
                charsRemainingText.setVisibility(View.GONE);
                if (String.class.isInstance(editView.getTag())) {
                    setProgressVisible(false);
                }
                resetSearchUi();
                setSearchMode(false);
                setSearchActive(false);
                break;
            case NO_TEXT_ENTERED:
            case TEXT_ERROR:
                if (initialState == eCreateState.PLACE_TAGGER_NOTHING_SELECTED && !skipPlaceTagger) {
                    backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
                    progressBarImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_2));
                } else {
                    backButton.setImageDrawable(getResources().getDrawable(R.drawable.exit));
                    progressBarImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_1));
                }

                nextButton.setVisibility(View.VISIBLE);
                imageMode(false);
                nextButton.setPadding((int) WUtil.scaleDpToPixels(16, getActivity()), 0, (int) WUtil.scaleDpToPixels(16, getActivity()), 0);
                nextButton.setText(getResources().getString(R.string.qc_forward_button_next));
                nextButton.setTextColor(getResources().getColor(R.color.CreateTopNavGrey));
                statusText.setText(getResources().getString(R.string.qc_status_compose_whisper));
                charsRemainingText.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.GONE);
                topBarShadow.setVisibility(View.GONE);
                searchBarShadow.setVisibility(View.GONE);
                break;
            case TEXT_ENTERED:
                if (initialState == eCreateState.PLACE_TAGGER_NOTHING_SELECTED && !skipPlaceTagger) {
                    backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
                    progressBarImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_2));
                } else {
                    backButton.setImageDrawable(getResources().getDrawable(R.drawable.exit));
                    progressBarImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_1));
                }

                nextButton.setVisibility(View.VISIBLE);
                imageMode(true);
                nextButton.setPadding((int) WUtil.scaleDpToPixels(16, getActivity()), 0, (int) WUtil.scaleDpToPixels(16, getActivity()), 0);
                nextButton.setText(getResources().getString(R.string.qc_forward_button_next));
                nextButton.setTextColor(Color.WHITE);
                statusText.setText(getResources().getString(R.string.qc_status_compose_whisper));
                charsRemainingText.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.GONE);
                topBarShadow.setVisibility(View.GONE);
                searchBarShadow.setVisibility(View.GONE);
                setProgressVisible(false);
                break;
            case PLACE_TAGGER_NOTHING_SELECTED:
                nextButton.setVisibility(View.VISIBLE);
                imageMode(false);
                nextButton.setPadding((int) WUtil.scaleDpToPixels(16, getActivity()), 0, (int) WUtil.scaleDpToPixels(16, getActivity()), 0);
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.exit));
                nextButton.setText(getResources().getString(R.string.qc_forward_button_next));
                progressBarImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_1));
                nextButton.setTextColor(getResources().getColor(R.color.CreateTopNavGrey));
                statusText.setText(getResources().getString(R.string.post_to));
                charsRemainingText.setVisibility(View.GONE);
                searchEditText.setVisibility(View.GONE);
                topBarShadow.setVisibility(View.GONE);
                searchBarShadow.setVisibility(View.GONE);
                setSearchMode(false);
                setSearchActive(false);
                break;
            case PLACE_TAGGER:
                nextButton.setVisibility(View.VISIBLE);
                imageMode(true);
                nextButton.setPadding((int) WUtil.scaleDpToPixels(16, getActivity()), 0, (int) WUtil.scaleDpToPixels(16, getActivity()), 0);
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.exit));
                nextButton.setText(getResources().getString(R.string.qc_forward_button_next));
                progressBarImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_1));
                nextButton.setTextColor(Color.WHITE);
                statusText.setText(getResources().getString(R.string.post_to));
                charsRemainingText.setVisibility(View.GONE);
                searchEditText.setVisibility(View.GONE);
                topBarShadow.setVisibility(View.GONE);
                searchBarShadow.setVisibility(View.GONE);
                clearSearchButton.setVisibility(View.GONE);
                setSearchMode(false);
                setSearchActive(false);
                break;
            case IMAGE_LOADING:
                progressBarImage.setImageDrawable(getResources().getDrawable(R.drawable.progress_3));
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
                setProgressVisible(true);
                statusText.setText(getResources().getString(R.string.qc_status_finding_background));
                charsRemainingText.setVisibility(View.GONE);
                break;
            case CAMERA:
                charsRemainingText.setVisibility(View.GONE);
                topBarShadow.setVisibility(View.GONE);
                searchBarShadow.setVisibility(View.GONE);
                break;
            case GALLERY:
                statusText.setText(getString(R.string.qc_status_select_photo));
                charsRemainingText.setVisibility(View.GONE);
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.exit));
                nextButton.setVisibility(View.INVISIBLE);
                topBarShadow.setVisibility(View.VISIBLE);
                break;
            case ENTER_IMAGE_SEARCH_TERM:
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.back_arrow));
                charsRemainingText.setVisibility(View.GONE);
                setSearchMode(false);
                setSearchActive(true);
                break;
            case IMAGE_SEARCH_NO_IMAGE:
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.exit));
                clearSearchButton.setVisibility(View.GONE);
                statusText.setText(getResources().getString(R.string.qc_status_finding_backgrounds));
                charsRemainingText.setVisibility(View.GONE);
                setSearchMode(true);
                setSearchActive(false);
                setProgressVisible(true);
                break;
            case IMAGE_SEARCH_WITH_IMAGE:
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.exit));
                imageMode(true);
                nextButton.setPadding((int) WUtil.scaleDpToPixels(16, getActivity()), 0, (int) WUtil.scaleDpToPixels(16, getActivity()), 0);
                if (initialState == eCreateState.PLACE_TAGGER_NOTHING_SELECTED || skipPlaceTagger) {
                    nextButton.setText(getResources().getString(R.string.qc_forward_button_post));
                } else {
                    nextButton.setText(getResources().getString(R.string.qc_forward_button_next));
                }
                nextButton.setTextColor(Color.WHITE);
                clearSearchButton.setVisibility(View.GONE);
                statusText.setText(getResources().getString(R.string.qc_status_select_background));
                charsRemainingText.setVisibility(View.GONE);
                setSearchMode(true);
                setSearchActive(false);
                break;
            default:
                break;
        }
    }

    private void imageMode(boolean selected) {
        nextButton.setEnabled(selected);
        nextButton.setBackground(ContextCompat.getDrawable(getContext(), selected ? R.drawable.create_rounded_button_enabled : R.drawable.create_rounded_button_disabled));
    }

    private void setSearchMode(boolean enabled) {
        if (enabled) {
            searchLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams procParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            procParams.addRule(RelativeLayout.BELOW, R.id.layout_search_button);
            procParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_bar);
            nonScrollingContainer.setLayoutParams(procParams);
            topBarShadow.setVisibility(View.GONE);
            searchBarShadow.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams procParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            procParams.addRule(RelativeLayout.BELOW, R.id.layout_top_bar);
            procParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom_bar);
            nonScrollingContainer.setLayoutParams(procParams);
            topBarShadow.setVisibility(View.VISIBLE);
            searchBarShadow.setVisibility(View.GONE);
        }
        updateSearchButton();
    }

    private void setSearchActive(boolean active) {
        if (active) {
            resetSearchUi();
            searchButton.setText("");
            searchEditText.setHint(R.string.qc_background_search_hint);
            bottomBar.setVisibility(View.GONE);
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, 0);
            statusContainer.setVisibility(View.GONE);
            nextButton.setVisibility(View.INVISIBLE);

        } else {
            bottomBar.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.GONE);
            statusContainer.setVisibility(View.VISIBLE);
            if (progressSpinner.getVisibility() != View.VISIBLE) {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
        updateSearchButton();
    }

    private void showFirstTooltip() {
        clearOverlay.setVisibility(View.VISIBLE);
        darkOverlayTop.setVisibility(View.VISIBLE);
        darkOverlayTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        searchToggleTooltip.setVisibility(View.VISIBLE);
        searchToggleTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggleTooltip.setVisibility(View.GONE);
                darkOverlayTop.setVisibility(View.GONE);
                clearOverlay.setVisibility(View.GONE);
                WhisperPreferences.setHasShownSearchToggleTooltip(true);
            }
        });
    }

    private void showPreviewTooltip() {
        clearOverlay.setVisibility(View.VISIBLE);
        darkOverlayTop.setVisibility(View.VISIBLE);
        darkOverlayTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        suggestedResultsTooltip.setVisibility(View.VISIBLE);
        suggestedResultsTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestedResultsTooltip.setVisibility(View.GONE);
                darkOverlayTop.setVisibility(View.GONE);
                clearOverlay.setVisibility(View.GONE);
                WhisperPreferences.setHasShownSearchToggleTooltip(true);
                darkOverlayTop.setOnClickListener(null);
                searchSwipeTooltip.clearAnimation();
                searchSwipeTooltip.setVisibility(View.GONE);
            }
        });

        searchSwipeTooltip.setVisibility(View.VISIBLE);
        Animation blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_repeatedly);
        searchSwipeTooltip.clearAnimation();
        searchSwipeTooltip.startAnimation(blinkAnimation);
        searchSwipeTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestedResultsTooltip.setVisibility(View.GONE);
                darkOverlayTop.setVisibility(View.GONE);
                clearOverlay.setVisibility(View.GONE);
                WhisperPreferences.setHasShownSearchToggleTooltip(true);
                darkOverlayTop.setOnClickListener(null);
                searchSwipeTooltip.clearAnimation();
                searchSwipeTooltip.setVisibility(View.GONE);
            }
        });

        darkOverlayTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestedResultsTooltip.setVisibility(View.GONE);
                darkOverlayTop.setVisibility(View.GONE);
                clearOverlay.setVisibility(View.GONE);
                WhisperPreferences.setHasShownSearchToggleTooltip(true);
                darkOverlayTop.setOnClickListener(null);
                searchSwipeTooltip.clearAnimation();
                searchSwipeTooltip.setVisibility(View.GONE);
            }
        });
    }

    private void updateSearchButton() {
        if (WhisperPreferences.isAllowVideoCreate()) {
            if (!searchEditText.getText().toString().isEmpty()) {
                if (searchLayout.getVisibility() == View.GONE) {
                    imageFilterToggle.setVisibility(View.GONE);
                    videoFilterToggle.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
                    searchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    imageFilterToggle.setVisibility(View.VISIBLE);
                    videoFilterToggle.setVisibility(View.VISIBLE);
                    if (!WhisperPreferences.hasShownSearchToggleTooltip()) {
                        showFirstTooltip();
                    }
                    RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
                    searchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                }
            } else {
                imageFilterToggle.setVisibility(View.GONE);
                videoFilterToggle.setVisibility(View.GONE);
                RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
                searchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
    }

    private TextWatcher charCountWatcher = new TextWatcher() {
        final private int greyColor = Whisper.getAppContext().getResources().getColor(R.color.CreateTopNavGrey);
        final private int redColor = Whisper.getAppContext().getResources().getColor(R.color.CreateCharCountRed);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 200) {
                setState(eCreateState.TEXT_ERROR);
            } else if (editView.getLineCount() > 10) {
                setState(eCreateState.TEXT_ERROR);
            } else {
                setState(eCreateState.TEXT_ENTERED);
            }
            int charCount = 200 - s.length();
            charsRemainingText.setText(String.valueOf(charCount));
            if (charCount < 0 || !isAdded()) {
                charsRemainingText.setTextColor(redColor);
            } else {
                charsRemainingText.setTextColor(greyColor);
            }
        }
    };

    private void requestImages(String searchTerm) {
        imageAdapter.clearItems();
        if (parentWhisper == null) {
            WhisperRemoteClient.getInstance().searchMedia(searchTerm, "", "", true, true, WhisperCreateFragment.this, WhisperCreateFragment.this);
        } else {
            WhisperRemoteClient.getInstance().searchMedia(searchTerm, "", parentWhisper.wid, true, true, WhisperCreateFragment.this, WhisperCreateFragment.this);
        }
    }

    private void handleUploadFailure() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Whisper.getAppContext(), R.string.qc_uploading_whisper_error_toast, Toast.LENGTH_LONG).show();
                }
            });
            if (WhisperVideoPlayer.isActive()) {
                WhisperVideoPlayer.getInstance().clearKey("create");
            }
            discardCameraAndPop();
        }
    }

    private void handleWhisperCreated(boolean success, Bundle data) {
        if (!success || data == null) {
            handleUploadFailure();
        } else {
            W createdPost = data.getParcelable("w");
            if (createdPost != null) {
                String sourceTypeReal = "card".equals(sourceType) ? "card" : "push".equals(sourceType) ? "push" : "video_onboarding".equals(sourceType) ? "video_onboarding" : "create";
                String typeStr = (parentWhisper == null ? "Original" : "Reply");
                String poiName = taggedPlace != null ? taggedPlace.getName() : null;
                WhisperAnalytics.trackWhisperCreated(sourceTypeReal, origin, typeStr, false, sourceCardId, sourceFeedId, sourceFeedName,
                    (parentWhisper == null ? null : parentWhisper.wid), createdPost.toPlaceId, createdPost.toPlaceDisplayName, poiName,
                    false, "autocomplete".equals(createdPost.placeSource), createdPost.video ? "video" : "image",
                    parentWhisper != null ? parentWhisper.recommender : createdPost.recommender);
                int whisperCount = WhisperPreferences.getCreateCountForSwipeNux();
                WhisperPreferences.setCreateCountForSwipeNux(whisperCount + 1);
                if (parentWhisper == null) {
                    ContentValues whisperDbItem = new ContentValues();
                    whisperDbItem.put("wid", createdPost.wid);
                    whisperDbItem.put("relwid", createdPost.wid);
                    whisperDbItem.put("relsort", Long.MAX_VALUE);
                    WhisperDataAccess.insertRelatedWhisper(Whisper.getAppContext(), whisperDbItem);

                    Bundle eventData = new Bundle();
                    WFeed feed = new WFeed(W.WType.WRelated);
                    feed.setWid(createdPost.wid);
                    eventData.putParcelable("wfeed_key", feed);
                    eventData.putParcelable("wcreated_whisper", createdPost);
                    eventData.putBoolean("pop_top_only", true);
                    eventData.putBoolean("remove_and_add", !("video_onboarding".equals(sourceType) || "push".equals(sourceType)));
                    EventBus.dispatchEvent("swap_single_feed_fragment", null, eventData);
                    if (cameraImageFile != null && cameraImageFile.exists()) {
                        cameraImageFile.delete();
                    }
                    if (!TextUtils.isEmpty(createdPost.toPlaceId)) {
                        EventBus.publishEvent("refresh_feed" + W.WType.WPoi.toString() + createdPost.toPlaceId);
                    }
                } else {
                    if (parentWhisper.replies <= 0) {
                        WhisperAnalytics.trackEvent2("Reply to No Replies");
                    }
                    parentWhisper.incrementReplies();
                    WhisperPreferences.incrementReplyWhispers();
                    String event = !TextUtils.isEmpty(replySource) ? "reply_created" + replySource : "reply_created";
                    Bundle eventData = new Bundle();
                    eventData.putParcelable("parent", parentWhisper);
                    EventBus.dispatchEvent(event, parentWhisper.wid, eventData);
                    WhisperRemoteClient.getInstance().fetchRelatedWhispers(createdPost, null);
                    dispatchBackPressed();
                }
            } else {
                handleUploadFailure();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (WhisperVideoPlayer.isActive()) {
            WhisperVideoPlayer.getInstance().clearKey("create");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        WhisperVideoPlayer.releasePlayer();
    }

    @Override
    public void event(String event, String key, Bundle data) {
        if ("create_text_touched".equals(event)) {
            setState(eCreateState.TEXT_ENTERED);
        } else if ("create_text_moved".equals(event)) {
            if (data != null) {
                textYOffset = data.getFloat(TEXT_Y_OFFSET_KEY, 0);
                imageAdapter.setTextYOffset(textYOffset);
            }
        } else if ("contacts_selection_change".equals(event)) {
            if (data != null && nextButton != null) {
                Boolean count = data.getInt("selection_count") > 0;
                if (count) {
                    WhisperAnalytics.trackEvent2("Recipient Selected");
                }
                imageMode(count);
                nextButton.setPadding((int) WUtil.scaleDpToPixels(16, getActivity()), 0, (int) WUtil.scaleDpToPixels(16, getActivity()), 0);
                nextButton.setTextColor(getResources().getColor(count ? R.color.White : R.color.CreateTopNavGrey));
            }
        }
    }

    class ImageAdapter extends PagerAdapter {
        private static final int NO_POSITION = -1;

        private ArrayList<String> imageUrls = new ArrayList<>();
        protected ArrayList<String> videoUrls = new ArrayList<>();
        private String caption;
        private float textYOffset;
        private CreateFont font;
        private int pendingPosition = NO_POSITION;

        public ImageAdapter(List<String> urls, String text) {
            if (urls != null) {
                imageUrls.addAll(urls);
            }
            caption = text;
        }

        public ArrayList<String> getImageUrls() {
            return imageUrls;
        }

        public void setFont(CreateFont cFont) {
            if (cFont != null) {
                font = cFont;
                notifyDataSetChanged();
            }
        }

        public void setTextYOffset(float offset) {
            textYOffset = offset;
            notifyDataSetChanged();
        }

        public void setCaption(String text) {
            caption = text;
            notifyDataSetChanged();
        }

        public void clearItems() {
            if (imageUrls.size() > 0) {
                imageUrls.clear();
                videoUrls.clear();
                notifyDataSetChanged();
            }
        }

        public void setItems(ArrayList<String> newImages, ArrayList<String> newVideos) {
            setItemsAt(newImages, newVideos, NO_POSITION);
        }

        public void setItemsAt(ArrayList<String> newImages, ArrayList<String> newVideos, int position) {
            imageUrls = newImages;
            videoUrls = newVideos;
            pendingPosition = position;
            notifyDataSetChanged();
        }

        public void addItems(ArrayList<String> newImages, ArrayList<String> newVideos) {
            imageUrls.addAll(newImages);
            videoUrls.addAll(newVideos);
            pendingPosition = NO_POSITION;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (currentState != eCreateState.POSTING) {
                if (imageAdapter.videoUrls.size() > pager.getCurrentItem() && imageAdapter.videoUrls.get(pager.getCurrentItem()) != null && !imageAdapter.videoUrls.get(pager.getCurrentItem()).isEmpty()) {
                    RelativeLayout mainView = (RelativeLayout) pager.findViewWithTag(pager.getCurrentItem());
                    if (mainView != null) {
                        FrameLayout videoFrame = (FrameLayout) mainView.findViewById(R.id.whisper_video_frame);
                        ViewGroup parent = (ViewGroup) videoFrame.getParent();
                        if (parent != null) {
                            ArrayList<String> mute = new ArrayList<>();
                            ArrayList<String> urls = new ArrayList<>();
                            ArrayList<ViewGroup> fl = new ArrayList<>();
                            ArrayList<Boolean> fullV = new ArrayList<>();
                            urls.add(imageAdapter.videoUrls.get(pager.getCurrentItem()));
                            mute.add("");
                            fl.add(videoFrame);
                            fullV.add(false);
                            if (parent.getMeasuredWidth() != 0 && parent.getMeasuredHeight() != 0) {
                                WhisperVideoPlayer.getInstance().play(urls, fl, mute, 0, true,
                                        parent.getMeasuredWidth(), parent.getMeasuredHeight(), "create",
                                        getContext(), fullV, true);
                            }
                        }
                    }
                } else {
                    if (WhisperVideoPlayer.isActive()) {
                        WhisperVideoPlayer.getInstance().pause();
                    }
                }
            }
            super.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return Math.max(1, imageUrls.size());
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String imageUrl = position < imageUrls.size() ? imageUrls.get(position) : null;
            RelativeLayout rl = new RelativeLayout(getActivity());
            rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            WhisperEditView editText = new WhisperEditView(getActivity());
            if (editView == null && position == 0) {
                editView = editText;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            editText.setLayoutParams(params);
            if (taggedPlace != null) {
                editText.setHint(taggedPlace.getCreateHint());
            }

            editText.setText(caption);
            editText.setTextYOffset(textYOffset);
            editText.setCreateFont(font);

            if (position < WhisperCreateFragment.this.imageAdapter.videoUrls.size() && WhisperCreateFragment.this.imageAdapter.videoUrls.get(position) != null && !WhisperCreateFragment.this.imageAdapter.videoUrls.get(position).isEmpty()) {
                editText.setIsVideo(true);
            } else {
                editText.setIsVideo(false);
            }

            rl.setTag(position);

            rl.addView(editText);
            container.addView(rl);

            styleEditorView(rl, editText);

            editText.setTag(createPicassoTarget(editText, imageUrl, position));


            if (position == pendingPosition && cameraImageFile != null) {
                int desiredHeight = 920;
                int desiredWidth = 640;
                try {
                    ExifInterface exif = new ExifInterface(cameraImageFile.getAbsolutePath());
                    String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    if ("6".equals(exifOrientation) || "8".equals(exifOrientation)) {
                        desiredWidth = 920;
                        desiredHeight = 640;
                    } else {
                        desiredWidth = 640;
                        desiredHeight = 920;
                    }
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Logger2.logError(LOG_TAG, "Exif IOEX: " + e);
                }

                Whisper.picasso.load(cameraImageFile).resize(desiredWidth, desiredHeight).centerCrop().into((Target) editText.getTag());
            } else if (position == pendingPosition && galleryImageUri != null) {
                int orientation;
                int desiredHeight = 920;
                int desiredWidth = 640;
                try {
                    InputStream is = getActivity().getContentResolver().openInputStream(galleryImageUri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    orientation = readImageOrientation(getActivity(), galleryImageUri);
                    if (orientation == 90 || orientation == 270) {
                        desiredWidth = 920;
                        desiredHeight = 640;
                    } else {
                        desiredWidth = 640;
                        desiredHeight = 920;
                    }
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Logger2.logError(LOG_TAG, "Bitmap decode ex: " + e);
                }

                Whisper.picasso.load(galleryImageUri).resize(desiredWidth, desiredHeight).centerCrop().into((Target) editText.getTag());
            } else if (imageUrl != null) {
                Whisper.picasso.load(imageUrl).resize(640, 920).centerCrop().into((Target) editText.getTag());
            }
            editText.setClickable(true);
            editText.setOnClickListener(itemClickListener);
            return rl;
        }

        private Target createPicassoTarget(final WhisperEditView editText, final String url, final int position) {
            return new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap.isRecycled()) {
                        Logger2.logError(LOG_TAG, "picasso returned recycled bitmap");
                        WhisperAnalytics.trackEvent2("Received Recycled Bitmap");
                        editText.setBitmap(null);
                    } else {
                        editText.setBitmap(bitmap);
                    }
                    editText.setTag(url);
                    editText.setImageUrl(url);
                    editText.setImageIndex(position);
                    eCreateState curState = currentState;
                    if (curState == eCreateState.IMAGE_LOADING) {
                        setState(eCreateState.PREVIEW);
                    }
                    if (position == pager.getCurrentItem()) {
                        setProgressVisible(false);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    if (!TextUtils.isEmpty(url)) {
                        synchronized (imageUrls) {
                            for (int i = Math.min(position, imageUrls.size() - 1); i >= 0; i--) {
                                if (url.equals(imageUrls.get(i))) {
                                    imageUrls.remove(i);
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            };
        }

        private void styleEditorView(ViewGroup container, WhisperEditView editText) {
            switch (currentState) {
                case PREVIEW:
                    editText.setEditable(false);
                    editText.setTextMovable(true);
                    editText.setForceToWhisperAspectRatio(false);
                    editText.setCornerRadius(0);
                    break;
                case NO_TEXT_ENTERED:
                case TEXT_ENTERED:
                case TEXT_ERROR:
                    editText.setEditable(true);
                    editText.showKeyboard();
                    editText.setTextMovable(false);
                    editText.addTextWatcher(charCountWatcher);
                    editText.setForceToWhisperAspectRatio(false);
                    editText.setCornerRadius(0);
                    break;
                case IMAGE_LOADING:
                    editText.setEditable(false);
                    editText.setTextMovable(true);
                    editText.setForceToWhisperAspectRatio(false);
                    editText.setCornerRadius(0);
                    break;
                case ENTER_IMAGE_SEARCH_TERM:
                case IMAGE_SEARCH_NO_IMAGE:
                case IMAGE_SEARCH_WITH_IMAGE:
                    int padding = (int) (pager.getPaddingRight() * 0.1);
                    int verticalPadding = (int) ((getResources().getDimension(R.dimen.whisper_height) / getResources().getDimension(R.dimen.whisper_width)) * padding);
                    container.setPadding(padding, verticalPadding, padding, verticalPadding);
                    editText.setEditable(false);
                    editText.setTextMovable(false);
                    editText.setForceToWhisperAspectRatio(true);
                    editText.setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
                    break;
                case POSTING:
                    editText.setEditable(false);
                    editText.setTextMovable(false);
                    editText.setForceToWhisperAspectRatio(false);
                    editText.setCornerRadius(0);
                    break;
                default:
                    editText.setEditable(false);
                    editText.setTextMovable(true);
                    editText.setForceToWhisperAspectRatio(false);
                    editText.setCornerRadius(0);
                    break;
            }
        }

        private int readImageOrientation(Context context, Uri imageUri) {
            int orientation = -1;
            Cursor cursor = context.getContentResolver().query(imageUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor.getCount() != 1) {
                return orientation;
            }
            cursor.moveToFirst();
            orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Only proceed if we can verify URL matches ViewPager position
                if (tag != null && imageUrls != null && (currentState == eCreateState.IMAGE_SEARCH_WITH_IMAGE || currentState == eCreateState.IMAGE_SEARCH_NO_IMAGE)) {
                    final int size = imageUrls.size();
                    int curPos = pager.getCurrentItem();
                    if (curPos < size && tag.equals(imageUrls.get(curPos))) {
                        setState(eCreateState.PREVIEW);
                        return;
                    }
                    int nextPos = curPos + 1;
                    if (nextPos < size && tag.equals(imageUrls.get(nextPos))) {
                        pager.setCurrentItem(nextPos);
                        return;
                    }
                    if (--curPos >= 0 && curPos < size && tag.equals(imageUrls.get(curPos))) {
                        pager.setCurrentItem(curPos);
                        return;
                    }
                }
            }
        };
    }

    private void loadMoreImages() {
        if (!TextUtils.isEmpty(searchTerm) && resultCount > 0) {
            WhisperRemoteClient.getInstance().searchMedia(searchTerm, scrollId, parentWhisper == null ? "" : parentWhisper.wid, imageSelected, false, this, this);
        }
    }

    private void handleMediaResult(final boolean success, final Bundle data) {
        searchInFlight = false;
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        ArrayList<String> imageUrls = (ArrayList<String>) data.getSerializable("image_urls");
                        ArrayList<String> videoUrls = (ArrayList<String>) data.getSerializable("video_urls");
                        scrollId = data.getString("scroll_id");
                        lastSearchTerm = data.getString("last_search_term");
                        Logger2.logDebug(LOG_TAG, "processRemoteMediaSearchResult - count = " + imageUrls.size());
                        if (imageUrls.size() == 0) {
                            if (TextUtils.isEmpty(searchTerm)) {
                                requestImages("love");
                            } else {
                                moreAvailable = false;
                                if (resultCount == 0) {
                                    Toast.makeText(Whisper.getAppContext(), R.string.search_images_no_results, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            clearPendingImages();
                            if (TextUtils.isEmpty(searchTerm)) {
                                imageAdapter.setItems(imageUrls, videoUrls);
                            } else {
                                imageSource = SEARCH_SOURCE;
                                if (resultCount == 0) {
                                    imageAdapter.setItems(imageUrls, videoUrls);
                                } else {
                                    imageAdapter.addItems(imageUrls, videoUrls);
                                }
                                resultCount += imageUrls.size();
                                moreAvailable = true;
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.qc_background_suggest_failed, Toast.LENGTH_LONG).show();
                    }

                    if (currentState == eCreateState.IMAGE_LOADING || currentState == eCreateState.IMAGE_SEARCH_NO_IMAGE) {
                        advanceState();
                    }
                }
            });
        }
    }

    @Override
    public void onComplete(int type, final boolean success, final Bundle data) {

        switch (type) {
            case 93:
                handleMediaResult(success, data);
                break;
            case 24:
                handleWhisperCreated(success, data);
                break;
        }
    }

    @Override
    public void onCameraError() {
        clearPendingImages();
        handleBack();
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getString(R.string.qc_camera_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onPictureTaken(File file) {
        clearPendingImages();
        moreAvailable = false;
        if (cameraImageFile != null && cameraImageFile.exists()) {
            cameraImageFile.delete();
        }
        cameraImageFile = file;
        ArrayList<String> photoUrl = new ArrayList<>();
        photoUrl.add(cameraImageFile.getAbsolutePath());
        imageAdapter.setItemsAt(photoUrl, new ArrayList<String>(), 0);
        handleBack();
        imageSource = "camera";
    }

    @Override
    public void onPictureSelected(Uri picture) {
        clearPendingImages();
        galleryImageUri = picture;
        ArrayList<String> photoUrl = new ArrayList<>();
        photoUrl.add(galleryImageUri.getPath());
        imageAdapter.setItemsAt(photoUrl, new ArrayList<String>(), 0);
        handleBack();
        imageSource = "photos";
    }

    private void clearPendingImages() {
        if (cameraImageFile != null && cameraImageFile.exists()) {
            ArrayList<String> images = imageAdapter.getImageUrls();
            if (images.size() > 0 && cameraImageFile.getAbsolutePath().equals(images.get(0))) {
                images.remove(0);
            }
            cameraImageFile.delete();
        }
        cameraImageFile = null;
        if (galleryImageUri != null) {
            ArrayList<String> images = imageAdapter.getImageUrls();
            if (images.size() > 0 && galleryImageUri.getPath().equals(images.get(0))) {
                images.remove(0);
            }
        }
        galleryImageUri = null;
    }

    private boolean searchInFlight = false;

    private void startImageSearch(String search) {
        if (TextUtils.isEmpty(search)) {
            return;
        }
        if (searchInFlight) {
            RemoteApi.cancelRequests(this);
        }
        searchInFlight = true;
        resultCount = 0;
        moreAvailable = true;
        searchTerm = search;
        if (lastSearchTerm != null && !lastSearchTerm.equals(search)) {
            scrollId = null;
        }
        searchButton.setText(search);
        imageAdapter.setItems(new ArrayList<String>(), new ArrayList<String>());
        setState(eCreateState.IMAGE_SEARCH_NO_IMAGE);
        WhisperRemoteClient.getInstance().searchMedia(searchTerm, scrollId, parentWhisper == null ? "" : parentWhisper.wid, imageSelected, false, this, this);

        InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        WhisperAnalytics.trackEvent2("Image Search", new Pair<>("toggle", imageSelected ? "image" : "video"),
                new Pair<>("type", "Original"),
                new Pair<>("search_term", search));
    }

    private void submitWhisper() {

        if (String.class.isInstance(editView.getTag())) {
            boolean isVideo = imageAdapter.videoUrls.size() > pager.getCurrentItem() && imageAdapter.videoUrls.get(pager.getCurrentItem()) != null && !imageAdapter.videoUrls.get(pager.getCurrentItem()).isEmpty();
            final Bitmap createdImage = isVideo ? editView.getBackgroundBitmap() : editView.getFinalBitmap(false);
            final Bitmap createdOverlay = isVideo ? editView.getFinalBitmap(isVideo) : null;

            if (taggedPlace != null && "tribe".equals(taggedPlace.getType()) && !SubscriptionsFragment.containsFeed(taggedPlace.getId())) {
                taggedPlace.setSubscribed(true);
                taggedPlace.setSort(Long.MAX_VALUE);
                WhisperDataAccess.saveFeed(taggedPlace, true);
                Bundle feedItemSubscriptionChanged = new Bundle();
                feedItemSubscriptionChanged.putParcelable("wfeed_key", taggedPlace);
                EventBus.dispatchEvent("fragment_feed_lists_updated", null, feedItemSubscriptionChanged);
                feedItemSubscriptionChanged.putBoolean("subscribed", true);
                EventBus.dispatchEvent("feed_subscription_status_changed" + taggedPlace.getFeedKey(), null, feedItemSubscriptionChanged);
            }
            Thread storeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    W newWhisper = new W();
                    newWhisper.nickname = WhisperPreferences.getNickname(getActivity());
                    newWhisper.mine = true;
                    if (parentWhisper != null) {
                        newWhisper.parentWid = parentWhisper.wid;
                        newWhisper.repliesSort = System.currentTimeMillis();
                    }
                    if (isVideo) {
                        newWhisper.video = true;
                        newWhisper.mockVideoUrl = imageAdapter.videoUrls.get(pager.getCurrentItem());
                    }
                    if (WhisperPreferences.isLocationReady2() && WLocation.isLocationEnabled() && PermissionManager.hasPermission(getActivity(), PermissionManager.Permission.COARSE_LOCATION)) {
                        newWhisper.geoLat = WhisperPreferences.getLatitude();
                        newWhisper.geoLon = WhisperPreferences.getLongitude();
                    }
                    newWhisper.text = captionText;
                    newWhisper.textOffsetY = Math.round(editView.getTextYOffset());
                    if (imageSource != CAMERA_SOURCE && imageSource != PHOTOS_SOURCE) {
                        newWhisper.createImageUrl = (String) editView.getTag();
                    }
                    if (searchTerm != null) {
                        newWhisper.searchTerm = searchTerm;
                    }
                    newWhisper.selectedImage = editView.getImageIndex();
                    newWhisper.imageSource = imageSource;
                    if (taggedPlace != null) {
                        newWhisper.placeId = taggedPlace.getId();
                        newWhisper.placeName = taggedPlace.getName();
                        newWhisper.placeSource = taggedPlaceSource;
                        newWhisper.placeType = taggedPlace.getType();
                        newWhisper.toPlaceId = taggedPlace.getId();
                        newWhisper.toPlaceDisplayName = taggedPlace.getName();
                        newWhisper.toPlaceType = taggedPlace.getType();
                        newWhisper.poiSort = Long.MAX_VALUE;
                        newWhisper.poi = taggedPlace.getId();
                    }
                    if (selectedFont != null) {
                        newWhisper.createFont = selectedFont.getName();
                    }
                    newWhisper.timestamp = System.currentTimeMillis();
                    boolean hasNonAscii = checkHasNonAscii(captionText);

                    try {
                        File whisperImageFile = WUtil.saveWhisperImage(newWhisper, createdImage);
                        if (createdImage != null) {
                            createdImage.recycle();
                        }
                        if (createdOverlay != null && isVideo) {
                            whisperImageFile = WUtil.saveWhisperOverlay(newWhisper, createdOverlay);
                            if (createdOverlay != null) {
                                createdOverlay.recycle();
                            }
                        }
                        if (hasNonAscii) {
                            newWhisper.clientRendered = true;
                            newWhisper.localAttachmentPath = whisperImageFile.getAbsolutePath();
                        } else if (imageSource == CAMERA_SOURCE || imageSource == PHOTOS_SOURCE) {
                            Bitmap photoBitmap = editView.getBackgroundBitmap();
                            try {
                                File imageOnlyFile = WUtil.saveImageOnly(newWhisper, photoBitmap);
                                if (photoBitmap != null) {
                                    photoBitmap.recycle();
                                }
                                newWhisper.localAttachmentPath = imageOnlyFile.getAbsolutePath();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                handleUploadFailure();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        handleUploadFailure();
                        return;
                    }
                    if (!newWhisper.hasParent()) {
                        WhisperPreferences.incrementTopLevelWhispers();
                    }
                    newWhisper.displayFormat = "portrait";
                    WhisperAddManager.getInstance().createWhisper(newWhisper, WhisperCreateFragment.this);
                }
            });
            storeThread.start();
        } else {
            FirebaseCrashlytics.getInstance().log("WhisperCreateFragment - WhisperEditView did not have image URL");
        }
    }

    private boolean checkHasNonAscii(String utf16String) {
        String asciiOnly = "";
        String utf8 = "";
        try {
            byte[] utf8Bytes = utf16String.getBytes("UTF-8");
            utf8 = new String(utf8Bytes, "UTF-8");
            asciiOnly = Pattern.compile("[^\\u0000-\\u007F]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(utf8).replaceAll("");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return !utf8.equals(asciiOnly);
    }

    private void deactivateToolbar() {
        findPhotoButton.setActivated(false);
        cameraButton.setActivated(false);
        galleryButton.setActivated(false);
    }

    @Override
    public void dispatchBackPressed() {
        handleBack();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        EventBus.unsubscribe("create_text_moved", this);
        EventBus.unsubscribe("create_text_touched", this);
        EventBus.unsubscribe("contacts_selection_change", this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(DEFAULT_TAGGED_PLACE_KEY, taggedPlace);
        outState.putString(DEFAULT_TAGGED_PLACE_SOURCE_KEY, taggedPlaceSource);
        if (editView != null) {
            outState.putString(TEXT_KEY, editView.getText());
        } else {
            outState.putString(TEXT_KEY, captionText);
        }
        outState.putFloat(TEXT_Y_OFFSET_KEY, textYOffset);
        outState.putStringArrayList(IMAGE_URLS_KEY, imageAdapter.getImageUrls());
        outState.putInt(IMAGE_INDEX_KEY, pager.getCurrentItem());
        outState.putString(CAMERA_IMAGE_URI_KEY, cameraImageFile == null ? null : cameraImageFile.getAbsolutePath());
        outState.putString(GALLERY_IMAGE_URI_KEY, galleryImageUri == null ? null : galleryImageUri.toString());
        outState.putParcelableArrayList(FONT_LIST_KEY, fontList);
        outState.putParcelable(FONT_KEY, selectedFont);
        outState.putInt(FONT_INDEX_KEY, fontIndex);
        outState.putInt(CREATE_STATE_KEY, currentState.ordinal());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        EventBus.subscribe("create_text_moved", this);
        EventBus.subscribe("create_text_touched", this);
        EventBus.subscribe("contacts_selection_change", this);
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    public void onFeedSelected(WFeed feed, String eventSource) {
        taggedPlace = feed;
        taggedPlaceSource = eventSource;
        if (currentState == eCreateState.PLACE_TAGGER_NOTHING_SELECTED) {
            setState(eCreateState.PLACE_TAGGER);
        }
    }

    @Override
    public void onTaggerPlacesLoadingFinished(final boolean hasTaggerPlacesAvailable, final String tabType) {
        if (hasTaggerPlacesAvailable) {
            if (!WhisperPreferences.hasShownCreateTaggerTutorial()) {
                if (taggerFragment != null) {
                    if ("school".equals(tabType)) {
                        WTextView tooltipTitle = (WTextView) taggerTooltipTwo.findViewById(R.id.tooltip_title);
                        tooltipTitle.setText(getResources().getString(R.string.tagger_nux_title_2));
                        WTextView tooltipText = (WTextView) taggerTooltipTwo.findViewById(R.id.tooltip_text);
                        tooltipText.setText(getResources().getString(R.string.tagger_nux_text_2));
                    } else {
                        WTextView tooltipTitle = (WTextView) taggerTooltipTwo.findViewById(R.id.tooltip_title);
                        tooltipTitle.setText(getResources().getString(R.string.tagger_nux_title_2_tribe));
                        WTextView tooltipText = (WTextView) taggerTooltipTwo.findViewById(R.id.tooltip_text);
                        tooltipText.setText(getResources().getString(R.string.tagger_nux_text_2_tribe));
                    }
                    showTaggerTooltips();
                } else {
                    clearOverlay.setVisibility(View.GONE);
                }
            } else {
                taggerTooltipOne.setVisibility(View.GONE);
                taggerTooltipTwo.setVisibility(View.GONE);
                darkOverlayTop.setVisibility(View.GONE);
                darkOverlayBottom.setVisibility(View.GONE);
                clearOverlay.setVisibility(View.GONE);
            }
        } else {
            // No tagger places available
            clearOverlay.setVisibility(View.GONE);
        }
    }

    private void showTaggerTooltips() {
        if (taggerFragment != null) {
            tooltipShowing = true;

            clearOverlay.setVisibility(View.VISIBLE);

            RectF taggerBounds = taggerFragment.getTribeRect();
            float fragmentX = fragmentContainer.getX();
            float fragmentY = fragmentContainer.getY();
            taggerBounds.left += fragmentX;
            taggerBounds.top += fragmentY;
            taggerBounds.right += fragmentX;
            taggerBounds.bottom += fragmentY;

            int bottomSpace = getActivity() != null ? getActivity().getWindow().getDecorView().getHeight() : 0;

            darkOverlayTop.setY(0);
            darkOverlayBottom.setY(taggerBounds.bottom);

            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) darkOverlayTop.getLayoutParams();
            topParams.height = Math.round(taggerBounds.top);
            darkOverlayTop.setLayoutParams(topParams);

            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) darkOverlayBottom.getLayoutParams();
            bottomParams.height = Math.round(bottomSpace - taggerBounds.bottom);
            darkOverlayBottom.setLayoutParams(bottomParams);

            darkOverlayTop.setVisibility(View.VISIBLE);
            darkOverlayBottom.setVisibility(View.VISIBLE);

            float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            taggerTooltipOne.setVisibility(View.VISIBLE);
            taggerTooltipOne.setY((taggerBounds.top - offset) - taggerTooltipOne.getHeight());
            taggerTooltipOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSecondTooltip();
                    taggerTooltipOne.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showSecondTooltip() {
        RectF taggerBounds = taggerFragment.getNearbyRect();
        float fragmentX = fragmentContainer.getX();
        float fragmentY = fragmentContainer.getY();
        taggerBounds.left += fragmentX;
        taggerBounds.top += fragmentY;
        taggerBounds.right += fragmentX;
        taggerBounds.bottom += fragmentY;

        int bottomSpace = getActivity().getWindow().getDecorView().getHeight();

        darkOverlayTop.setY(0);
        darkOverlayBottom.setY(taggerBounds.bottom);

        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) darkOverlayTop.getLayoutParams();
        topParams.height = Math.round(taggerBounds.top);
        darkOverlayTop.setLayoutParams(topParams);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) darkOverlayBottom.getLayoutParams();
        bottomParams.height = Math.round(bottomSpace - taggerBounds.bottom);
        darkOverlayBottom.setLayoutParams(bottomParams);

        darkOverlayTop.setVisibility(View.VISIBLE);
        darkOverlayBottom.setVisibility(View.VISIBLE);

        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        taggerTooltipTwo.setVisibility(View.VISIBLE);
        taggerTooltipTwo.setY((taggerBounds.top - offset) - taggerTooltipTwo.getHeight());
        taggerTooltipTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkOverlayTop.setVisibility(View.GONE);
                darkOverlayBottom.setVisibility(View.GONE);
                taggerTooltipTwo.setVisibility(View.GONE);
                clearOverlay.setVisibility(View.GONE);
                WhisperPreferences.setHasShownCreateTaggerTutorial(true);
                tooltipShowing = false;
            }
        });
    }
}
