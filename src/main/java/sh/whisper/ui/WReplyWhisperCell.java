/*
 * A whisper cell for the horizontal reply row that carries layout params of its own from the
 * moment it is built.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One reply in the browser's horizontal reply row: a whisper cell that comes with its own
 * layout params, because the row sets their width before the cell has a parent.
 */
public class WReplyWhisperCell extends WWhisperCell {

    public WReplyWhisperCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These are RecyclerView's own child params, so the row can read and change their width
        // before the cell is attached; the height fills the row.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
