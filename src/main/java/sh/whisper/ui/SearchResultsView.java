/*
 * Builds, in code, a vertically scrolling white column with a centered no-results message above a
 * category grid. The constructor lays everything out and starts the grid loading at once, so the
 * view is ready to show as soon as it is created.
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

public class SearchResultsView extends NestedScrollView {

    public SearchResultsView(Context context) {
        super(context);
        buildLayout();
    }

    private void buildLayout() {
        setVerticalScrollBarEnabled(false);
        // container
        final LinearLayout container = new LinearLayout(getContext());
        // NestedScrollView takes a single direct child, so the message and the grid go into one
        // vertical LinearLayout.
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        Resources res = getResources();
        // 10 dp is converted to pixels and rounded; at density 2.0 this gives 20 px, which is used
        // on all sides and tripled above the message.
        final int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics()));

        // text
        WTextView noResultsText = new WTextView(getContext());
        // These params, full width and wrap-content height, are shared by the message and the
        // grid.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noResultsText.setLayoutParams(params);
        noResultsText.setSingleLine(false);
        noResultsText.setPadding(padding, padding * 3, padding, padding);
        noResultsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        noResultsText.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.WDarkGrey_v5)));
        noResultsText.setGravity(Gravity.CENTER);
        noResultsText.setText(res.getString(R.string.no_search_results));
        container.addView(noResultsText);

        // grid
        CategoriesContainer categoriesContainer = new CategoriesContainer(getContext());
        categoriesContainer.setShouldSwapCategoryFragment(true);
        categoriesContainer.setLayoutParams(params);
        categoriesContainer.setPadding(padding, padding, padding, padding);
        container.addView(categoriesContainer);
        categoriesContainer.startLoading();
        addView(container);
    }
}
