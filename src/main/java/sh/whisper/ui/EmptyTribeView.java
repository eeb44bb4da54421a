/*
 * Scroll view that, from each of its constructors, inflates the empty_tribe_view layout into
 * itself as its only content.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.core.widget.NestedScrollView;

import sh.whisper.R;

public class EmptyTribeView extends NestedScrollView {

    public EmptyTribeView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // NestedScrollView accepts only one direct child, so this layout must have a single root
        // view.
        layoutInflater.inflate(R.layout.empty_tribe_view, this);
    }

    public EmptyTribeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public EmptyTribeView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView();
    }
}
