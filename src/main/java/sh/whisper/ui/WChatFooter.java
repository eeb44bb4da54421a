/*
 * A chat footer that can send text, attach a camera or gallery picture, and turn its text field
 * into a debounced GIF search while the GIF tray is open. Opening the tray saves the draft and the
 * field's input settings and swaps in search settings. Typing then schedules a delayed
 * GiphySearchTask, which calls searchFromInput to start a remote request. onComplete loads the
 * parsed results into the shared GIF adapter, and closeGifAndStickerTray puts the draft and
 * settings back. gifMode, mFetchedDefault, lastSearchTerm and the static default list are the
 * state these paths share.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.GiphyMeta;
import sh.whisper.data.WPrefs;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRemote;
import sh.whisper.tracking.Analytics;
import sh.whisper.util.DialogUtils;

public class WChatFooter extends WSendFooter {

    /**
     * Input type and IME options taken when the tray opens; closeGifAndStickerTray restores them.
     */
    private int savedInputType;
    private int savedImeOptions;

    /**
     * Static, so it is shared by every footer: the first non-empty result list of request 80,
     * which request 82 shows again.
     */
    public static ArrayList<GiphyMeta> sDefaultGiphyDrawerMetaList;

    /**
     * Stays false until enableImageButton runs; until then the image button only publishes an
     * event.
     */
    private boolean imageSendEnabled = false;

    /**
     * Starts at the stored default term, so searchFromInput sends no request for text equal to
     * that term.
     */
    private String lastSearchTerm = WPrefs.getGiphyDefaultSearchTerm();
    /**
     * The pending debounced search, or null once it has run; a new keystroke cancels it before
     * replacing it.
     */
    private GiphySearchTask searchTask;

    /**
     * True once a default-style result is loaded or requested; while true, clearing the field in
     * GIF mode starts no new search.
     */
    public boolean mFetchedDefault = false;

    /**
     * True only while the tray is open as a search; text changes trigger searches only in this
     * mode.
     */
    private boolean gifMode;

    /**
     * Starts true and is read in afterTextChanged; while true, every text change refreshes the
     * send button's look.
     */
    private boolean skipTextUpdate = true;

    public WChatFooter(Context context) {
        super(context);
    }

    public WChatFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WChatFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public WChatFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * One delayed search; cancel only clears the flag, so a cancelled task still runs but does
     * nothing.
     */
    private class GiphySearchTask implements Runnable {
        private boolean active = true;
        private final Object lock = new Object();

        public void cancel() {
            active = false;
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (active) {
                    // Clears the field so the next keystroke does not cancel a task that has
                    // already run.
                    searchTask = null;
                    searchFromInput();
                }
            }
        }
    }

    /**
     * Non-empty text is searched only if it differs from the last term, so "cat" typed and then
     * searched by the keyboard sends one request. Empty text always asks for the default set and
     * resets the term.
     */
    private void searchFromInput() {
        if (mSendText != null && mSendText.getText() != null && !"".equals(mSendText.getText().toString())) {
            if (!lastSearchTerm.equals(mSendText.getText().toString())) {
                WRemote.remote().searchGiphy(mSendText.getText().toString(), this);
                lastSearchTerm = mSendText.getText().toString();
            }
        } else {
            WRemote.remote().defaultSearchGiphy(this);
            lastSearchTerm = WPrefs.getGiphyDefaultSearchTerm();
        }
    }

    @Override
    protected void setInitialSendText() {
        mSendText.setHint(R.string.message_create_hint_text);
        hideKeyboard();
    }

    /**
     * Without a camera the gallery is opened straight away, with no dialog.
     */
    private void showImageSourceDialog() {

        if (!hasCamera()) {
            if (mSendListener != null) {
                mSendListener.sendGalleryImage();
            }
            return;
        }

        CharSequence[] items = {
                getResources().getString(R.string.message_send_pic_camera),
                getResources().getString(R.string.message_send_pic_gallery)
        };


        DialogUtils.createItemsOnlyDialog(getContext(), getResources().getString(R.string.message_send_pic_title), items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Dialog items are camera at index 0 and gallery at index 1; any other
                        // index only dismisses the dialog.
                        if (which == 0) {
                            if (mSendListener != null) {
                                mSendListener.sendCameraImage();
                            }
                        } else if (which == 1) {
                            if (mSendListener != null) {
                                mSendListener.sendGalleryImage();
                            }
                        }

                        dialog.dismiss();
                    }
                }).show();
    }

    private void showGifTray() {
        mGifAndStickerTray.setVisibility(View.VISIBLE);
        mGifChooserButton.setBackground(getResources().getDrawable(R.drawable.chat_gif_open));
        // While the keyboard is up, clearing this flag lets BackKeyHandler take the next back
        // press to close the tray instead of letting the keyboard handle it.
        if(mKeyboardVisible) {
            mPopKeyboardOnBack = false;
        }
    }

    public void addImageToView(Bitmap bitmap) {

        int largerSide = getResources().getDimensionPixelSize(R.dimen.chat_footer_image_larger_side);
        int smallerSide = getResources().getDimensionPixelSize(R.dimen.chat_footer_image_smaller_side);

        int containerPortraitHeight = getResources().getDimensionPixelSize(R.dimen.chat_footer_container_portrait_height);
        int containerPortraitWidth = getResources().getDimensionPixelSize(R.dimen.chat_footer_container_portrait_width);
        int containerLandscapeHeight = getResources().getDimensionPixelSize(R.dimen.chat_footer_container_landscape_height);
        int containerLandscapeWidth = getResources().getDimensionPixelSize(R.dimen.chat_footer_container_landscape_width);

        // Width greater than height picks landscape, so 1200x800 is landscape and a square picture
        // uses the portrait sizes.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            RelativeLayout.LayoutParams params;

            params = (RelativeLayout.LayoutParams) mSendImage.getLayoutParams();
            params.width = largerSide;
            params.height = smallerSide;
            mSendImage.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mSendImageLayout.getLayoutParams();
            params.width = containerLandscapeWidth;
            params.height = containerLandscapeHeight;
            mSendImageLayout.setLayoutParams(params);

            // extractThumbnail center-crops and scales the bitmap to 920x640, matching the
            // landscape shape.
            mSendImage.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 920, 640));
        } else {
            RelativeLayout.LayoutParams params;

            params = (RelativeLayout.LayoutParams) mSendImage.getLayoutParams();
            params.width = smallerSide;
            params.height = largerSide;
            mSendImage.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mSendImageLayout.getLayoutParams();
            params.width = containerPortraitWidth;
            params.height = containerPortraitHeight;
            mSendImageLayout.setLayoutParams(params);

            mSendImage.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 640, 920));
        }
        // With the image container visible, the GIF button stops working until it is GONE again,
        // and the text is made INVISIBLE so it keeps its space.
        mSendImageLayout.setVisibility(View.VISIBLE);
        mGifChooserButton.setBackground(getResources().getDrawable(R.drawable.chat_gif_disabled));
        mSendText.setVisibility(View.INVISIBLE);
        mStopImageSend.setVisibility(View.VISIBLE);
        updateButtonBackground(true);
    }

    /**
     * Removes focus from the field and detaches the send listener; enable reverses both.
     */
    public void disable() {
        mSendText.setFocusable(false);
        mSendButton.setOnClickListener(null);
    }

    public void enable() {
        // Focusable in touch mode also makes the view focusable again, undoing disable.
        mSendText.setFocusableInTouchMode(true);
        mSendText.requestFocus();

        InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSendText, InputMethodManager.SHOW_IMPLICIT);


        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSendListener != null) mSendListener.sendChatMessage();
            }
        });
    }

    /**
     * Calling this again has no effect; only the first call swaps the button background.
     */
    public void enableImageButton() {
        if(!imageSendEnabled) {
            imageSendEnabled = true;
            mImageChooserButton.setBackground(getResources().getDrawable(R.drawable.reply_add_image_blurple));
        }
    }


    @Override
    public void onComplete(int requestId, boolean success, Bundle bundle) {
        // Requests 80, 77 and 79 share one parser; 82 replays the cached default list. Other IDs
        // are ignored.
        switch(requestId) {
            case 80:
            case 77:
            case 79:
                if(success) {
                    try {
                        String responseString = bundle.getString("response");
                        JSONObject response = new JSONObject(responseString);
                        // The data field is read as a string and parsed again as an array.
                        JSONArray data = new JSONArray(response.getString("data"));

                        ArrayList<GiphyMeta> itemsList = new ArrayList<>();

                        // An empty data array leaves the adapter and mFetchedDefault as they were.
                        if(data.length() > 0) {
                            for (int index = 0; index < data.length(); index++) {
                                JSONObject entity = data.getJSONObject(index);
                                // Each GIF keeps only the url, height and width of its
                                // images.fixed_height entry; a missing url or size falls back to
                                // the opt defaults.
                                GiphyMeta giphyMeta=new GiphyMeta(entity.getJSONObject("images").getJSONObject("fixed_height").optString("url"),
                                        entity.getJSONObject("images").getJSONObject("fixed_height").optInt("height"),
                                        entity.getJSONObject("images").getJSONObject("fixed_height").optInt("width"));
                                itemsList.add(giphyMeta);
                            }

                            mGifAdapter.setGifs(itemsList);
                            mLinearLayoutManager.scrollToPosition(0);

                            // After a 77 result the flag is cleared, so emptying the field later
                            // fetches the default set again; 80 and 79 results mark it fetched.
                            if(requestId == 77) {
                                mFetchedDefault = false;
                            } else {
                                mFetchedDefault = true;
                            }
                        }

                        // Only the first non-empty result of request 80 is cached as the drawer default
                        if(requestId == 80) {
                            if(sDefaultGiphyDrawerMetaList == null && itemsList.size() > 0) {
                                sDefaultGiphyDrawerMetaList = itemsList;
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed response is recorded and the list shown stays unchanged.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                break;

            case 82:
                // Replays the cached list only when request 80 has already filled it.
                if(sDefaultGiphyDrawerMetaList != null && sDefaultGiphyDrawerMetaList.size() > 0) {
                    mGifAdapter.setGifs(sDefaultGiphyDrawerMetaList);
                    mLinearLayoutManager.scrollToPosition(0);
                }
                break;
        }
    }

    @Override
    public void resetView(boolean reconfigure) {
        // The base reset runs first, then the listener is told the image is gone.
        super.resetView(reconfigure);
        if(mSendListener != null) {
            mSendListener.onImageRemoved();
        }
    }

    @Override
    protected void initView() {
        // super.initView runs first; requireNonNull throws right here if it left mSendText null.
        super.initView();

        mSendText.setOnKeyPreImeCallback(new BackKeyHandler(this, Objects.requireNonNull(mSendText)));

        // Starts the default GIF fetch only once per footer; the flag is set before the request
        // goes out.
        if(!mFetchedDefault) {
            mFetchedDefault = true;
            WRemote.remote().defaultSearchGiphy(WChatFooter.this);
        }
    }

    @Override
    protected void setListeners() {
        mImageChooserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the tray before the picker so the two are never shown together.
                if(imageSendEnabled) {
                    closeGifAndStickerTray("tray button");
                    showImageSourceDialog();
                } else {
                    EventBus.publish("show_disabled_image_send_dialog");
                }
            }
        });

        mGifChooserButtonOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when no image is attached, since addImageToView makes that container
                // visible.
                if (mSendImageLayout.getVisibility() == GONE) {
                    if (mGifAndStickerTray.getVisibility() == VISIBLE) {
                        closeGifAndStickerTray("tray button");
                    } else {
                        gifMode = true;
                        mGifAndStickerTray.setAdapter(mGifAdapter);
                        showGifTray();
                        // mFetchedDefault is set here, before setText(""), so that clearing the
                        // field does not also schedule a default search.
                        if(!mFetchedDefault) {
                            mFetchedDefault = true;
                            WRemote.remote().defaultSearchGiphy(WChatFooter.this);
                        }

                        mSendText.setHint(R.string.giphy_search_hint);

                        savedInputType = mSendText.getInputType();
                        savedImeOptions = mSendText.getImeOptions();

                        mSendText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
                        // The IME options are set between two input-type changes that end on the
                        // saved type, so the type itself stays the same while the keyboard gets
                        // the search action.
                        mSendText.setInputType(InputType.TYPE_NULL);
                        mSendText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                        mSendText.setInputType(savedInputType);
                        mSendText.setSingleLine(true);

                        // Keeps the draft so closeGifAndStickerTray can put it back after the
                        // field is cleared for searching.
                        mSwapText = mSendText.getEditableText();
                        mSendText.setText("");
                        // Fixes the container at its current pixel height so the cleared,
                        // single-line field does not shrink it; closing restores WRAP_CONTENT.
                        mLayoutContainer.getLayoutParams().height = mLayoutContainer.getHeight();

                        mSendButton.setVisibility(View.GONE);
                        mGifXButton.setVisibility(View.VISIBLE);

                        Analytics.trackEvent("Gif Drawer Opened");
                    }
                }
            }
        };
        mGifChooserButton.setOnClickListener(mGifChooserButtonOnClickListener);

        mSendText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search key searches at once without waiting; a pending
                    // debounced task then finds the same term and sends no request.
                    searchFromInput();
                    return true;
                }

                return false;
            }
        });

        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSendListener != null) mSendListener.sendChatMessage();
            }
        });

        mGifXButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field and the tray open, X closes the tray by reusing the chooser
                // button's handler; otherwise it only clears the query.
                if(mSendText.getText().toString().equals("") && mGifAndStickerTray.getVisibility() == VISIBLE) {
                    mGifChooserButtonOnClickListener.onClick(mGifChooserButton);
                } else {
                    mSendText.setText("");
                }
            }
        });

        mSendText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Debounce GIF searches while the tray is in search mode
                if(gifMode && (s.length() >= 2 || (s.length() == 0 && !mFetchedDefault))) {
                    if (searchTask != null) {
                        searchTask.cancel();
                    }
                    searchTask = new GiphySearchTask();
                    WChatFooter.this.postDelayed(searchTask, 700);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (skipTextUpdate) {
                    // The button's look follows whether there is text; the padding is applied
                    // again after the background changes.
                    updateButtonBackground(s.length() > 0);
                    mSendButton.setPadding(mButtonPaddingHorizontal, mButtonPaddingVertical, mButtonPaddingHorizontal, mButtonPaddingVertical);
                }
                else {
                    skipTextUpdate = true;
                }
            }
        });
    }

    /**
     * Does nothing when the tray is already hidden, so calling it twice is harmless. The GIF-mode
     * settings are undone only if the tray was opened as a search.
     */
    public void closeGifAndStickerTray(String reason) {

        if (mGifAndStickerTray.getVisibility() == VISIBLE) {
            if (gifMode) {
                mLayoutContainer.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mSendText.setInputType(InputType.TYPE_NULL);
                mSendText.setImeOptions(savedImeOptions);
                mSendText.setInputType(savedInputType);
                mSendText.setSingleLine(false);

                mSendButton.setVisibility(View.VISIBLE);
                mGifXButton.setVisibility(View.GONE);

                mSendText.setHint(R.string.message_create_hint_text);
                // gifMode is cleared before the draft is restored, so the setText that follows
                // does not schedule a search.
                gifMode = false;
                mSendText.setText(mSwapText);
                // Places the cursor after the restored draft.
                mSendText.setSelection(mSwapText.length());
                mSendText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Makes the keyboard handle back again, reversing the change made by showGifTray.
            if(mKeyboardVisible) {
                mPopKeyboardOnBack = true;
            }
            mGifChooserButton.setBackground(getResources().getDrawable(R.drawable.chat_gif));
            mGifAndStickerTray.setVisibility(View.GONE);
        }
    }
}
