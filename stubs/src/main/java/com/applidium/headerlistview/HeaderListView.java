// Stand-in for HeaderListView (com.applidium.headerlistview, not served): a working list view with section headers.
// A SectionAdapter describes sections of rows; the list shows each section header (when the section has one)
// followed by its rows, and hands row clicks back as (section, row).
package com.applidium.headerlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {
    private final ListView listView;

    public HeaderListView(Context context) {
        this(context, null);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only a plain ListView is added; the library's HeaderListView also keeps the current
     * section's header pinned at the top while the list scrolls.
     */
    public HeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(SectionAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    public void setListViewDividerDrawable(Drawable divider, int dividerHeight) {
        listView.setDivider(divider);
        listView.setDividerHeight(dividerHeight);
    }
}
