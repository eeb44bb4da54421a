/*
 * Shows a feedback form after a rating prompt, where the user types text that is sent with the
 * rounded rating, then shows a thank-you panel that slides away before the screen closes. The
 * rating comes from the arguments in onCreateView and the views are bound in onActivityCreated. A
 * text watcher then switches the send button between an enabled state with a click handler and a
 * disabled state without one. Both the close button and the end of the send animation post
 * "on_back_pressed" on the event bus and log a dismissal event with the stored prompt count. The
 * window's soft-input mode is switched to no-resize while the keyboard is hidden, and back to
 * resize when the fragment is destroyed.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.tracking.Analytics;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.ui.WButton;
import sh.whisper.ui.WEditText;

public class WFeedbackFragment extends WBaseFragment {

    public static final String TAG = "WFeedbackFragment";

    private RelativeLayout feedbackContainer;
    private WEditText feedbackInput;
    private ImageButton exitButton;
    private WButton sendButton;
    /**
     * 16 dp converted to pixels in onActivityCreated. It is reapplied as left and right padding
     * each time the button background is swapped, because setting a drawable background can reset
     * the view's padding.
     */
    private int horizontalPadding;
    /**
     * Star rating rounded to a whole number; stays 0 when the fragment has no arguments. It is
     * sent with the feedback and logged in both dismissal events.
     */
    private int rating;
    private LinearLayout thanksContainer;

    /**
     * Each instance created counts as one prompt display: the stored counter is raised here,
     * before the fragment is shown, and read back as display_count in the dismissal events.
     */
    public static WFeedbackFragment newInstance(Bundle b) {
        WFeedbackFragment frag = new WFeedbackFragment();
        frag.setArguments(b);
        WhisperPreferences.incrementRateFeedbackPromptCount();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The rating is stored as a float and rounded half up, so 3.5 becomes 4 and 2.4
            // becomes 2; a missing key reads as 0.
            rating = Math.round(args.getFloat("rating"));
        }
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        feedbackContainer = (RelativeLayout)getView().findViewById(R.id.feedback_container);
        feedbackInput = (WEditText)getView().findViewById(R.id.feedback_input);
        exitButton = (ImageButton)getView().findViewById(R.id.feedback_exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first, which also switches the window to no-resize,
                // before the event bus is asked to go back.
                hideKeyboard();
                EventBus.post("on_back_pressed");
                Analytics.trackEvent("Rate Feedback View Dismissed", new BasicNameValuePair("display_count", String.valueOf(WhisperPreferences.getRateFeedbackPromptCount())), new BasicNameValuePair("trigger", "close"), new BasicNameValuePair("rating", String.valueOf(rating)));
            }
        });

        sendButton = (WButton)getView().findViewById(R.id.send_feedback_button);
        // Until the first edit the button keeps its layout appearance and gets no click handler
        // here; only enableSend attaches one.
        feedbackInput.addTextChangedListener(textWatcher);

        thanksContainer = (LinearLayout)getView().findViewById(R.id.feedback_thanks_container);

        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is 16 dp in pixels, for example 32 px at
        // density 2.0.
        horizontalPadding = Math.round(TypedValue.applyDimension(1, 16, getResources().getDisplayMetrics()));

        focusInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores resize mode with the keyboard hidden, undoing the no-resize mode that
        // hideKeyboard sets, so the activity's window resizes for the keyboard again after this
        // fragment is gone.
        applySoftInputMode(true, getActivity());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable editable) {
            // Any non-empty text, even only spaces, enables sending; clearing the field disables
            // it again.
            if (editable.length() > 0) {
                enableSend();
            } else {
                disableSend();
            }
        }
    };

    /**
     * Runs on every edit while text is present, so the background, label and click listener are
     * replaced each time. The listener reads the field only when tapped, so it sends the text
     * present at that moment.
     */
    private void enableSend() {
        // setBackground exists only from API 16 (Jelly Bean); older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.create_rounded_button_enabled));
        } else {
            sendButton.setBackground(getResources().getDrawable(R.drawable.create_rounded_button_enabled));
        }
        sendButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        sendButton.setText(getResources().getString(R.string.feedback_send));
        sendButton.setTextColor(Color.WHITE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedback = feedbackInput.getText().toString();
                // The request is fired without waiting for a result; the form is swapped for the
                // thank-you panel straight away.
                WhisperRemoteClient.getInstance().sendReviewFeedback(feedback, rating);
                hideKeyboard();
                feedbackContainer.setVisibility(View.GONE);
                thanksContainer.setVisibility(View.VISIBLE);
                // The thank-you panel stays on screen for 1300 ms, then slides down by its own
                // full height over 300 ms. Only when that animation ends is the screen dismissed
                // and the send logged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TranslateAnimation slideOutBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 1.0f);
                        slideOutBottom.setDuration(300);
                        slideOutBottom.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                EventBus.post("on_back_pressed");
                                Analytics.trackEvent("Rate Feedback View Dismissed", new BasicNameValuePair("display_count", String.valueOf(WhisperPreferences.getRateFeedbackPromptCount())), new BasicNameValuePair("trigger", "send"), new BasicNameValuePair("rating", String.valueOf(rating)));
                            }

                            @Override public void onAnimationRepeat(Animation animation) { }
                        });
                        thanksContainer.startAnimation(slideOutBottom);
                    }
                }, 1300);
            }
        });
    }

    /**
     * Clears the click listener so taps do nothing while the field is empty. The label text set by
     * enableSend is left as it is; only its colour and background turn grey.
     */
    private void disableSend() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.create_rounded_button_disabled));
        } else {
            sendButton.setBackground(getResources().getDrawable(R.drawable.create_rounded_button_disabled));
        }
        sendButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        sendButton.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
        sendButton.setOnClickListener(null);
    }

    /**
     * Focus is requested at once, but the keyboard is shown 200 ms later through the input's own
     * message queue. Nothing happens if the input view was never bound.
     */
    private void focusInput() {
        if (feedbackInput != null) {
            feedbackInput.requestFocus();
            feedbackInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(feedbackInput, 0);
                }
            }, 200);
        }
    }

    /**
     * Order matters: switching to no-resize before hiding the keyboard keeps the layout from
     * resizing while the keyboard closes. Does nothing before onActivityCreated has bound the
     * input.
     */
    private void hideKeyboard() {
        if (feedbackInput != null) {
            applySoftInputMode(false, getActivity());
            feedbackInput.clearFocus();
            InputMethodManager imm = (InputMethodManager)Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(feedbackInput.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing when the fragment has no activity, as getActivity returns after detach, or when
     * the activity has no window.
     */
    private void applySoftInputMode(boolean resize, Activity activity) {
        if (activity != null) {
            Window w = activity.getWindow();
            if (w != null) {
                if (resize) {
                    w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        }
    }

}
