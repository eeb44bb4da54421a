/*
 * Alert dialog builder that puts inflated custom title and message layouts into the dialog and
 * routes every setTitle and setMessage overload to their text views, returning itself for
 * chaining.
 */
package sh.whisper.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import sh.whisper.R;

public class WhisperAlertDialogBuilder extends AlertDialog.Builder{

    private WTextView titleView = null;
    private WTextView messageView = null;

    public WhisperAlertDialogBuilder(Context context) {
        super(context);
        // Both layouts are inflated here, so the text views exist before any setter runs; the
        // overrides write straight to them.
        View custom_title = View.inflate(context, R.layout.alert_dialog_title, null);
        titleView = (WTextView) custom_title.findViewById(R.id.alertTitle);
        setCustomTitle(custom_title);

        View message = View.inflate(context, R.layout.alert_dialog_message, null);
        messageView = (WTextView) message.findViewById(R.id.message);
        // The message layout becomes the dialog's content view.
        setView(message);
    }

    @Override
    public WhisperAlertDialogBuilder setMessage(int messageId) {
        messageView.setText(messageId);
        return this;
    }

    @Override
    public WhisperAlertDialogBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    @Override
    public WhisperAlertDialogBuilder setTitle(int titleId) {
        titleView.setText(titleId);
        return this;
    }

    @Override
    public WhisperAlertDialogBuilder setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }
}
