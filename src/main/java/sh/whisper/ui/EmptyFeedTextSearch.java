/*
 * Builds its whole layout in the constructor: a non-scrollbar scroll view holding a white vertical
 * column. The column has a centered, multi-line heading taken from a string resource, with a
 * categories container below it. The container is set to swap category fragments, padded, added to
 * the column and told to start loading at once. Both children share one set of full-width,
 * wrap-height layout params, and 10dp is the unit for all padding.
 */
package sh.whisper.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import sh.whisper.R;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

/**
 * Shown when a text search returns no results, followed by the list of categories.
 */
public class EmptyFeedTextSearch extends NestedScrollView {

    public EmptyFeedTextSearch(Context context) {
        super(context);
        setUpLayout();
    }

    private void setUpLayout(){
        this.setVerticalScrollBarEnabled(false);

        final LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.WHITE);
        final Resources res = getResources();
        // 10dp is converted to pixels for the screen density and rounded; at density 2.0 it
        // becomes 20 px.
        final int padding = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics()));

        //heading
        final WTextView textView = new WTextView(getContext());
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setSingleLine(false);
        // The top padding is three units (30dp at density 1.0), which pushes the heading down from
        // the top edge.
        textView.setPadding(padding, padding * 3, padding, padding);
        textView.setTextSize(COMPLEX_UNIT_SP, 18);
        textView.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.WDarkGrey_v5)));
        textView.setGravity(Gravity.CENTER);
        textView.setText(res.getString(R.string.no_search_results));
        ll.addView(textView);

        //CategoryContainer
        final CategoriesContainer container = new CategoriesContainer(getContext());
        // Set before startLoading so the setting is in place when categories load.
        container.setShouldSwapCategoryFragment(true);
        // The same LayoutParams object as the heading is reused, so changing it later would affect
        // both views.
        container.setLayoutParams(lp);
        container.setPadding(padding, padding, padding, padding);
        ll.addView(container);
        container.startLoading();

        // A NestedScrollView accepts only one direct child, so every view is placed inside the
        // single column.
        this.addView(ll);

    }
}
