/*
 * Builds the PIN screen in code and checks the PIN as soon as the fourth digit is typed. checkPin
 * compares it with the locally kept PIN when there is one and otherwise asks the server; both
 * paths end in unlock or fail. Unlock marks Pin validated for the whole process and publishes
 * pin_complete. Fail clears the field, shows the error and publishes pinfailed. Cancel and the
 * back key share one path that pops the fragment and publishes pin_cancel.
 */
package sh.whisper.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import sh.whisper.R;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.Pin;
import sh.whisper.ui.WButton;
import sh.whisper.ui.WEditText;
import sh.whisper.ui.WTextView;

/**
 * The PIN entry that "showpin" opens over chat and activity. Four digits that match the PIN of
 * this device unlock them for the session and answer "pin_complete"; cancel or back answers
 * "pin_cancel". When the device keeps no PIN (an account restored from backup), the server checks
 * the entered one (/user/validate).
 */
public class PinFragment extends BaseFragment implements WRequestListener {

    /**
     * Also the input's maximum length, so a complete entry is exactly this many digits.
     */
    public static final int PIN_LENGTH = 4;

    private WEditText pinInput;
    private WTextView messageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        // Clickable so taps are consumed here and do not reach the views underneath.
        root.setClickable(true);

        WTextView title = new WTextView(getContext());
        title.setText(R.string.pin_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        pinInput = new WEditText(getContext());
        pinInput.setId(R.id.pin_input);
        // Numeric keypad with the digits masked.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps the text at PIN_LENGTH, so the watcher's length test can only
        // match the full entry.
        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        pinInput.setGravity(Gravity.CENTER);
        pinInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing 1, 2 and 3 does nothing; the fourth digit calls
                // checkPin("1234"). Clearing the field after a failure gives length 0, so no check
                // runs.
                if (s.length() == PIN_LENGTH) {
                    checkPin(s.toString());
                }
            }
        });
        root.addView(pinInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new WTextView(getContext());
        messageView.setTextColor(Color.RED);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        WButton cancel = new WButton(getContext());
        cancel.setText(R.string.pin_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        root.addView(cancel);
        return root;
    }

    void checkPin(String entered) {
        String stored = WhisperPreferences.getPin();
        // The text "unset" counts as no PIN, the same as empty or null.
        if (!TextUtils.isEmpty(stored) && !"unset".equals(stored)) {
            if (stored.equals(entered)) {
                // A local match unlocks at once, with no network call.
                unlock();
            } else {
                fail();
            }
        } else {
            // Nothing kept here to compare with: the server checks the entered PIN. It is stored
            // only while the request is built, and kept once the server accepts it.
            WhisperPreferences.setPin(entered);
            WhisperRemoteClient.getInstance().validatePin((id, ok, data) -> {
                if (ok) {
                    WhisperPreferences.setPin(entered);
                }
                onComplete(id, ok, data);
            });
            WhisperPreferences.setPin(stored);
        }
    }

    private void unlock() {
        Pin.setValidated(true);
        EventBus.publishEvent("pin_complete");
    }

    private void fail() {
        WhisperAnalytics.trackEvent2("PIN Fail");
        // The null checks cover a call that arrives before the view was built.
        if (pinInput != null) {
            pinInput.setText("");
        }
        if (messageView != null) {
            messageView.setText(R.string.pin_wrong);
        }
        // Published after the field is cleared, so listeners see the screen ready for a new entry.
        EventBus.publishEvent("pinfailed");
    }

    private void cancel() {
        WhisperAnalytics.trackEvent2("PIN Cancel");
        // Pops the fragment first, then tells listeners the entry was cancelled.
        EventBus.publishEvent("pop_back_stack");
        EventBus.publishEvent("pin_cancel");
    }

    @Override
    public boolean isBackHandled() {
        // Claims every back press, so back always goes through cancel and publishes pin_cancel.
        return true;
    }

    @Override
    public void dispatchBackPressed() {
        cancel();
    }

    @Override
    public void onComplete(int requestId, final boolean success, Bundle data) {
        // A detached fragment ignores the answer; it has no activity to run on.
        if (getActivity() == null) {
            return;
        }
        // unlock and fail touch views, so they run on the main thread whatever thread delivered
        // the result.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    unlock();
                } else {
                    fail();
                }
            }
        });
    }
}
