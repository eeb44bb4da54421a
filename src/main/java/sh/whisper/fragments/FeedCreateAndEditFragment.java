/*
 * Drives a single screen that either creates a new feed or edits an existing one, choosing the
 * mode in onCreate from whether the feed has an id. In create mode, the button first requests
 * image suggestions. The first suggested URL is loaded into the header through a Picasso Target.
 * The button then becomes a create button that calls createFeed. In edit mode, the button calls
 * updateFeed directly. Every remote call reports back through onComplete, which routes failures to
 * handleErrorResponse; back presses close the child image picker, then the name-conflict tooltip,
 * then the screen itself.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WCore;
import sh.whisper.data.WFeed;
import sh.whisper.data.WPrefs;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.WRequestListener;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.AspectImageView;
import sh.whisper.ui.TribeHeaderCenterCropTransformation;
import sh.whisper.ui.WFeedHeaderView;
import sh.whisper.ui.WGridRowViewGroup;
import sh.whisper.ui.WGroupAlreadyExistsTooltip;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 *  Optionally creates a new Feed when feed param is null or has feedId set to blank
 */
public class FeedCreateAndEditFragment extends WBaseFragment implements TribeAddImageFragment.ImageSelectListener , WFeedHeaderView.FeedEditListener, WRequestListener {
    public static final String TAG = "FeedCreateFragment";
    public static final String KEY_WFEED = "feed";
    public static final String KEY_FEED_SOURCE_ORDINAL = "feed_source_ord";
    public static final String KEY_EDIT_SOURCE = "edit_source";
    public static final String EDIT_SOURCE_MENU = "menu";
    public static final String EDIT_SOURCE_DESCRIPTION = "description";
    public static final String KEY_CREATE_SOURCE = "create_source";
    public static final String KEY_SUGGEST_IMAGE_URLS = "image_suggest_urls";
    public static final String KEY_SUGGEST_IMAGE_SCROLL_ID = "image_suggest_scroll_id";

    /**
     * Child picker added lazily by onImageSelectButtonPressed and later shown or hidden rather
     * than re-added while it stays attached.
     */
    private TribeAddImageFragment mAddImageFragment;
    private TextView titleView;
    private Button createButton;
    private ImageButton backButton;
    private WFeedHeaderView mHeaderView;
    private WGroupAlreadyExistsTooltip mNameAlreadyExistTooltip;
    /**
     * Working copy of the feed that the header edits write into; it is never null after onCreate,
     * which substitutes an empty feed.
     */
    private WFeed feed;
    private ProgressBar mProgressBar;
    /**
     * True when the feed had no id at onCreate; it selects createFeed versus updateFeed and the
     * create-only title rules.
     */
    private boolean creating;
    /**
     * Read only in edit mode; the description value makes the header focus the description field
     * instead of the title.
     */
    private String editSource;
    private String createSource;

    /**
     * Name and description captured when editing starts, so onBackPressed can put them back if the
     * user leaves without saving.
     */
    private String mPreviousFeedName;
    private String mPreviousFeedDescription;

    /**
     * Sent with createFeed and saved across recreation by ordinal; it defaults to SUGGEST until
     * onImageSelected replaces it.
     */
    private TribeAddImageFragment.ImageSource mFeedImageSource = TribeAddImageFragment.ImageSource.SUGGEST;

    // feed image suggestion vars
    private ArrayList<String> mSuggestImageUrls = new ArrayList<>();
    /**
     * Continuation token read from the suggestion response under "ll"; it is passed to the picker
     * only when non-empty.
     */
    private String mSuggestScrollId = "";
    /**
     * Stops the create button from sending a second suggestion request; a failed request clears it
     * so the user can retry.
     */
    private boolean mSuggestRequestSubmitted = false;
    /**
     * Set while a suggested header image is loading, so repeated button taps do not start
     * duplicate Picasso loads.
     */
    private boolean mCurrentHeaderImageLoading = false;

    /**
     * Sends the current name and description for the existing feed id; the result arrives in
     * onComplete under the update-feed case.
     */
    private void editFeed() {
        WRemote.remote().updateFeed("tribe", feed.getFeedId(), feed.getFeedName(), feed.getDescription(), this);
    }

    public static FeedCreateAndEditFragment newInstance(Bundle args) {
        FeedCreateAndEditFragment fragment = new FeedCreateAndEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creation needs the chosen image URL, its source name and the crop rectangle as well as the
     * text fields; the result comes back under the create-feed case.
     */
    private void submitNewFeed() {
        WRemote.remote().createFeed("tribe", feed.getHomeImageUrl(), mFeedImageSource.toString(), feed.getFeedName(), feed.getDescription(), feed.getMapCropRect(), this);
    }

    /**
     * Picasso keeps Targets only weakly, so callers store the returned Target as the header view's
     * tag to keep it alive until the load finishes.
     */
    private Target buildImageTarget(final ImageView headerView, final String imageUrl) {
        return new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // The callback can arrive after the fragment is detached, when getResources and
                // the views are no longer usable.
                if (FeedCreateAndEditFragment.this.isAdded() == false) return;
                createButton.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                headerView.setImageBitmap(bitmap);
                // The home image URL always comes from the first suggestion, which is the URL
                // every caller passes to this method.
                feed.setHomeImageUrl(mSuggestImageUrls.get(0));
                mHeaderView.setEditFocus(mHeaderView.descriptionEdit, true);
                createButton.setText(getResources().getString(R.string.create_button));
                // Replaces the button's suggestion handler: once an image is shown, the next tap
                // validates the title and submits instead of searching again.
                createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An invalid title leaves the button and progress state untouched, so the
                        // user can correct it and tap again.
                        if (mHeaderView.isTitleValid(feed.getFeedName()) == false) return;

                        createButton.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        // Edit mode is switched off while the request is in flight; each error
                        // path in handleErrorResponse switches it back on.
                        mHeaderView.setEditMode(false);
                        if (creating) {
                            submitNewFeed();
                        } else {
                            editFeed();
                        }
                    }
                });
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                if (FeedCreateAndEditFragment.this.isAdded() == false) return;
                createButton.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                // Clearing the flag lets the next button tap retry the load from the already
                // fetched URL list.
                mCurrentHeaderImageLoading = false;

                Toast.makeText(getContext(),R.string.image_failed_tap_top_select_image,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    /**
     * Chooses the user feedback from the HTTP status in the bundle; a missing bundle or missing
     * status yields -1 and falls to the generic toast.
     */
    private void handleErrorResponse(Bundle data) {
        if (FeedCreateAndEditFragment.this.isAdded() == false) return;

        int code = -1;
        if (data != null)
            code = data.getInt("status_code", -1);

        switch (code){
            case HttpStatus.SC_SERVICE_UNAVAILABLE:
            // For these two statuses the server body may carry an "errors" array; its first entry
            // is shown verbatim in a dialog.
            case HttpStatus.SC_FORBIDDEN:

                String dataString = data.getString("data");
                String errorString = "";

                try {
                    JSONObject errorResponse = new JSONObject(dataString);
                    JSONArray errorArray = errorResponse.optJSONArray("errors");

                    // An empty array or malformed JSON leaves errorString empty, which selects the
                    // toast branch below.
                    if (errorArray != null && errorArray.length() > 0)
                        errorString = (String) errorArray.get(0);

                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                if (!TextUtils.isEmpty(errorString)) {
                    Dialog errorDialog = DialogUtils.buildAlertWithOK(getContext(), null , errorString, getString(R.string.fail_message_ok));
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Editing is re-enabled only after the dialog closes, so the keyboard
                            // does not come up behind it.
                            mHeaderView.setEditMode(true);
                        }
                    });
                    errorDialog.show();
                } else {
                    mHeaderView.setEditMode(true);
                    Toast.makeText(getContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
                }

                return;
            // A name conflict: the body is expected to contain the existing feed under "feed",
            // which the tooltip offers to join.
            case HttpStatus.SC_CONFLICT:
                String responseString = data.getString("data");
                JSONObject feedObj = null;
                try {
                    JSONObject responseObj = new JSONObject(responseString);
                    feedObj = responseObj.optJSONObject("feed");
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                if (feedObj != null) {
                    // Shadows the field on purpose, so the tooltip callbacks act on the existing
                    // server feed and not on the one being edited.
                    final WFeed feed = new WFeed(W.WType.WPoi, feedObj);
                    mNameAlreadyExistTooltip.setListener(new WGroupAlreadyExistsTooltip.DialogListener() {
                        @Override
                        public void onChangeNameSelected() {
                            // need to set focus to the title textview so that the keyboard pop up
                            mHeaderView.focusTitle();
                        }

                        @Override
                        public void onSubscribed() {
                            View v = getView();
                            if (v != null) {
                                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            EventBus.publish("default_sliding_tabs_setup");
                            feed.setIsSingleFeedViewFragment(true);
                            feed.setSubscribed(true);
                            Bundle b = new Bundle();
                            b.putParcelable("wfeed_key", feed);
                            EventBus.publish("add_qr_feed_fragment", null, b);
                        }
                    });
                    mNameAlreadyExistTooltip.setupTooltip(feed);
                    // need to clear the text view focus so that the keyboard will be hidden
                    View view = getView();
                    if (view != null) {
                        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // The tooltip stays visible until a back press hides it, which onBackPressed
                    // checks before leaving the screen.
                    mNameAlreadyExistTooltip.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(getContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
                }

                mHeaderView.setEditMode(true);

                // Records whether the conflict happened while creating or while editing.
                Analytics.trackEvent(
                        "Tribe Name Not Unique",
                        new BasicNameValuePair("status", creating ? "new" : "edit")
                );
                return;
            default:
                mHeaderView.setEditMode(true);
                Toast.makeText(getContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from a network callback, so list and view changes are posted to the UI thread; a
     * missing activity or a failed request does nothing.
     */
    private void processImageSearchResult(boolean success, final Bundle data) {
        Activity a = getActivity();
        if (a == null || success == false) return;

        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String[]> coordinates;
                // Each entry is a string array whose second element holds the image URL; other
                // elements are ignored.
                coordinates = (ArrayList<String[]>) data.getSerializable("l");

                mSuggestScrollId = data.getString("ll");

                Logger2.v(TAG, "processRemoteImageSearchResult - count = " + coordinates.size());

                for (String[] coordinate : coordinates) {
                    // New URLs are appended, so the list grows with every response and index 0
                    // stays the first suggestion received.
                    mSuggestImageUrls.add(coordinate[1]);
                }

                if (!mSuggestImageUrls.isEmpty()) {
                    mCurrentHeaderImageLoading = true;
                    Target target = buildImageTarget(mHeaderView.headerImage, mSuggestImageUrls.get(0));
                    mHeaderView.setTag(target);
                    // The crop transformation uses the feed's map crop rectangle and the header's
                    // current pixel width.
                    Whisper.picasso.load(mSuggestImageUrls.get(0)).transform(new TribeHeaderCenterCropTransformation(feed.getMapCropRect(), mHeaderView.headerImage.getWidth())).into(target);
                }
            }
        });
    }

    /**
     * Writes the header bitmap to local JPEG files and points the feed's home and list image URLs
     * at them, so the new feed can show images without downloading them.
     */
    private void saveFeedImages(WFeed feed){
        // save the tribe home and list images
        if (mHeaderView.headerImage.getDrawable() == null ||
                (!(mHeaderView.headerImage.getDrawable() instanceof BitmapDrawable))) {
            // nothing to save without a bitmap header image
            return;
        }

        // Only a BitmapDrawable exposes a bitmap, which is why the guard above returns early for
        // any other drawable type.
        Bitmap original = ((BitmapDrawable) mHeaderView.headerImage.getDrawable()).getBitmap();
        if (original != null) {
            Bitmap image = original.copy(original.getConfig(), true);
            Bitmap thumb = original.copy(original.getConfig(), true);

            if (image != null) {
                try {
                    File file = WUtil.getFeedImageFile(feed, false);
                    // The full image is written from the original bitmap, and the file URI
                    // replaces the remote home URL.
                    WUtil.saveBitmapJpeg(original, file);
                    feed.setHomeImageUrl(Uri.fromFile(file).toString());
                    image.recycle();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            if (thumb != null) {
                try {
                    // Crop values are defined for a 1080-pixel-wide image and scaled to the real
                    // width. At width 540 the ratio is 0.5, giving a start at (202, 29) and a 135
                    // by 135 square.
                    double ratio = thumb.getWidth() / 1080.0;

                    Rect crop = new Rect(
                            (int)(405 * ratio),
                            (int)(59 * ratio),
                            (int)(270 * ratio),
                            (int)(270 * ratio)
                    );

                    // createBitmap takes x, y, width and height, so the rect's right and bottom
                    // fields are used as the square's size and not as edge coordinates.
                    Bitmap cropped = Bitmap.createBitmap(thumb, crop.left, crop.top, crop.right, crop.bottom);
                    // createBitmap may return its source unchanged, so the thumb is recycled only
                    // when a separate bitmap was made.
                    if (thumb != cropped) thumb.recycle();

                    File file = WUtil.getFeedImageFile(feed, true);
                    WUtil.saveBitmapJpeg(cropped, file);
                    feed.setListImageUrl(Uri.fromFile(file).toString());
                    cropped.recycle();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * Fills the layout below the header with grey masked tiles as a preview of a feed grid: two
     * rows of two on normal screens, three rows of three on large and extra-large screens.
     */
    private void addPlaceholderGrid(View view) {
        LinearLayout mainLinearLayout = view.findViewById(R.id.main_linear_layout);

        int screenType = Whisper.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isTabletOrPlus =
                screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenType == Configuration.SCREENLAYOUT_SIZE_LARGE;

        int maxNumbersInRow = 2; // mobile
        if (isTabletOrPlus) {
            maxNumbersInRow = 3;
        }
        int dpPadding = 3;

        // The 3dp padding is converted to pixels once and shared by the rows and tiles; rows get
        // no bottom padding because the next row's top padding fills the gap.
        int rawPadding = WUtil.dipToPixels(dpPadding);
        for (int i = 0; i < maxNumbersInRow; i++) {
            WGridRowViewGroup layout = new WGridRowViewGroup(getContext());
            layout.setPadding(rawPadding, rawPadding, rawPadding, 0);
            for (int j = 0; j < maxNumbersInRow; j++) {
                FrameLayout placeholderLayout = new FrameLayout(getContext());
                placeholderLayout.setPadding(rawPadding, rawPadding, rawPadding, rawPadding);
                AspectImageView imageView = new AspectImageView(getContext());
                imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.WLightGrey_v5));
                View mask = new View(getContext());
                mask.setBackgroundResource(R.drawable.whisper_feed_mask);
                placeholderLayout.addView(imageView);
                placeholderLayout.addView(mask);
                layout.addView(placeholderLayout);
            }
            mainLinearLayout.addView(layout);
        }
    }

    /**
     * Handles the image-loaded event, subscribed in onResume and dropped in onStop. The create
     * button is enabled, recoloured and wired to submit, like the suggestion Target's success
     * path.
     */
    @Override
    public void event(String name, String id, Bundle data) {
        if ("tribe_image_loaded".equals(name)) {
            createButton.setEnabled(true);
            createButton.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
            createButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            createButton.setText(getResources().getString(R.string.create_button));
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mHeaderView.isTitleValid(feed.getFeedName()) == false) return;

                    createButton.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mHeaderView.setEditMode(false);
                    if (creating) {
                        submitNewFeed();
                    } else {
                        editFeed();
                    }
                }
            });
        }

        // Other events are passed to the base fragment.
        super.event(name, id, data);
    }

    /**
     * Back is handled in layers: an open image picker closes first, then a visible conflict
     * tooltip, and only then does the screen itself close.
     */
    @Override
    public void onBackPressed() {
        // if the add image fragment is currently showing then hide it
        if (mAddImageFragment != null && mAddImageFragment.isAdded() && !mAddImageFragment.isHidden()) {
            // when request image search data fragment is shown hide it first
            mHeaderView.setFeedEditListener(FeedCreateAndEditFragment.this);
            getChildFragmentManager().beginTransaction().hide(mAddImageFragment).commit();
        } else if (mNameAlreadyExistTooltip.getVisibility() == View.VISIBLE) {
            mNameAlreadyExistTooltip.setVisibility(View.GONE);
        } else {
            if (!creating) {
                // Undoes unsaved edits on the shared feed object. After a successful update,
                // onComplete sets these fields to the saved values first, so nothing is reverted.
                feed.setDisplayName(mPreviousFeedName);
                feed.setDescription(mPreviousFeedDescription);
            }

            // abort create - log the event name and data of the tribe when back is pressed
            View view = getView();
            if (view != null) {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Skips the base back handling once detached; the analytics below still runs.
            if (isAdded())
                super.onBackPressed();

            // Aborting a creation logs the partly entered name and description.
            if (creating && feed != null) {
                Analytics.trackEvent(
                        "Tribe Create Aborted",
                        new BasicNameValuePair("feed_name", feed.getFeedName()),
                        new BasicNameValuePair("feed_description", feed.getDescription()));
            }
        }
    }

    @Override
    public void onComplete(int requestCode, boolean success, Bundle data) {
        switch (requestCode) {
            // The case labels follow the comments on them: 86 for create feed, 87 for update feed,
            // 11 for image suggest.
            case 86: // create feed

                if (success == true && data != null && data.containsKey("wfeed_key")) {
                    WFeed newFeed = data.getParcelable("wfeed_key");
                    // The creator of a new feed is marked as its founder and as subscribed before
                    // it is stored locally.
                    newFeed.setFounder(true);
                    newFeed.setSubscribed(true);

                    // Runs before addFeed so the stored feed already points at the local image
                    // files.
                    saveFeedImages(newFeed);
                    // The new feed gets the largest possible sort value before it is added to
                    // WCore.
                    newFeed.setSort(Long.MAX_VALUE);
                    WCore.addFeed(newFeed, false);

                    View view = getView();
                    // Navigation only happens if the fragment and its view still exist; the local
                    // store and analytics are updated either way.
                    if (isAdded() && view != null) {
                        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        EventBus.publish("default_sliding_tabs_setup");
                        newFeed.setIsSingleFeedViewFragment(true);
                        // The same response bundle is reused as the event payload, with the local
                        // feed and the create source put back into it.
                        data.putParcelable("wfeed_key", newFeed);

                        // mark the opened feed as coming from tribe create
                        data.putString("source", "create");

                        // mark the feed promote tooltip as not yet shown
                        WPrefs.setHasShownFeedPromoteTooltip(false);

                        EventBus.publish("add_qr_feed_fragment", null, data);
                    }

                    Analytics.trackEvent(
                            "Tribe Created",
                            new BasicNameValuePair("feed_id", newFeed.getFeedId()),
                            new BasicNameValuePair("feed_name", newFeed.getFeedName()),
                            new BasicNameValuePair("feed_description", newFeed.getDescription()),
                            new BasicNameValuePair("source", createSource));

                } else {
                    handleErrorResponse(data);
                }

                break;

            case 87: // update feed
                if (success == true) {
                    // Assumes a successful update always carries the feed under "wfeed_key"; the
                    // server copy replaces the local one in listeners and in WCore.
                    WFeed feed = data.getParcelable("wfeed_key");
                    // preserve the existing sort value
                    feed.setSort(this.feed.getSort());
                    Bundle eventData = new Bundle();
                    eventData.putParcelable("wfeed_key", feed);
                    // The event name is tied to this feed's event identifier, so only views of
                    // this feed receive the update.
                    EventBus.publish("feed_updated" + this.feed.getEventIdentifier(), null, eventData);
                    WCore.addFeed(feed, true);

                    mPreviousFeedDescription = feed.getDescription();
                    mPreviousFeedName = feed.getFeedName();

                    // Leaves the screen the same way the back button does; the previous values
                    // were updated just above.
                    onBackPressed();

                } else {
                    handleErrorResponse(data);
                }

                break;

            case 11: // image suggest
                // Results arriving after detach are dropped without touching the suggestion state.
                if (isAdded()) {
                    if (success) {
                        processImageSearchResult(true, data);
                    } else {
                        mSuggestRequestSubmitted = false;
                        Toast.makeText(getContext(), R.string.image_failed_tap_top_select_image, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        // Runs for every request code, including error paths, so the progress spinner never stays
        // up after a response.
        mProgressBar.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = savedInstanceState;
        if (b == null)
            b = getArguments();

        if (b != null) {
            feed = b.getParcelable(KEY_WFEED);
            // A missing ordinal reads as 0, which selects the enum's first constant.
            mFeedImageSource = TribeAddImageFragment.ImageSource.values()[b.getInt(KEY_FEED_SOURCE_ORDINAL)];
        }
        if (feed == null) {
            // With no feed given, an empty placeholder with a blank id is made, which puts the
            // screen into create mode below.
            feed = new WFeed(W.WType.WPoi, null, null, "");
        }

        if (TextUtils.isEmpty(feed.getFeedId())) {
            creating = true;
        } else {
            creating = false;
            // A non-empty feed id can only come from a bundle, so b is non-null in this branch.
            editSource = b.getString(KEY_EDIT_SOURCE);
            mPreviousFeedName = feed.getFeedName();
            mPreviousFeedDescription = feed.getDescription();
        }

        final Bundle arguments = getArguments();
        if (arguments != null) {
            createSource = arguments.getString(KEY_CREATE_SOURCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (creating) {
            // The start of a creation is logged each time the view is built in create mode.
            Analytics.trackEvent(
                    "Tribe Create Started",
                    new BasicNameValuePair("source", createSource));
        }

        View view = inflater.inflate(R.layout.fragment_feed_create, container, false);

        backButton = (ImageButton) view.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button goes through the event bus rather than calling onBackPressed
                // directly, so it is handled the same way as a system back press.
                EventBus.publish("on_back_pressed");
            }
        });

        titleView = (TextView) view.findViewById(R.id.title);
        createButton = (Button)view.findViewById(R.id.button_create);
        if (creating) {
            titleView.setText(getResources().getString(R.string.create_tribe));
            createButton.setText(getResources().getString(R.string.create_button_next));
        } else {
            titleView.setText(getResources().getString(R.string.edit_tribe));
            createButton.setText(getResources().getString(R.string.save));
        }

        // In create mode, the first tap starts a suggestion search using the feed name as the
        // query. A later tap, after results have arrived and no load is running, starts loading
        // the first suggestion. In edit mode, a tap saves directly.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (creating) {
                    if (!mSuggestRequestSubmitted) {
                        mSuggestRequestSubmitted = true;
                        createButton.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.VISIBLE);

                        WRemote.remote().image_suggest(feed.getFeedName(), "", true,
                                FeedCreateAndEditFragment.this);
                    } else if (!mSuggestImageUrls.isEmpty() && !mCurrentHeaderImageLoading) {
                        // if the current header image isn't loading clicking button after search has returned should
                        // load the first image
                        createButton.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mCurrentHeaderImageLoading = true;
                        Target target = buildImageTarget(mHeaderView.headerImage, mSuggestImageUrls.get(0));
                        mHeaderView.setTag(target);
                        Whisper.picasso.load(mSuggestImageUrls.get(0)).transform(new TribeHeaderCenterCropTransformation(feed.getMapCropRect(), mHeaderView.headerImage.getWidth())).into(target);
                    }
                } else {
                    editFeed();
                }
            }
        });

        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        mHeaderView = (WFeedHeaderView) view.findViewById(R.id.feed_header_view);
        mHeaderView.setWFeed(feed);
        mHeaderView.setEditMode(true);
        // Header buttons stay disabled while editing; the image-select button is enabled
        // separately by the title-length rules.
        mHeaderView.setButtonsEnabled(false);
        mHeaderView.setFeedEditListener(this);

        if (creating) {
            mHeaderView.setCreatingNewFeed(true);
            mHeaderView.setImageSelectButtonEnabled(false);
            mHeaderView.focusTitle();
        }
        else {
            mHeaderView.setCreatingNewFeed(false);
            if (EDIT_SOURCE_DESCRIPTION.equals(editSource))
                mHeaderView.focusDescription();
            else
                mHeaderView.focusTitle();
        }

        // A feed that already has a name of at least three characters starts with the button and
        // image selection enabled, since onTitleChanged runs only on later edits.
        if (feed.getFeedName() != null && feed.getFeedName().length() >= 3) {
            createButton.setEnabled(true);
            createButton.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
            mHeaderView.setImageSelectButtonEnabled(true);
        }
        mNameAlreadyExistTooltip = (WGroupAlreadyExistsTooltip) view.findViewById(R.id.group_already_exist_tooltip);

        addPlaceholderGrid(view);
        return view;
    }

    /**
     * Description edits never change button state in create mode; in edit mode, any change allows
     * saving.
     */
    @Override
    public void onDescriptionChanged(String description) {
        feed.setDescription(description);

        if (!creating)
            createButton.setEnabled(true);
    }

    @Override
    public void onImageSelectButtonPressed() {
        // The picker needs a feed name as its search term, so nothing opens until a name exists.
        if(TextUtils.isEmpty(feed.getFeedName()))
            return;

        mHeaderView.clearFocus();
        // Header callbacks are detached while the picker is open; onBackPressed reattaches them
        // when it closes.
        mHeaderView.setFeedEditListener(null);

        // An attached but hidden picker is shown again, keeping its state; otherwise a new one is
        // made and given the current suggestions.
        if (mAddImageFragment != null && mAddImageFragment.isAdded() && (mAddImageFragment.isHidden()))
            getChildFragmentManager().beginTransaction().show(mAddImageFragment).commit();
        else {
            Bundle args = new Bundle();
            args.putString("feed_name", feed.getFeedName());
            if (mSuggestImageUrls.isEmpty() == false) {
                args.putStringArrayList(KEY_SUGGEST_IMAGE_URLS, mSuggestImageUrls);
                if (mSuggestScrollId != null && !mSuggestScrollId.isEmpty())
                    args.putString(KEY_SUGGEST_IMAGE_SCROLL_ID, mSuggestScrollId);
            }
            mAddImageFragment = TribeAddImageFragment.newInstance(args);

            getChildFragmentManager().beginTransaction().add(R.id.root, mAddImageFragment).commit();
        }
    }

    @Override
    public void onImageSelected(String imageUrl, TribeAddImageFragment.ImageSource source, Rect cropRect, String imageSearchTerm) {
        if (!TextUtils.isEmpty(imageUrl)) {
            mFeedImageSource = source;
            feed.setHomeImageUrl(imageUrl);
            // A null crop keeps the existing crop rectangle.
            if (cropRect != null) feed.setMapCropRect(cropRect);

            mHeaderView.setWFeed(feed);
            mHeaderView.setEditMode(true);
            mHeaderView.setButtonsEnabled(false);
            mHeaderView.setEditFocus(mHeaderView.descriptionEdit, true);

            Analytics.trackEvent(
                    "Tribe Image Changed",
                    new BasicNameValuePair("image_source", source.toString()),
                    new BasicNameValuePair("image_search_term", imageSearchTerm)
            );
        }

        // The picker is still visible here, so this call only hides it and restores the header
        // listener.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.subscribe("tribe_image_loaded", this);
        // While this screen is resumed, the window does not resize for the keyboard; onStop
        // switches to resize mode with the keyboard hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The image source is stored by ordinal, which onCreate turns back into a constant with
        // values().
        outState.putInt(KEY_FEED_SOURCE_ORDINAL, mFeedImageSource.ordinal());
        outState.putParcelable(KEY_WFEED, feed);
    }

    /*
    - unsubscribe to any EventBus listeners
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribeFromAll(this);
        // Unsubscribing here pairs with the subscription in onResume, so events are handled only
        // while the fragment is started.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onTitleChanged(String title) {
        // Every keystroke updates the feed's display name, which onBackPressed restores when an
        // edit is cancelled.
        feed.setDisplayName(title);

        if (creating) {
            // In create mode, names from 3 to 50 characters enable creation and image selection.
            // For example, "ab" disables both, while "abc" enables them.
            if (title.length() < 3 || title.length() > 50) {
                createButton.setEnabled(false);
                createButton.setTextColor(ContextCompat.getColor(getContext(), R.color.WLightGrey_v5));
                mHeaderView.setImageSelectButtonEnabled(false);
            } else {
                createButton.setEnabled(true);
                createButton.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
                mHeaderView.setImageSelectButtonEnabled(true);
            }
        } else {
            createButton.setEnabled(true);
        }
    }

    @Override
    public boolean shouldHandleBackPressed() {
        // Always returning true lets this fragment handle every back press through onBackPressed.
        return true;
    }
}
