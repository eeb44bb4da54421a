/*
 * Drives a rate-the-app dialog through four states and supplies the binding adapters that map each
 * state onto the title, the feedback field and the soft keyboard. Click handlers in the bound
 * layout move the state with setState, which notifies property id 1 so the layout reruns the
 * adapters. closeDialog and onSubmit act on the dialog held in dialogRef, record analytics and
 * update the stored rating preferences.
 */
package sh.whisper.data.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;

import sh.whisper.R;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.WEditText;
import sh.whisper.ui.WTextView;

public class AppRateViewModel extends BaseObservable {

    /**
     * INITIAL is the starting value; NEGATIVE_TEXT is entered from NEGATIVE once the feedback
     * field holds at least one character, and the state drops back to NEGATIVE when the field is
     * emptied.
     */
    public enum AppRateState {
        INITIAL,
        POSITIVE,
        NEGATIVE,
        NEGATIVE_TEXT
    }

    /**
     * Weak, so the view model never keeps a dismissed dialog alive; it starts empty, so
     * closeDialog and onSubmit do nothing until the owner stores the shown dialog here.
     */
    public WeakReference<AlertDialog> dialogRef = new WeakReference<AlertDialog>(null);

    private AppRateState state = AppRateState.INITIAL;

    /**
     * Runs on every rebind: both negative states focus the field and raise the keyboard, while
     * every other state, including null when no model is bound, clears focus and hides it.
     */
    @BindingAdapter("rateApp:keyboard")
    public static void setKeyboard(EditText feedbackText, AppRateState state) {
        if (state == AppRateState.NEGATIVE || state == AppRateState.NEGATIVE_TEXT) {
            showKeyboard(feedbackText);
        } else {
            hideKeyboard(feedbackText);
        }
    }

    /**
     * GONE rather than INVISIBLE, so outside the negative states the field takes no space.
     */
    @BindingAdapter("rateApp:feedbackText")
    public static void setFeedbackTextVisibility(WEditText feedbackText, AppRateState state) {
        if (state == AppRateState.NEGATIVE || state == AppRateState.NEGATIVE_TEXT) {
            feedbackText.setVisibility(View.VISIBLE);
        } else {
            feedbackText.setVisibility(View.GONE);
        }
    }

    /**
     * NEGATIVE_TEXT and null match no branch, so the title keeps the text and style of the
     * previous state; going from NEGATIVE to NEGATIVE_TEXT leaves the NEGATIVE title in place.
     */
    @BindingAdapter("rateApp:titleText")
    public static void setTitleText(WTextView titleView, AppRateState state) {
        if (state == AppRateState.INITIAL) {
            titleView.setText(buildStyledTitle(titleView.getResources().getString(R.string.hello_there), titleView.getResources().getString(R.string.love_whisper)));
            titleView.setStyle(WTextView.FontStyle.NORMAL);
        } else if (state == AppRateState.POSITIVE) {
            titleView.setText(buildStyledTitle(titleView.getResources().getString(R.string.glad_you_like_us), titleView.getResources().getString(R.string.give_us_a_rate)));
            titleView.setStyle(WTextView.FontStyle.NORMAL);
        } else if (state == AppRateState.NEGATIVE) {
            titleView.setText(titleView.getResources().getString(R.string.good_graces));
            titleView.setStyle(WTextView.FontStyle.BOLD);
        }
    }

    /**
     * Joins the two strings with no separator, puts a bold span over the start and a normal span
     * over all of line2, so the second part keeps regular weight.
     */
    private static SpannableStringBuilder buildStyledTitle(String line1, String line2) {
        StyleSpan b = new StyleSpan(Typeface.BOLD);
        StyleSpan s = new StyleSpan(Typeface.NORMAL);

        String fullText = line1 + line2;
        SpannableStringBuilder sb = new SpannableStringBuilder(fullText);
        int len = line1.length();
        sb.setSpan(b, 0, len - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(s, len, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    /**
     * The first analytics flag is false only on the negative path, and the second is the inverse
     * of closeForever; true stores the rated flag, false instead resets the lookback window.
     */
    public void closeDialog(boolean closeForever) {
        if (dialogRef.get() != null) {
            dialogRef.get().dismiss();

            if (state == AppRateState.NEGATIVE || state == AppRateState.NEGATIVE_TEXT) {
                WhisperAnalytics.trackRateAppPromptDismissed(false, !closeForever, false);
            } else {
                WhisperAnalytics.trackRateAppPromptDismissed(true, !closeForever, false);
            }

            if (closeForever) {
                WhisperPreferences.setHasRatedApp();
            } else {
                WhisperPreferences.resetRatingLookbackWindow();
            }
        }
    }

    /**
     * Every submit dismisses and stores the rated flag before branching, so it is kept even if the
     * later steps fail. NEGATIVE_TEXT sends the typed text with the argument 1, POSITIVE opens the
     * store listing, and INITIAL or NEGATIVE only dismiss.
     */
    public void onSubmit(CharSequence feedbackText) {
        if (dialogRef.get() != null) {
            AlertDialog alertDialog = dialogRef.get();
            alertDialog.dismiss();

            WhisperPreferences.setHasRatedApp();

            if (state == AppRateState.NEGATIVE_TEXT) {
                WhisperRemoteClient.getInstance().sendReviewFeedback(feedbackText.toString(), 1);
                WhisperAnalytics.trackRateAppPromptDismissed(false, false, true);
            } else if (state == AppRateState.POSITIVE) {
                WhisperAnalytics.trackRateAppPromptDismissed(true, false, true);

                Uri uri = Uri.parse("market://details?id=" + alertDialog.getContext().getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);

                // startActivity would throw ActivityNotFoundException if nothing handles the
                // market URI, so installed handlers are checked first and a short toast is shown
                // when there are none.
                if (alertDialog.getContext().getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                    startActivityWithLog(alertDialog.getContext(), i);
                } else {
                    Toast.makeText(alertDialog.getContext(), alertDialog.getContext().getString(R.string.missing_google_play), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Focus comes first because showSoftInput only opens the keyboard for the view that has focus.
     */
    private static void showKeyboard(EditText feedbackText) {
        feedbackText.requestFocus();

        Context context = feedbackText.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(feedbackText, 0);
    }

    private static void hideKeyboard(EditText feedbackText) {
        feedbackText.clearFocus();

        Context context = feedbackText.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder binder = feedbackText.getWindowToken();
        imm.hideSoftInputFromWindow(binder, 0);
    }

    @Bindable
    public AppRateState getState() {
        return state;
    }

    /**
     * Notifies even when the value is unchanged, so each call reruns the adapters; in
     * NEGATIVE_TEXT every keystroke shows the keyboard again.
     */
    public void setState(AppRateState state) {
        this.state = state;
        // id of the bindable state property
        notifyPropertyChanged(1);
    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
