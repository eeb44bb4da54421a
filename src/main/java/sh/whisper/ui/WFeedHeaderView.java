/*
 * Builds the header at the top of a feed page: the feed image, title, description, join button and
 * a three-way tab bar (whispers, subscribers, promote) whose clicks go to a FeedHeaderListener.
 * setWFeed must run before the join, edit-mode and description methods, because they read the
 * stored feed. A join request subscribes this view to a per-feed EventBus event, the event
 * callback updates the button, and detaching drops the subscription. In create or edit mode, two
 * text watchers cap title and description length and report edits to a FeedEditListener, and image
 * selection is gated on a valid title.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Target;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.WUtil;

public class WFeedHeaderView extends FrameLayout implements Subscriber {

    public static final String TAG = "WFeedHeaderView";
    private static final String SAVED_STATE_KEY = "saved_state";
    private static final String PROMOTE_TAB_SELECTED_KEY = "promote_tab_selected";
    private static final String SUBSCRIBERS_TAB_SELECTED_KEY = "subscribers_tab_selected";

    /**
     * Header image height as a fraction of the screen width in pixels.
     */
    private static final float IMAGE_WIDTH_RATIO = 0.35925925f;

    /** Minimum length for tribe title */
    public static final int MIN_TITLE_LENGTH = 3;

    /** Max length for title name input */
    public static final int MAX_TITLE_LENGTH = 50;

    /** Max length for tribe description */
    private static final int MAX_DESCRIPTION_LENGTH = 200;

    /**
     * Computed once when the class loads, from the app context's screen width, and fixed
     * afterwards. For a 1080-pixel-wide screen, 1080 × 0.35925925 rounds to 388 pixels.
     */
    protected static final int IMAGE_HEIGHT = Math.round(
            Whisper.getAppContext().getResources().getDisplayMetrics().widthPixels * IMAGE_WIDTH_RATIO);

    /**
     * Assigned by setWFeed, which ignores null. requestJoin, event, setEditMode and
     * updateDescription dereference it, so setWFeed must have run before them.
     */
    protected WFeed feed;
    protected LinearLayout imageAndTextContainer;
    private View headerContainer;
    protected View bottomContainer;
    private View rightButtonContainer;

    public ImageView headerImage;

    protected View imageOverlay;
    private WEditText titleEdit;
    private View buttonsContainer;
    private ImageView whispersButton;
    private LinearLayout usersButton;
    private WTextView userCountText;
    private LinearLayout promoteButton;
    private WTextView promoteText;
    private WJoinButton joinButton;
    private ProgressBar progressBar;
    private ImageButton imageSelectButton;

    public WEditText descriptionEdit;

    /**
     * Together with editMode, this gates both text watchers. When both flags are false, text
     * changes, including setText from setWFeed, are neither truncated nor reported.
     */
    private boolean creatingNewFeed;
    private boolean editMode;
    private FeedHeaderListener headerListener;
    private FeedEditListener editListener;

    /**
     * Becomes non-null the first time the bounce starts, and that keeps the bounce from starting
     * again.
     */
    private Animation bounceAnimation;

    public WFeedHeaderView(Context context) {
        super(context);
        initViews();
    }

    public WFeedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WFeedHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WFeedHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Caps the title at MAX_TITLE_LENGTH while creating or editing. Setting the truncated text
     * fires this watcher again, and that second pass, now within the limit, reports the title to
     * the edit listener. Pasting 60 characters leaves 50, shows a toast, then reports the
     * 50-character title.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!creatingNewFeed && !editMode) {
                return;
            }
            String title = s.toString();
            if (title.length() > MAX_TITLE_LENGTH) {
                title = title.substring(0, MAX_TITLE_LENGTH);
                titleEdit.setText(title);
                // Puts the cursor at the end of the truncated text.
                titleEdit.setSelection(MAX_TITLE_LENGTH);
                Toast.makeText(getContext(), R.string.name_too_long, Toast.LENGTH_SHORT).show();
            } else {
                if (editListener != null) {
                    editListener.onTitleChanged(title);
                }
            }
        }
    };

    /**
     * Follows the same pattern as the title watcher, with a limit of MAX_DESCRIPTION_LENGTH. A
     * 250-character description is cut to 200, a toast is shown, and the re-fired pass reports the
     * 200 characters.
     */
    private TextWatcher descriptionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!creatingNewFeed && !editMode) {
                return;
            }
            String description = s.toString();
            if (description.length() > MAX_DESCRIPTION_LENGTH) {
                description = description.substring(0, MAX_DESCRIPTION_LENGTH);
                descriptionEdit.setText(description);
                descriptionEdit.setSelection(MAX_DESCRIPTION_LENGTH);
                Toast.makeText(getContext(), R.string.description_too_long, Toast.LENGTH_SHORT).show();
            } else if (editListener != null) {
                editListener.onDescriptionChanged(description);
            }
        }
    };

    /**
     * Called by every constructor. It inflates the layout into this view, sets match-parent width
     * and wrap-content height, looks up the children and wires the tab clicks. The text watchers
     * are added last, after titleEdit and descriptionEdit have been found.
     */
    public void initViews() {
        inflate(getContext(), R.layout.feed_header_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imageAndTextContainer = (LinearLayout) findViewById(R.id.feed_header_image_and_text);
        // The container consumes clicks but starts disabled.
        imageAndTextContainer.setClickable(true);
        imageAndTextContainer.setEnabled(false);

        headerImage = (ImageView) findViewById(R.id.feed_header_image);
        // The image and its overlay both get the fixed IMAGE_HEIGHT, so the overlay covers exactly
        // the image.
        headerImage.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, IMAGE_HEIGHT));

        imageOverlay = findViewById(R.id.feed_header_image_overlay);
        imageOverlay.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, IMAGE_HEIGHT));

        titleEdit = (WEditText) findViewById(R.id.feed_header_title);
        // Wraps the title onto at most two lines instead of scrolling sideways.
        titleEdit.setHorizontallyScrolling(false);
        titleEdit.setMaxLines(2);
        headerContainer = findViewById(R.id.feed_header_container);
        buttonsContainer = findViewById(R.id.feed_header_buttons);
        bottomContainer = findViewById(R.id.feed_header_bottom_container);
        rightButtonContainer = findViewById(R.id.right_button_container);
        joinButton = (WJoinButton) findViewById(R.id.join_button);
        imageSelectButton = (ImageButton) findViewById(R.id.image_select_button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        descriptionEdit = (WEditText) findViewById(R.id.feed_header_description);
        whispersButton = (ImageView) findViewById(R.id.feed_header_whispers_button);
        usersButton = (LinearLayout) findViewById(R.id.feed_header_users_button);
        userCountText = (WTextView) findViewById(R.id.feed_header_user_count);
        promoteButton = (LinearLayout) findViewById(R.id.feed_header_promote_button);
        promoteText = (WTextView) findViewById(R.id.feed_header_promote_text);

        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);

        // Whispers is the tab selected by default, so saved state needs no flag for it.
        whispersButton.setSelected(true);
        whispersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the already-selected whispers tab does nothing, so the listener hears
                // only real switches.
                if (!whispersButton.isSelected()) {
                    whispersButton.setSelected(true);
                    promoteButton.setSelected(false);
                    usersButton.setSelected(false);
                    if (headerListener != null) {
                        headerListener.onWhispersButtonClicked();
                    }
                }
            }
        });

        usersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other two tabs, subscribers notifies the listener on every click,
                // even when it is already selected.
                usersButton.setSelected(true);
                whispersButton.setSelected(false);
                promoteButton.setSelected(false);
                if (headerListener != null) {
                    headerListener.onSubscribersButtonClicked();
                }
            }
        });

        promoteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPromoteTab();
            }
        });

        titleEdit.addTextChangedListener(titleWatcher);
        descriptionEdit.addTextChangedListener(descriptionWatcher);
    }

    /**
     * Selects promote and notifies the listener only when promote was not already selected.
     */
    public void selectPromoteTab() {
        if (!promoteButton.isSelected()) {
            promoteButton.setSelected(true);
            whispersButton.setSelected(false);
            usersButton.setSelected(false);
            if (headerListener != null) {
                headerListener.onPromoteButtonClicked();
            }
        }
    }

    /**
     * Left and right are rightButtonContainer's own position, while top adds bottomContainer's top
     * to rightButtonContainer's top. With a bottom container top of 300, a container top of 20 and
     * a height of 80, this gives top 320 and bottom 400. If either view is null, the rect is all
     * zeros.
     */
    public RectF getJoinButtonRect() {
        float left = 0, right = 0, top = 0, bottom = 0;
        if (bottomContainer != null && rightButtonContainer != null) {
            left = rightButtonContainer.getLeft();
            right = rightButtonContainer.getRight();
            top = bottomContainer.getTop() + rightButtonContainer.getTop();
            bottom = top + rightButtonContainer.getHeight();

        }
        return new RectF(left, top, right, bottom);
    }

    /** Fades the header content; the buttons follow the description alpha, but faster. */
    public void setContentAlpha(float headerAlpha, float descriptionAlpha) {
        headerContainer.setAlpha(headerAlpha);
        descriptionEdit.setAlpha(descriptionAlpha);
        // A description alpha of 0.4 gives the buttons 0.6, and any value from about 0.67 upward
        // is clamped to 1.
        buttonsContainer.setAlpha(Math.min(1.0f, descriptionAlpha * 1.5f));
    }

    /**
     * Subscribes to this feed's status event before calling out, then hides the button behind the
     * spinner. It leaves the feed if currently subscribed and joins otherwise, and event()
     * finishes the job. The cache key in the event name keeps other feeds' results from matching.
     */
    public void requestJoin() {
        EventBus.subscribe("feed_subscription_status_changed" + feed.getCacheKey(),
                this);

        joinButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (feed.isSubscribed()) {
            WhisperRemoteClient.getInstance()
                    .unsubscribeFeed(feed, "feed page", feed.getFeedType().toLowerCase());
        } else {
            WhisperRemoteClient.getInstance().subscribeFeed(feed, "none", "feed page",
                    feed.getFeedType().toLowerCase());
        }
    }

    @Override
    public void event(String eventName, String eventResource, Bundle bundle) {
        if (("feed_subscription_status_changed" + feed.getCacheKey())
                .equals(eventName)) {
            // Missing keys read as false.
            Boolean isJoined = bundle.getBoolean("subscribed");
            boolean successful = bundle.getBoolean("call_success");
            // Feed state and button selection change only on a successful call, but the spinner is
            // swapped back to the button either way.
            if (successful) {
                feed.setSubscribed(isJoined);
                joinButton.setSelected(isJoined);
            }

            progressBar.setVisibility(View.GONE);
            joinButton.setVisibility(View.VISIBLE);

            // Users and promote are re-enabled whenever the bundle says subscribed, even when
            // call_success is false. A leave result does not disable them here.
            if (isJoined) {
                setUsersButtonEnabled(true);
                setPromoteButtonEnabled(true);
            }
        }
    }

    public void setWFeed(WFeed newFeed) {
        // A null feed keeps the previous feed and leaves every view unchanged.
        if (newFeed == null) {
            return;
        }
        feed = newFeed;

        if (feed.isVerified()) {
            // The title gets two leading spaces. The span replaces the first space with the badge,
            // and the second space separates the badge from the title.
            SpannableString feedTitle = new SpannableString("  " + feed.getTitle());
            VerticallyCenteredImageSpan span = new VerticallyCenteredImageSpan(getContext(), R.drawable.feed_featured_badge);
            feedTitle.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            titleEdit.setText(feedTitle);
        } else {
            titleEdit.setText(feed.getTitle());
        }

        userCountText.setText(String.valueOf(WUtil.formatCountDefault(getContext(), feed.getUserCount())));
        updateDescription();

        // The join button is set up only for a feed the user has neither joined nor founded and
        // whose key is non-empty. Otherwise its visibility and listener stay as they were.
        if (!feed.isSubscribed() && !feed.isFounder() && !feed.getFeedKey().isEmpty()) {
            joinButton.setStyle(feed.isSubscribed(), R.drawable.join_group_button);
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestJoin();
                }
            });
        }

        if (!TextUtils.isEmpty(feed.getHomeImageUrl())) {
            Rect rect = feed.getBounds();
            // For these bounds, the image is loaded without a crop and scaled to the view with
            // fit.
            if (rect.left < 0 || rect.top < 0 || (rect.right == 0 && rect.bottom == 0)) {
                Whisper.picasso.load(feed.getHomeImageUrl())
                        .placeholder(R.drawable.feed_header_solid_bg)
                        .error(R.drawable.feed_header_solid_bg)
                        .fit().into(headerImage);
            } else {
                // The crop path sizes the transformation to the screen width in p.x. NO_CACHE
                // skips the memory-cache lookup for this request.
                Point p = new Point();
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getSize(p);
                Target imageTarget = createImageTarget(headerImage);
                // The tag holds the target while it loads. RetryClickListener later replaces this
                // tag with its own fresh target.
                headerImage.setTag(imageTarget);

                Whisper.picasso
                        .load(feed.getHomeImageUrl())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.feed_header_solid_bg)
                        .error(R.drawable.feed_header_solid_bg)
                        .transform(new TribeHeaderCropTransformation(rect, p.x))
                        .into(imageTarget);
            }
        } else {
            // With no image URL, the solid header background is shown instead.
            headerImage.setImageDrawable(getResources().getDrawable(R.drawable.feed_header_solid_bg));
        }

        // Non-tribe feeds lose the compound drawables on the promote label.
        if (!"tribe".equals(feed.getFeedType())) {
            promoteText.setCompoundDrawables(null, null, null, null);
        }

        // School feeds that are locked, or whose NUX value is original_locked or preordered, get
        // users and promote disabled.
        if ("school".equals(feed.getFeedType()) &&
                (feed.isLocked() || "original_locked".equals(feed.getNuxToShowValue()) ||
                        "preordered".equals(feed.getNuxToShowValue()))) {
            setUsersButtonEnabled(false);
            setPromoteButtonEnabled(false);
        }

        // setWFeed only ever disables these buttons. Enabling comes from setButtonsEnabled or a
        // subscribed join event.
        if (!feed.isApproved()) {
            setPromoteButtonEnabled(false);
        }
    }

    /**
     * Needs the feed to be set. With edit mode on, both fields get pencil icons and tapping the
     * title focuses it. The description is shown and pre-filled when the feed has one, and tapping
     * it focuses it only if the title passes isTitleValid.
     */
    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        if (editMode) {
            titleEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pencil_icon, 0, 0, 0);
            titleEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setEditFocus(titleEdit, true);
                }
            });

            descriptionEdit.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(feed.getDescription())) {
                descriptionEdit.setText(feed.getDescription());
            }
            descriptionEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pencil_icon, 0, 0, 0);
            descriptionEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isTitleValid(titleEdit.getText().toString())) {
                        setEditFocus(descriptionEdit, true);
                    }
                }
            });
        } else {
            // With edit mode off, the title's icon and click are removed, updateDescription
            // restores the view-mode description, and both fields lose focus and cursor.
            titleEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleEdit.setOnClickListener(null);
            updateDescription();

            setEditFocus(titleEdit, false);
            setEditFocus(descriptionEdit, false);
        }
    }

    /**
     * Wraps the description onto at most six lines. For a founder it is always visible, and an
     * empty one gets a pencil whose tap dispatches add_feed_create_fragment with the feed and
     * edit_source "description". For anyone else it is hidden when empty, and otherwise shown with
     * no icon or click.
     */
    private void updateDescription() {
        descriptionEdit.setHorizontallyScrolling(false);
        descriptionEdit.setMaxLines(6);
        if (feed.isFounder()) {
            descriptionEdit.setVisibility(View.VISIBLE);
            descriptionEdit.setText(feed.getDescription());
            if (TextUtils.isEmpty(feed.getDescription())) {
                descriptionEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pencil_icon, 0, 0, 0);
                descriptionEdit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("feed", feed);
                        bundle.putString("edit_source", "description");
                        EventBus.dispatchEvent("add_feed_create_fragment",
                                String.valueOf(view.getId()), bundle);
                    }
                });
            } else {
                // A founder's existing description loses the icon, but its click listener is left
                // as it was.
                descriptionEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            descriptionEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            descriptionEdit.setOnClickListener(null);

            if (TextUtils.isEmpty(feed.getDescription())) {
                descriptionEdit.setVisibility(View.GONE);
            } else {
                descriptionEdit.setVisibility(View.VISIBLE);
                descriptionEdit.setText(feed.getDescription());
            }
        }
    }

    /**
     * A disabled button stops taking clicks and its label drops to half alpha. Its selected state
     * is untouched.
     */
    private void setPromoteButtonEnabled(boolean enabled) {
        promoteButton.setClickable(enabled);
        promoteButton.findViewById(R.id.feed_header_promote_text).setAlpha(enabled ? 1f : 0.5f);
    }

    private void setUsersButtonEnabled(boolean enabled) {
        usersButton.setClickable(enabled);
        usersButton.findViewById(R.id.feed_header_user_count).setAlpha(enabled ? 1f : 0.5f);
    }

    private void setWhispersButtonEnabled(boolean enabled) {
        whispersButton.setClickable(enabled);
        // 128 out of 255 is roughly half opacity, matching the 0.5 alpha of the other tabs.
        whispersButton.setImageAlpha(enabled ? 255 : 128);
    }

    /**
     * Covers all three tabs and also sets whispers as selected to match enabled. The selection of
     * users and promote is not changed.
     */
    public void setButtonsEnabled(boolean enabled) {
        whispersButton.setSelected(enabled);

        setWhispersButtonEnabled(enabled);
        setUsersButtonEnabled(enabled);
        setPromoteButtonEnabled(enabled);
    }

    /**
     * While creating, the image-select button is shown with the shared listener; otherwise it is
     * hidden. Both paths then enable or disable the button and the header-image tap through
     * setImageSelectButtonEnabled.
     */
    public void setCreatingNewFeed(boolean isCreatingNewFeed) {
        creatingNewFeed = isCreatingNewFeed;
        if (creatingNewFeed) {
            imageSelectButton.setOnClickListener(imageSelectClickListener);
            imageSelectButton.setVisibility(View.VISIBLE);
        } else {
            imageSelectButton.setVisibility(View.GONE);
        }
        setImageSelectButtonEnabled(creatingNewFeed);
    }

    public void setImageSelectButtonEnabled(boolean enabled) {
        if (enabled) {
            imageSelectButton.setAlpha(1f);
            headerImage.setOnClickListener(imageSelectClickListener);
        } else {
            imageSelectButton.setAlpha(0.2f);
            headerImage.setOnClickListener(null);
        }

        imageSelectButton.setEnabled(enabled);

        // The bounce runs only on the first enable during this view's life. After a disable clears
        // it, a later enable does not restart it, because the field stays non-null.
        if (enabled && bounceAnimation == null) {
            bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
            imageSelectButton.startAnimation(bounceAnimation);
        } else if (!enabled) {
            imageSelectButton.clearAnimation();
        }
    }

    public void focusTitle() {
        setEditFocus(titleEdit, true);
    }

    public void focusDescription() {
        setEditFocus(descriptionEdit, true);
    }

    /**
     * Focusability, cursor and select-all are switched together, so an unfocused field takes no
     * focus from touch. The keyboard request is posted so it runs after the current UI pass, once
     * requestFocus has taken effect.
     */
    public void setEditFocus(final EditText editText, boolean isFocused) {
        editText.setFocusable(isFocused);
        editText.setFocusableInTouchMode(isFocused);
        editText.setCursorVisible(isFocused);
        editText.setSelectAllOnFocus(isFocused);

        if (isFocused) {
            editText.requestFocus();
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        } else {
            // Clearing focus here does not hide the keyboard.
            editText.clearFocus();
        }
    }

    /**
     * A null title or one shorter than MIN_TITLE_LENGTH shows a dialog and returns false, and
     * dismissing the dialog refocuses the title. For example, "ab" fails and "abc" passes. The
     * upper limit is left to the title watcher.
     */
    public boolean isTitleValid(String title) {
        if (title == null || title.length() < MIN_TITLE_LENGTH) {
            Dialog dialog = DialogUtils.createDialog(getContext(),
                    getResources().getString(R.string.name_too_short_title),
                    getResources().getString(R.string.name_too_short_body),
                    getResources().getString(R.string.fail_message_ok));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    setEditFocus(titleEdit, true);
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Shared by the image-select button, the header image and RetryClickListener. An invalid title
     * stops it at the dialog. Past that, it acts only while creating a feed: it hides the
     * keyboard, then asks the edit listener to pick an image.
     */
    OnClickListener imageSelectClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isTitleValid(titleEdit.getText().toString())) {
                return;
            }
            if (creatingNewFeed) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                if (editListener != null) {
                    editListener.onImageSelectButtonPressed();
                }
            }
        }
    };

    /**
     * Package-private so RetryClickListener can build a fresh target bound to this header.
     */
    Target createImageTarget(ImageView imageView) {
        return new ImageTarget(this, imageView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every EventBus subscription of this view, including the one from requestJoin, so a
        // late join result does not reach a detached header.
        EventBus.unsubscribeFromAll(this);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SAVED_STATE_KEY, state);
        bundle.putBoolean(PROMOTE_TAB_SELECTED_KEY, promoteButton.isSelected());
        bundle.putBoolean(SUBSCRIBERS_TAB_SELECTED_KEY, usersButton.isSelected());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedState) {
        // Expects the Bundle built by onSaveInstanceState. Promote wins if both flags are set. If
        // neither is set, the current selection stays, and the header listener is not notified in
        // any case.
        Bundle bundle = (Bundle) savedState;
        Parcelable parcelable = bundle.getParcelable(SAVED_STATE_KEY);
        super.onRestoreInstanceState(parcelable);
        if (bundle.getBoolean(PROMOTE_TAB_SELECTED_KEY, false)) {
            usersButton.setSelected(false);
            whispersButton.setSelected(false);
            promoteButton.setSelected(true);
        } else if (bundle.getBoolean(SUBSCRIBERS_TAB_SELECTED_KEY, false)) {
            usersButton.setSelected(true);
            whispersButton.setSelected(false);
            promoteButton.setSelected(false);
        }
    }

    public void setFeedEditListener(FeedEditListener feedEditListener) {
        editListener = feedEditListener;
    }

    public void setFeedHeaderListener(FeedHeaderListener feedHeaderListener) {
        headerListener = feedHeaderListener;
    }

    public interface FeedEditListener {
        void onTitleChanged(String title);
        void onDescriptionChanged(String description);
        void onImageSelectButtonPressed();
    }

    public interface FeedHeaderListener {
        void onWhispersButtonClicked();
        void onSubscribersButtonClicked();
        void onPromoteButtonClicked();
    }
}
