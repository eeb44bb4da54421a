/*
 * Draws a horizontal divider below each visible RecyclerView child, spanning the list's width
 * minus its horizontal padding. The drawable comes either from the theme's android:listDivider
 * attribute or from an explicit drawable resource, and its intrinsic height sets the divider's
 * thickness.
 */
package com.brireno.dynamic

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration : RecyclerView.ItemDecoration {
    private val divider: Drawable?

    constructor(context: Context) {
        val styledAttributes = context.obtainStyledAttributes(ATTRS)
        divider = styledAttributes.getDrawable(0)
        // Typed arrays are pooled and must be recycled once read.
        styledAttributes.recycle()
    }

    constructor(context: Context, resId: Int) {
        divider = ContextCompat.getDrawable(context, resId)
    }

    override fun onDraw(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val layoutParams =
                child.layoutParams as RecyclerView.LayoutParams
            // Starting at the child's bottom plus its bottom margin places the divider in the
            // margin gap; e.g. bottom 200, margin 8 and intrinsic height 2 give bounds 208 to 210.
            val top = child.bottom + layoutParams.bottomMargin
            val bottom = top + divider!!.intrinsicHeight

            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(c)
        }
    }

    companion object {
        private val ATTRS = intArrayOf(
            android.R.attr.listDivider
        )
    }
}
