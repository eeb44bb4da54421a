/*
 * Grid cell for the related whispers under a whisper; it adds nothing to WWhisperCell beyond being
 * built from a layout.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid cell of the related whispers under a whisper in the older browser; a whisper cell whose
 * tap opens the related whisper.
 */
public class WRelatedWhisperCell extends WWhisperCell {

    public WRelatedWhisperCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
