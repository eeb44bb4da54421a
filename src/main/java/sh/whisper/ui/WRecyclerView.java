/*
 * A RecyclerView that slows vertical flings by the shared flingScale factor and leaves horizontal
 * fling velocity unchanged.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class WRecyclerView extends RecyclerView {

    public WRecyclerView(Context context) {
        super(context);
    }

    public WRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // With the default 0.5, a vertical fling of 4000 px/s becomes 2000; the int cast drops any
        // fraction.
        return super.fling(velocityX, (int)(velocityY * flingScale)) ;
    }

    static float flingScale = 0.5f;
}
