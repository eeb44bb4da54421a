/*
 * Feeds every touch to a GestureDetector whose callbacks forward confirmed single taps and double
 * taps to one listener. With no listener set, the taps are still consumed but do nothing.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Whisper image of the big cells: a single tap opens the whisper, a double tap hearts it.
 */
public class WDoubleTapAspectImageView extends AspectImageView {

    public interface WOnTapListener {
        void onSingleTap();

        void onDoubleTap();
    }

    private WOnTapListener onTapListener;
    private final GestureDetector gestureDetector;

    public WDoubleTapAspectImageView(Context context) {
        this(context, null);
    }

    public WDoubleTapAspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes onTouchEvent claim the gesture, so the
                // view keeps receiving the events that make up a tap.
                return true;
            }

            // Fires only after the double-tap timeout passes without a second tap, so the first
            // tap of a double tap never triggers onSingleTap.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setWOnTapListener(WOnTapListener listener) {
        this.onTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default handling runs only when the detector did not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
