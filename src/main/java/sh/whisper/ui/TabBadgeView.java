/*
 * Each subclass passes the event names it cares about and supplies readCount. The base class
 * styles the bubble, subscribes to those events while attached and turns each event into a fresh
 * read. It starts hidden, so nothing shows until the first refresh finds a count above 0.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;

/**
 * Red count bubble of the bottom tabs. It shows the count its subclass reads, "9+" above 9, and
 * hides at 0; it reads again on each of its events while it is attached.
 */
abstract class TabBadgeView extends WTextView implements Subscriber {

    private final String[] events;

    TabBadgeView(Context context, AttributeSet attrs, String... events) {
        super(context, attrs);
        this.events = events;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        setPadding(pad, 0, pad, 0);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.RED);
        // The corner radius is three times the padding, 12 dp, for example 24 px at a density of
        // 2.
        bubble.setCornerRadius(pad * 3);
        setBackground(bubble);
        setVisibility(GONE);
    }

    protected abstract int readCount();

    static String badgeText(int count) {
        // Counts of 10 and above give "9+"; counts from 0 to 9 give their digits.
        return count > 9 ? "9+" : String.valueOf(count);
    }

    void refresh() {
        int count = readCount();
        // Zero and negative counts both hide the bubble. The text is set only when it will be
        // seen.
        if (count > 0) {
            setText(badgeText(count));
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (String e : events) {
            EventBus.subscribe(e, this);
        }
        // Reads once on attach, because events fired while the view was detached were not
        // received.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        for (String e : events) {
            EventBus.unsubscribe(e, this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void event(String eventName, String eventValue, Bundle notificationBundle) {
        // Posting moves the read to the UI thread, whichever thread published the event.
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }
}
