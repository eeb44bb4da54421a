/*
 * Both public methods build a new alert through the app's dialog builder with the same title and
 * an OK button; only the message differs. The caller picks the counted text when the goal count is
 * known.
 */
package sh.whisper.ui;

import android.content.Context;

import sh.whisper.R;

/**
 * Dialog behind the info icon next to featured groups: it tells how a group gets featured, with
 * the member count a group must reach when the server gave one.
 */
public class VerifiedFeedsInfoDialog {

    private final Context context;

    public VerifiedFeedsInfoDialog(Context context) {
        this.context = context;
    }

    public void showGoalCountInfo(int count) {
        // The count is formatted into the string resource's placeholder.
        show(context.getString(R.string.featured_groups_info_count, count));
    }

    public void showGenericGoalInfo() {
        show(context.getString(R.string.featured_groups_info_generic));
    }

    private void show(String message) {
        new WhisperAlertDialogBuilder(context)
                .setTitle(context.getString(R.string.featured_groups_info_title))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
