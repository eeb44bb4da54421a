/*
 * Shows a modal five-choice rating prompt for a conversation and submits the chosen score. show
 * returns early when the trigger's don't-prompt preference is set; otherwise it wires the radio
 * group, whose listener writes the static rating and updates the hint and submit button, before
 * pre-selecting any earlier rating. The static dialog field lets the button handlers dismiss the
 * most recently shown prompt. Submitting updates the conversation's rating figures in place, sends
 * the score to the server and logs an analytics event.
 */
package sh.whisper.util;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.WTextView;

public class RateChatDialog {
    /**
     * -1 means nothing is chosen and 1..5 is the selected score; being static, it is shared by
     * every prompt show has opened.
     */
    private static int rating = -1;
    private static AlertDialog dialog;

    static int getRating() {
        return rating;
    }

    static AlertDialog getDialog() {
        return dialog;
    }

    static void setRating(int rating) {
        RateChatDialog.rating = rating;
    }

    public static void show(final FragmentActivity fragmentActivity, final Conversation conversation, String trigger) {
        // A null or unrecognised trigger matches none of these checks, so the prompt is always
        // shown for it.
        if (("deleting".equals(trigger) && WhisperPreferences.isDontPromptRateChatAfterDeleting())
                || ("blocking".equals(trigger) && WhisperPreferences.isDontPromptRateChatAfterBlocking())
                || ("favoriting".equals(trigger) && WhisperPreferences.isDontPromptRateChatAfterFavoriting()))
            return;

        // Inflated without a parent because the view is handed to the dialog only at the end of
        // show.
        View rateChatDialogView = fragmentActivity.getLayoutInflater().inflate(R.layout.rate_chat_dialog, null);

        final RadioGroup ratingBar = (RadioGroup) rateChatDialogView.findViewById(R.id.rating_bar_emotions);
        final WTextView ratingHint = (WTextView) rateChatDialogView.findViewById(R.id.rating_hint);
        final WTextView rightButton = (WTextView) rateChatDialogView.findViewById(R.id.right_button);
        final WTextView leftButton;
        // The listener is registered before the pre-selection below, so checking an earlier rating
        // also sets its hint and enables submit.
        ratingBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int resId = R.string.rate_chat_hint_default;
                switch (i) {
                    case R.id.element_one:
                        resId = R.string.rate_chat_hint_one;
                        rating = 1;
                        break;
                    case R.id.element_two:
                        resId = R.string.rate_chat_hint_two;
                        rating = 2;
                        break;
                    case R.id.element_three:
                        resId = R.string.rate_chat_hint_three;
                        rating = 3;
                        break;
                    case R.id.element_four:
                        resId = R.string.rate_chat_hint_four;
                        rating = 4;
                        break;
                    case R.id.element_five:
                        resId = R.string.rate_chat_hint_five;
                        rating = 5;
                        break;
                    // Any other id, such as the one reported when the selection is cleared, resets
                    // rating to -1, which restores the default hint and disables submit.
                    default:
                        rating = -1;
                }
                ratingHint.setText(resId);
                rightButton.setEnabled(getRating() > 0);
            }
        });

        // The stored rating is truncated to an int, so 4.0 selects element_four and 4.6 would
        // select it as well.
        if (conversation.yourRating > 0)
            ratingBar.check(toRatingViewId(rating = (int) conversation.yourRating));
        else
            rating = -1;

        leftButton = (WTextView) rateChatDialogView.findViewById(R.id.left_button);

        // Submit starts enabled only when an earlier rating was pre-selected; otherwise a radio
        // choice is needed first.
        rightButton.setEnabled(rating > 0);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without choosing sends nothing and leaves the conversation unchanged.
                getDialog().dismiss();
                // A null trigger is reported as "button", matching the submit path.
                WhisperAnalytics.trackEvent2("Rate Chat Prompt Dismissed", new Pair<>("Selection", "No"),
                        new Pair<>("Dont Prompt Checked", "null"),
                        new Pair<>("Rate Chat Trigger", trigger != null ? trigger : "button"));
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a press with no selection, leaving the dialog open.
                if (getRating() > 0) {
                    getDialog().dismiss();
                    // Update the running average; a previous rating by this user is replaced instead of counted again
                    if (conversation.yourRating < 1.0f) {
                        // Operands evaluate left to right, so the old count is used in the
                        // numerator before the increment: average 4.0 from 3 raters plus a 5 gives
                        // (12 + 5) / 4 = 4.25, and the count becomes 4.
                        conversation.globalRating = (conversation.globalRating * conversation.numberOfRaters + getRating()) / ++conversation.numberOfRaters;
                    } else {
                        // The count stays the same: average 4.25 from 4 raters, with an earlier 5
                        // changed to 1, gives (17 - 5 + 1) / 4 = 3.25.
                        conversation.globalRating = (conversation.globalRating * conversation.numberOfRaters - conversation.yourRating + getRating()) / conversation.numberOfRaters;
                    }
                    // The local figures are changed before the server replies and are left as they
                    // are if the request fails.
                    conversation.yourRating = getRating();
                    WhisperRemoteClient.getInstance().rateConversation(getRating(),
                            conversation.convId,
                            new WRequestListener() {
                                @Override
                                public void onComplete(int i, boolean b, Bundle bundle) {
                                    // On success the response bundle is passed on with the event;
                                    // on failure a short toast is posted to the UI thread.
                                    if (b) {
                                        EventBus.dispatchEvent("succeed_rate_a_chat", null, bundle);
                                    } else {
                                        if (fragmentActivity != null) {
                                            fragmentActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(Whisper.getAppContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                    WhisperAnalytics.trackEvent2("Rate Chat Prompt Dismissed", new Pair<>("Selection", "Rate"),
                            new Pair<>("Rating", String.valueOf(getRating())),
                            new Pair<>("Dont Prompt Checked", "null"),
                            new Pair<>("Rate Chat Trigger", trigger != null ? trigger : "button"));
                }
            }
        });

        // Zero view spacing lets the inflated layout fill the dialog, and making it non-cancelable
        // means only the two buttons can close it.
        dialog = new AlertDialog.Builder(fragmentActivity).create();
        dialog.setView(rateChatDialogView, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Maps a score of 1..5 to its radio button id; any other value returns -1.
     */
    private static int toRatingViewId(int rating) {
        switch (rating) {
            case 1:
                return R.id.element_one;
            case 2:
                return R.id.element_two;
            case 3:
                return R.id.element_three;
            case 4:
                return R.id.element_four;
            case 5:
                return R.id.element_five;
        }
        return -1;
    }
}
