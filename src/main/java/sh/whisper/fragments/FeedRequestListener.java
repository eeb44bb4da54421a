/*
 * Receives a remote request's completion and, only for request code 61, posts a ResultRunnable
 * carrying the response onto the UI thread of the fragment's attached activity. Other codes are
 * ignored.
 */
package sh.whisper.fragments;

import android.os.Bundle;

import sh.whisper.data.FeedItem;
import sh.whisper.remote.WRequestListener;

class FeedRequestListener implements WRequestListener {
    final WActivityFragment fragment;
    final FeedItem feedItem;

    FeedRequestListener(WActivityFragment fragment,
                        final FeedItem feedItem) {
        this.fragment = fragment;
        this.feedItem = feedItem;
    }

    @Override
    public void onComplete(int requestCode, boolean cancelled, final Bundle response) {
        if (requestCode == 61) {
            // When no activity is attached, the result is dropped instead of being posted.
            if (WActivityFragment.attachedActivityOf(fragment) != null) {
                WActivityFragment.attachedActivityOf(fragment).runOnUiThread(new ResultRunnable(this, response));
            }
        }
    }
}
