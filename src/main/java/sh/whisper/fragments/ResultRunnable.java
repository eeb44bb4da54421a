/*
 * Handles a request response on the UI thread, acting on its result code through the fragment and
 * feed item held by the originating FeedRequestListener. Depending on the code, it opens the
 * whisper's notification, deletes its notifications by wid, or shows a short retry toast.
 */
package sh.whisper.fragments;

import android.os.Bundle;
import android.widget.Toast;

import sh.whisper.R;
import sh.whisper.Whisper;

class ResultRunnable implements Runnable {
    final FeedRequestListener listener;
    final Bundle response;

    ResultRunnable(FeedRequestListener listener, final Bundle response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        // A null response does nothing at all, not even the retry toast.
        if (response != null) {
            int rc = response.getInt("rc");
            // 200 opens the notification, 404 deletes the whisper's notifications, and any other code, 0
            // included when "rc" is absent, shows a retry toast.
            if (rc == 200) {
                WActivityFragment.openWhisperNotificationOf(listener.fragment, listener.feedItem);
            } else if (rc == 404) {
                WActivityFragment.deleteNotificationOf(listener.fragment, listener.feedItem.wid);
            } else {
                // The toast is built with the application context, while its text comes from the
                // fragment's resources.
                Toast.makeText(Whisper.getAppContext(),
                        listener.fragment.getResources().getString(R.string.oops_try_again),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
