// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads; no served version has this API):
// an ad network. Nothing is loaded: every ad request ends in onAdFailedToLoad with ERROR_CODE_NO_FILL (3).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view a native ad's main image or video is shown in. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
