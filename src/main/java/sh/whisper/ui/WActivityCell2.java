package sh.whisper.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sh.whisper.Whisper;
import sh.whisper.data.FeedItem;

/**
 * One row of the activity tab: the notification's image, its message and how long ago it came.
 * Unread rows show their message in bold.
 */
public class WActivityCell2 extends LinearLayout {

    private FeedItem notification;
    private final ImageView imageView;
    private final WTextView messageView;
    private final WTextView timeView;

    public WActivityCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        int size = pad * 4;
        setPadding(pad, pad, pad, pad);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(size, size);
        imageParams.setMarginEnd(pad);
        addView(imageView, imageParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        messageView = new WTextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        timeView = new WTextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(messageView);
        texts.addView(timeView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public FeedItem getNotification() {
        return notification;
    }

    public void setNotification(FeedItem notification) {
        this.notification = notification;
        messageView.setText(notification.alertMessage);
        messageView.setTypeface(messageView.getTypeface(), notification.read ? Typeface.NORMAL : Typeface.BOLD);
        timeView.setText(notification.timestamp != null
                ? DateUtils.getRelativeTimeSpanString(notification.timestamp * DateUtils.SECOND_IN_MILLIS) : null);
        imageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(notification.circleImageUrl)) {
            Whisper.picasso.load(notification.circleImageUrl).fit().centerCrop().into(imageView);
        }
    }
}
