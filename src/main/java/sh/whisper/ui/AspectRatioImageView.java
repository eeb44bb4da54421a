/*
 * Measures an image view so that, at the width the parent offers, its height keeps the drawable's
 * own proportions. Without a drawable, or when the drawable reports no positive intrinsic width,
 * it measures as a plain ImageView.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d != null){
            // scale the height to keep the drawable's aspect ratio
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Intrinsic width is -1 for drawables with no natural size, and the check below sends
            // those to the default measuring.
            int heightDimension = d.getIntrinsicWidth();
            if (heightDimension > 0) {
                // Multiplying before dividing keeps integer precision: width 300 and a 400x200
                // drawable give 300 * 200 / 400 = 150.
                int height = width * d.getIntrinsicHeight() / heightDimension;
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
