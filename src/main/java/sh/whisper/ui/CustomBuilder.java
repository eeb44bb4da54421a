/*
 * An alert dialog builder that installs inflated custom title and message layouts and sends
 * setTitle and setMessage text to those views instead of the default dialog fields.
 */
package sh.whisper.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import sh.whisper.R;

public class CustomBuilder extends AlertDialog.Builder {
    private WTextView titleView = null;
    private WTextView messageView = null;

    public CustomBuilder(Context context) {
        super(context);
        View title = View.inflate(context, R.layout.alert_dialog_title, null);
        titleView = (WTextView) title.findViewById(R.id.alertTitle);
        // The custom title replaces the default title area, which is why the setTitle overrides
        // write into titleView.
        this.setCustomTitle(title);

        View content = View.inflate(context, R.layout.alert_dialog_message, null);
        messageView = (WTextView) content.findViewById(R.id.message);
        // If a caller later calls setView, this message layout is replaced, and setMessage then
        // writes to a view that is no longer shown.
        this.setView(content);
    }

    @Override
    public CustomBuilder setMessage(int message) {
        // The overrides never call the base setters, and they return CustomBuilder so that chained
        // calls keep this type.
        messageView.setText(message);
        return this;
    }

    @Override
    public CustomBuilder setTitle(int title) {
        titleView.setText(title);
        return this;
    }

    @Override
    public CustomBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    @Override
    public CustomBuilder setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

}
