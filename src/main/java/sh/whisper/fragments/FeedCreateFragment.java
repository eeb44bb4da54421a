/*
 * Drives a screen for creating a new group feed or editing an existing one's title, description
 * and header image. onCreate decides the mode: a feed with no key means creating. In create mode,
 * the first button tap asks the server for suggested images. The search result loads the first
 * suggestion into the header through a Picasso Target, which then rewires the button to send the
 * create request; in edit mode the button sends the update directly. Server replies return through
 * onComplete, which saves and announces the feed on success or passes the result bundle to
 * handleUpdateError, and dispatchBackPressed unwinds the image picker, the name-taken tooltip and
 * then the screen itself.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.AspectImageView;
import sh.whisper.ui.TribeHeaderCropTransformation;
import sh.whisper.ui.WFeedHeaderView;
import sh.whisper.ui.WGridRowViewGroup;
import sh.whisper.ui.WGroupAlreadyExistsTooltip;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * Acts as the image picker's callback, the header view's edit listener and the remote client's
 * listener, so picker choices, title and description edits and server replies all come back into
 * this fragment.
 */
public class FeedCreateFragment extends BaseFragment
        implements TribeAddImageFragment.ImageSelectListener, WFeedHeaderView.FeedEditListener, WRequestListener {
    public final static String tag = "FeedCreateFragment";

    /**
     * Bundle keys shared by arguments and saved state; onCreate reads feedKey and feedSourceOrdKey
     * from either, and onSaveInstanceState writes them back.
     */
    public static final String feedSourceOrdKey = "feed_source_ord";
    public static final String feedKey = "feed";
    public static final String editSourceKey = "edit_source";
    public static final String createSourceKey = "create_source";
    public static final String descriptionKey = "description";
    public static final String menuKey = "menu";

    /**
     * Keys used to hand the already fetched suggestions and their scroll id to the image picker,
     * so it can continue from the same search.
     */
    public static final String imageSuggestUrlsKey = "image_suggest_urls";
    public static final String imageSuggestScrollIdKey = "image_suggest_scroll_id";

    /**
     * Never null after onCreate, which builds an empty feed when none is supplied; title,
     * description, image URL and bounds are edited on this object in place.
     */
    private WFeed feed;
    /**
     * Values captured when editing starts and refreshed after a successful save;
     * dispatchBackPressed writes them back into feed so abandoned edits are discarded.
     */
    private String originalDescription;
    private String originalName;
    /**
     * Sent with the create request; restored across recreation by its ordinal, so reordering the
     * enum values would change what a saved state restores to.
     */
    private TribeAddImageFragment.ImageSource imageSource = TribeAddImageFragment.ImageSource.SUGGEST;
    private boolean isCreating;
    private String createSource;
    private String editSource;
    private TribeAddImageFragment imageFragment;

    /**
     * Filled from the image search result; index 0 is the image shown in the header and loaded on
     * retry.
     */
    private ArrayList<String> suggestedUrls = new ArrayList<>();
    private String suggestScrollId = "";

    /**
     * Set on the first create tap once the suggestion request is sent, so later taps retry the
     * image load instead of searching again; cleared when the search fails.
     */
    private boolean imageUploading = false;

    /**
     * Guards against starting a second header image load while one is in flight; only a failed
     * load clears it.
     */
    private boolean imageLoading = false;

    public FeedCreateFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments may carry feedKey (present means edit), editSourceKey and createSourceKey.
     */
    public static FeedCreateFragment newInstance(Bundle args) {
        FeedCreateFragment fragment = new FeedCreateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the UI thread because the reply may arrive on another thread and the code below
     * touches views; a null activity means the fragment is detached, and the result is then
     * dropped.
     */
    private void handleImageSearchResult(boolean success, final Bundle bundle) {
        Activity activity = getActivity();
        if ((activity != null) && success) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result bundle holds a list of string arrays under "l", with the URL at
                    // index 1 of each entry, and the scroll id under "ll".
                    ArrayList<String[]> l = (ArrayList<String[]>)bundle.getSerializable("l");

                    suggestScrollId = bundle.getString("ll");

                    Logger2.debug("FeedCreateFragment", "processRemoteImageSearchResult - count = " + l.size());

                    // Appends rather than replaces, so a repeated search adds to the earlier
                    // suggestions and index 0 stays the first image ever received.
                    for (String[] strings : l) {
                        suggestedUrls.add(strings[1]);
                    }

                    if (!suggestedUrls.isEmpty()) {
                        imageLoading = true;
                        Target b = createImageTarget(feedHeaderView.headerImage, suggestedUrls.get(0));
                        // Picasso holds Targets only weakly, so the Target is stored as the view's
                        // tag to keep it from being garbage collected before the bitmap arrives.
                        feedHeaderView.setTag(b);
                        // The crop transformation gets the feed's bounds and the header's current
                        // width, so the loaded bitmap fits the header.
                        Whisper.picasso.load(suggestedUrls.get(0)).transform(new TribeHeaderCropTransformation(feed.getBounds(), feedHeaderView.headerImage.getWidth())).into(b);
                    }
                }
            });
        }
    }

    /**
     * Writes the bitmap shown in the header to two local JPEG files, the full image and a square
     * crop, and points the feed's home and list image URLs at those files. It does nothing unless
     * the header holds a BitmapDrawable.
     */
    private void saveFeedImages(WFeed feed) {
        if(feedHeaderView.headerImage.getDrawable()!=null) {
            if (feedHeaderView.headerImage.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) feedHeaderView.headerImage.getDrawable()).getBitmap();
                if (bitmap != null) {
                    // crop the bitmap for store and list views
                    Bitmap storeBmp = bitmap.copy(bitmap.getConfig(), true);
                    Bitmap listBmp = bitmap.copy(bitmap.getConfig(), true);

                    if (storeBmp != null) {
                        try {
                            // The false and true flags select the full image file and the list
                            // image file respectively.
                            File file = WUtil.getFeedImageFile(feed, false);
                            WUtil.saveBitmapJpeg(bitmap, file);
                            feed.setHomeImageUrl(Uri.fromFile(file).toString());
                            storeBmp.recycle();
                        } catch (IOException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    if (listBmp != null) {
                        try {
                            // Crop offsets and size are fixed for a 1080 px wide image and scaled
                            // by width; a 1080 px bitmap gives scale 1.0 and a 270x270 crop at
                            // (405, 59), and a 2160 px bitmap gives scale 2.0 and a 540x540 crop
                            // at (810, 118).
                            double scale = listBmp.getWidth() / 1080.0; // scale relative to a 1080 px wide image
                            int bmpWidth = (int) (270 * scale);
                            int bmpHeight = (int) (270 * scale);

                            // The Rect is only a holder: createBitmap takes x, y, width and
                            // height, so right and bottom carry the crop width and height, not
                            // edge coordinates.
                            Rect bounds = new Rect((int) (405 * scale), (int) (59 * scale), bmpWidth, bmpHeight);
                            Bitmap tmpBmp = Bitmap.createBitmap(listBmp, bounds.left, bounds.top, bounds.right, bounds.bottom);
                            // createBitmap may return the source itself when the crop covers it
                            // whole; recycling it in that case would destroy the bitmap about to
                            // be saved.
                            if (listBmp != tmpBmp) {
                                listBmp.recycle();
                            }
                            listBmp = tmpBmp;

                            File file = WUtil.getFeedImageFile(feed, true);
                            WUtil.saveBitmapJpeg(listBmp, file);
                            feed.setListImageUrl(Uri.fromFile(file).toString());
                            listBmp.recycle();
                        } catch (IOException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                }
            }
        }
    }

    private void addPlaceholderGrid(View view) {
        LinearLayout llMain = (LinearLayout)view.findViewById(R.id.main_linear_layout);
        int dimension = 2;
        int screenSize = Whisper.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize==Configuration.SCREENLAYOUT_SIZE_LARGE) {
            dimension = 3;
        }
        // The same 3 dp padding spaces rows and cells; rows get no bottom padding because each
        // cell already pads its own bottom.
        int padding = WUtil.dipToPixels(3.0F);

        for (int i = 0; i < dimension; i++) {
            WGridRowViewGroup row = new WGridRowViewGroup(getContext());
            row.setPadding(padding, padding, padding, 0);
            for (int j = 0; j < dimension; j++) {
                FrameLayout cell = new FrameLayout(getContext());
                cell.setPadding(padding, padding, padding, padding);
                ImageView placeholder = new AspectImageView(getContext());
                placeholder.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.WLightGrey_v5));
                View mask = new View(getContext());
                mask.setBackgroundResource(R.drawable.whisper_feed_mask);
                cell.addView(placeholder);
                cell.addView(mask);
                row.addView(cell);
            }
            llMain.addView(row);
        }
    }

    /**
     * Sends only title and description for the existing feed key; the reply comes back to
     * onComplete.
     */
    private void editFeed() {
        WhisperRemoteClient.getInstance().updateFeed("tribe", feed.getFeedKey(), feed.getTitle(), feed.getDescription(), this);
    }

    /**
     * Sends the create request with the header image URL, its source, the text fields and the crop
     * bounds; the reply comes back to onComplete.
     */
    private void sendFeedUpdate() {
        WhisperRemoteClient.getInstance().createFeed("tribe", feed.getHomeImageUrl(), imageSource.toString(),
                feed.getTitle(), feed.getDescription(), feed.getBounds(), FeedCreateFragment.this);
    }

    /**
     * Builds the Picasso callback for a suggested header image. A loaded bitmap shows the image
     * and switches the button from its first step to the final create or save step; a failed load
     * restores the button so the user can tap to try again.
     */
    private Target createImageTarget(ImageView iv, String successUrl) {
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Picasso may deliver after the fragment is detached; views and resources are only
                // touched while it is added.
                if (isAdded()) {
                    createButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    iv.setImageBitmap(bitmap);
                    feed.setHomeImageUrl(suggestedUrls.get(0));
                    feedHeaderView.focusTitle();
                    createButton.setText(getResources().getString(R.string.create_button));
                    // Replaces the search-or-retry listener set in onCreateView, so from here a
                    // tap submits the feed instead of searching.
                    createButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The header view decides whether the title is acceptable; nothing is
                            // sent when it is not, and the button stays visible for another try.
                            if(feedHeaderView.isTitleValid(feed.getTitle())) {
                                createButton.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                feedHeaderView.setEditMode(false);
                                if (isCreating) {
                                    sendFeedUpdate();
                                } else {
                                    editFeed();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                if (isAdded()) {
                    createButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // Clearing the flag lets the next button tap start another load of the first
                    // suggestion.
                    imageLoading = false;
                    Toast.makeText(getContext(), R.string.image_failed_tap_top_select_image, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    private Button createButton;
    private ProgressBar progressBar;
    private WFeedHeaderView feedHeaderView;
    private ImageButton backButton;
    private TextView titleView;
    private WGroupAlreadyExistsTooltip groupExistsTooltip;

    /**
     * Handle an error from a feed create or edit.
     *
     * @param b   Bundle returned from create or update feed.
     */
    private void handleUpdateError(Bundle b) {
        if (isAdded()) {
            // A null bundle or one without a status code falls to the default branch through -1.
            int responseCode = (b != null) ? b.getInt("status_code", -1) : -1;

            switch (responseCode) {
                // A 403 or 503 reply may carry a server message as the first entry of an "errors"
                // JSON array; when it does, that message is shown in a dialog.
                case 403:
                case 503:
                    String data = b.getString("data");
                    String result = null;
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        JSONArray array = jsonData.optJSONArray("errors");
                        if ( (array != null) && (array.length() > 0) ) {
                            // The cast expects the array entry to be a string; a non-string entry
                            // would throw ClassCastException, which the JSONException handler does
                            // not catch.
                            result = (String)array.get(0);
                        }
                    } catch (JSONException ignored) {
                        FirebaseCrashlytics.getInstance().recordException(ignored);
                    }

                    if (!TextUtils.isEmpty(result)) {
                        Dialog messageDialog = DialogUtils.createDialog(getContext(), null, result,
                                getString(R.string.fail_message_ok));
                        // Editing is re-enabled only after the dialog is dismissed, so the header
                        // stays locked while the message is on screen.
                        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                feedHeaderView.setEditMode(true);
                            }
                        });

                        messageDialog.show();
                        // This break is inside the if; when no message was found, control falls
                        // through into the default branch and shows the generic toast.
                        break;
                    }

                default:
                    feedHeaderView.setEditMode(true);
                    Toast.makeText(getContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
                    break;

                // A 409 reply is treated as a name clash; when the body includes the existing feed
                // under "feed", the tooltip offers to rename or to join that feed.
                case 409:
                    JSONObject jsonResults = null;
                    try {
                        data = b.getString("data");
                        jsonResults = (new JSONObject(data)).optJSONObject("feed");
                    } catch (JSONException ignored) {
                        FirebaseCrashlytics.getInstance().recordException(ignored);
                    }

                    if (jsonResults != null) {
                        final WFeed feed = new WFeed(W.WType.WPoi, jsonResults);
                        // Changing the name just refocuses the title. Subscribing hides the
                        // keyboard and opens the existing feed marked as loading and subscribed,
                        // through the same events a successful create uses.
                        groupExistsTooltip.setListener(new WGroupAlreadyExistsTooltip.DialogListener() {
                            @Override
                            public void onChangeNameSelected() {
                                feedHeaderView.focusTitle();
                            }

                            @Override
                            public void onSubscribed() {
                                View view = getView();
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }

                                EventBus.publishEvent("default_sliding_tabs_setup");
                                feed.setLoading(true);
                                feed.setSubscribed(true);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("wfeed_key", feed);
                                EventBus.dispatchEvent("add_qr_feed_fragment", null, bundle);
                            }
                        });
                        groupExistsTooltip.setupTooltip(feed);
                        View view = getView();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        groupExistsTooltip.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
                    }

                    // Runs in both 409 branches, so the header becomes editable again whether or
                    // not the tooltip could be shown.
                    feedHeaderView.setEditMode(true);
                    WhisperAnalytics.trackEvent2("Tribe Name Not Unique", new Pair<>("status", isCreating ? "new" : "edit"));
                    break;
            }
        }
    }

    @Override
    public void dispatchBackPressed() {
        if ( (imageFragment != null) && imageFragment.isAdded() && !imageFragment.isHidden() ) {
            // Restores the header listener removed in onImageSelectButtonPressed, so title and
            // description edits reach this fragment again.
            feedHeaderView.setFeedEditListener(this);
            getChildFragmentManager().beginTransaction().hide(imageFragment).commit();
        } else if (groupExistsTooltip.getVisibility() == View.VISIBLE) {
            groupExistsTooltip.setVisibility(View.GONE);
        } else {
            // In edit mode, unsaved changes are discarded by writing back the values captured in
            // onCreate or after the last save; a successful save has already refreshed them, so
            // saved changes stay.
            if (!isCreating) {
                feed.setDisplayName(originalName);
                feed.setDescription(originalDescription);
            }

            // input method
            View view = getView();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (isAdded()) {
                super.dispatchBackPressed();
            }

            // Still runs after a successful create, because onComplete does not call back; only
            // edits end the screen through here.
            if ( isCreating && (feed != null) ) {
                WhisperAnalytics.trackEvent2("Tribe Create Aborted", new Pair<>("feed_name", feed.getTitle()), new Pair<>("feed_description", feed.getDescription()));
            }
        }
    }

    @Override
    public void event(String eventId, String data, Bundle extras) {
        if ("tribe_image_loaded".equals(eventId)) {
            createButton.setEnabled(true);
            createButton.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
            createButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            createButton.setText(getResources().getString(R.string.create_button));
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(feedHeaderView.isTitleValid(feed.getTitle())){
                        createButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        feedHeaderView.setEditMode(false);
                        if (isCreating) {
                            sendFeedUpdate();
                        } else {
                            editFeed();
                        }
                    }
                }
            });
        }
        super.event(eventId, data, extras);
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    public void onComplete(int requestId, boolean success, Bundle b) {
        switch (requestId) {
            case 87:
                if (success) {
                    // On success the reply holds the saved feed under "wfeed_key"; it keeps the
                    // sort value of the feed being edited, because that value is not taken from
                    // the reply.
                    WFeed feed = b.getParcelable("wfeed_key");
                    feed.setSort(this.feed.getSort());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("wfeed_key", feed);
                    // The event name includes the edited feed's cache key, so only listeners for
                    // that feed receive it.
                    EventBus.dispatchEvent("feed_updated" + this.feed.getCacheKey(), null, bundle);

                    // save updated feed to database
                    WhisperDataAccess.saveFeed(feed, true);
                    originalDescription = feed.getDescription();
                    originalName = feed.getTitle();
                    // Closes the screen through the normal back path; originals were just
                    // refreshed, so nothing is rolled back.
                    dispatchBackPressed();
                } else {
                    handleUpdateError(b);
                }
                break;

            case 86:
                // A success without the feed in the bundle is handled as an error.
                if ( success && (b != null) && b.containsKey("wfeed_key")) {
                    // feed was successfully created, save WFeed to database and let MainActivity
                    // know about this feed
                    final WFeed newFeed = b.getParcelable("wfeed_key");
                    newFeed.setFounder(true);
                    newFeed.setSubscribed(true);
                    // Runs before the database save so the saved feed carries the local image file
                    // URIs set here.
                    saveFeedImages(newFeed);
                    newFeed.setSort(Long.MAX_VALUE);
                    WhisperDataAccess.saveFeed(newFeed, false);
                    View view = getView();

                    // The keyboard and navigation need a live view; the database save above and
                    // the analytics event below happen even when the fragment has gone.
                    if (isAdded() && view != null) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        EventBus.publishEvent("default_sliding_tabs_setup");
                        newFeed.setLoading(true);
                        // Reuses the reply bundle, adding the updated feed and a "create" source,
                        // to open the new feed.
                        b.putParcelable("wfeed_key", newFeed);
                        b.putString("source", "create");
                        WhisperPreferences.setHasShownFeedPromoteTooltip(false);
                        EventBus.dispatchEvent("add_qr_feed_fragment", null, b);
                    }
                    WhisperAnalytics.trackEvent2("Tribe Created",
                            new Pair<>("feed_id", newFeed.getFeedKey()), new Pair<>("feed_name", newFeed.getTitle()),
                            new Pair<>("feed_description", newFeed.getDescription()), new Pair<>("source", createSource));
                } else {
                    handleUpdateError(b);
                }
                break;

            case 11:
                if (isAdded()) {
                    // A failed search resets imageUploading, so the next tap requests suggestions
                    // again.
                    if (success) {
                        handleImageSearchResult(true, b);
                    } else {
                        imageUploading = false;
                        Toast.makeText(getContext(), R.string.image_failed_tap_top_select_image, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

        progressBar.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null){
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            feed = savedInstanceState.getParcelable(feedKey);
            // A bundle without the ordinal key yields 0 and so the first ImageSource value.
            imageSource = TribeAddImageFragment.ImageSource.values()[savedInstanceState.getInt(feedSourceOrdKey)];
        }

        // A missing feed starts as a blank one with no key, which makes the screen enter create
        // mode.
        if (feed == null) {
            feed = new WFeed(W.WType.WPoi, null, null, "");
        }

        if (TextUtils.isEmpty(feed.getFeedKey())) {
            isCreating = true;
        } else {
            isCreating = false;
            // Reached only when feed came from the bundle, so savedInstanceState is not null here.
            editSource = savedInstanceState.getString(editSourceKey);
            originalName = feed.getTitle();
            originalDescription = feed.getDescription();
        }
        Bundle bundle = getArguments();
        if(bundle != null){
            // Always read from arguments, as it is not put into saved state.
            createSource = bundle.getString(createSourceKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isCreating) {
            WhisperAnalytics.trackEvent2("Tribe Create Started", new Pair<>("source", createSource));
        }

        View view = inflater.inflate(R.layout.fragment_feed_create, container, false);

        backButton = (ImageButton)view.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the event bus rather than calling dispatchBackPressed directly, so
                // the back button and the device back key take the same path.
                EventBus.publishEvent("on_back_pressed");
            }
        });

        titleView = (TextView)view.findViewById(R.id.title);
        createButton = (Button) view.findViewById(R.id.button_create);

        if (isCreating) {
            titleView.setText(getResources().getString(R.string.create_tribe));
            createButton.setText(getResources().getString(R.string.create_button_next));
        } else {
            titleView.setText(getResources().getString(R.string.edit_tribe));
            createButton.setText(getResources().getString(R.string.save));
        }

        // First step of the button. In create mode the first tap requests suggested images; later
        // taps, once suggestions exist and no load is running, reload the first one. In edit mode
        // it saves at once.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCreating) {
                    if(!imageUploading) {
                        imageUploading = true;
                        createButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // make the initial request to get suggested images
                        WhisperRemoteClient.getInstance().suggestImages(feed.getTitle(), "", true, FeedCreateFragment.this);
                    } else {
                        if(!suggestedUrls.isEmpty() && !imageLoading) {
                            createButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);

                            imageLoading = true;
                            Target b = createImageTarget(feedHeaderView.headerImage, suggestedUrls.get(0));
                            feedHeaderView.setTag(b);
                            Whisper.picasso.load(suggestedUrls.get(0)).transform(new TribeHeaderCropTransformation(feed.getBounds(), feedHeaderView.headerImage.getWidth())).into(b);
                        }
                    }
                } else {
                    editFeed();
                }
            }
        });

        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        feedHeaderView = (WFeedHeaderView)view.findViewById(R.id.feed_header_view);
        feedHeaderView.setWFeed(feed);
        feedHeaderView.setEditMode(true);
        // Header buttons stay off while the feed is being edited on this screen.
        feedHeaderView.setButtonsEnabled(false);
        feedHeaderView.setFeedEditListener(this);

        if (isCreating) {
            feedHeaderView.setCreatingNewFeed(true);
            feedHeaderView.setImageSelectButtonEnabled(false);
            feedHeaderView.focusTitle();
        } else {
            feedHeaderView.setCreatingNewFeed(false);
            if("description".equals(editSource)) {
                feedHeaderView.focusDescription();
            } else {
                feedHeaderView.focusTitle();
            }
        }

        // Covers a feed that arrives with a title, as in edit mode, where onTitleChanged would not
        // have run yet; only the lower bound of 3 is checked here.
        if (feed.getTitle() != null && feed.getTitle().length() >= 3) {
            createButton.setEnabled(true);
            createButton.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
            feedHeaderView.setImageSelectButtonEnabled(true);
        }

        groupExistsTooltip = (WGroupAlreadyExistsTooltip)view.findViewById(R.id.group_already_exist_tooltip);

        addPlaceholderGrid(view);

        return view;
    }

    @Override
    public void onDescriptionChanged(String desc) {
        feed.setDescription(desc);
        if (!isCreating) createButton.setEnabled(true);
    }

    @Override
    public void onImageSelectButtonPressed() {
        // don't allow user to try and select an image if no title already exists
        if (!TextUtils.isEmpty(feed.getTitle())) {
            feedHeaderView.clearFocus();
            // Detaches the header listener while the picker is up; dispatchBackPressed puts it
            // back when the picker is hidden.
            feedHeaderView.setFeedEditListener(null);

            if (imageFragment != null && imageFragment.isAdded() && imageFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().show(imageFragment).commit();
            } else {
                Bundle b = new Bundle();
                b.putString("feed_name", feed.getTitle());
                if(!suggestedUrls.isEmpty()) {
                    // Hands over the suggestions already fetched, with the scroll id only when it
                    // is non-empty, so the picker can page onward from them.
                    b.putStringArrayList(imageSuggestUrlsKey, suggestedUrls);
                    if (suggestScrollId != null && !suggestScrollId.isEmpty())
                        b.putString(imageSuggestScrollIdKey, suggestScrollId);
                }

                imageFragment = TribeAddImageFragment.newInstance(b);
                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.root, imageFragment)
                        .commit();
            }
        }
    }

    @Override
    public void onImageSelected(String url, TribeAddImageFragment.ImageSource source, Rect bounds, String searchTerm) {
        if (!TextUtils.isEmpty(url)) {
            imageSource = source;
            feed.setHomeImageUrl(url);
            if (bounds != null) {
                feed.setBounds(bounds);
            }
            // Rebinding the header shows the new image and bounds, after which edit mode and title
            // focus are restored.
            feedHeaderView.setWFeed(feed);
            feedHeaderView.setEditMode(true);
            feedHeaderView.setButtonsEnabled(false);
            feedHeaderView.focusTitle();

            WhisperAnalytics.trackEvent2("Tribe Image Changed", new Pair<>("image_source", source.toString()), new Pair<>("image_search_term", searchTerm));
        }

        // Hides the picker, because it is visible at this point, and restores the header listener.
        dispatchBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.subscribe("tribe_image_loaded", this);
        // Keeps the layout from resizing under the keyboard while this screen is shown; onStop
        // puts back resizing with the keyboard hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum is stored by ordinal and read back in onCreate.
        outState.putInt(feedSourceOrdKey, imageSource.ordinal());
        outState.putParcelable(feedKey, feed);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops the "tribe_image_loaded" subscription made in onResume, so events after the screen
        // stops are not handled.
        EventBus.unsubscribeFromAll(this);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onTitleChanged(String title) {
        feed.setDisplayName(title);
        if (isCreating) {
            if (title.length() >= 3 && title.length() <= 50) {
                createButton.setEnabled(true);
                createButton.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
                feedHeaderView.setImageSelectButtonEnabled(true);
            } else {
                createButton.setEnabled(false);
                createButton.setTextColor(ContextCompat.getColor(getContext(), R.color.WLightGrey_v5));
                feedHeaderView.setImageSelectButtonEnabled(false);
            }
        } else {
            createButton.setEnabled(true);
        }
    }
}
