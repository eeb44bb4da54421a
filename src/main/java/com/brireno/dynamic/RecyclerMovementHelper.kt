/*
 * Adds drag-to-reorder and swipe-to-reveal actions to a RecyclerView through ItemTouchHelper.
 * Swiping a row past buttonWidth pins it aside over an EDIT button (swipe right) or a DELETE
 * button (swipe left). The next tap closes the row and, if it landed on that button, reports the
 * row's position. The release, tap-down and tap-up phases are tracked by replacing the
 * RecyclerView's single OnTouchListener in turn; these listeners share swiping, buttonsState,
 * buttonRect and currentViewHolder with onChildDraw, onDraw and convertToAbsoluteDirection.
 */
package com.brireno.dynamic

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

class RecyclerMovementHelper(
    private val onRowMoved: (fromPosition: Int, toPosition: Int) -> Unit,
    private val onRowSwiped: (position: Int) -> Unit,
    private val onLeftClicked: (position: Int) -> Unit,
    private val onRightClicked: (position: Int) -> Unit,
) : ItemTouchHelper.Callback() {
    /**
     * Raw pixels, not scaled by density; it is also the swipe distance needed to open a button and
     * the offset at which the row stays pinned.
     */
    private val buttonWidth: Float = 300f
    /**
     * Last row passed to onChildDraw; onDraw paints buttons behind it until the reset listener
     * clears it.
     */
    private var currentViewHolder: RecyclerView.ViewHolder? = null
    /**
     * Set on swipe release; while true, convertToAbsoluteDirection reports no movement, so
     * ItemTouchHelper does not finish the swipe.
     */
    private var swiping = false
    private var buttonsState: ButtonsState = ButtonsState.GONE
    /**
     * Bounds of the currently visible button, recorded in drawButtons and hit-tested on the
     * closing tap.
     */
    private var buttonRect: RectF? = null
    /**
     * Vertical inset of the buttons, 4 dp; e.g. 11 px at density 2.75 after truncation.
     */
    private val margin = getPx(4)

    fun getDp(px: Int): Int {
        return (px / Resources.getSystem().displayMetrics.density).toInt()
    }

    /**
     * Multiplies by the system display density and truncates, so the argument is treated as dp.
     */
    fun getPx(px: Int): Int {
        return (px * Resources.getSystem().displayMetrics.density).toInt()
    }

    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        // The first call after a release returns 0, so no direction is allowed and the swipe does
        // not complete. The flag then stays true only while a button is open, which keeps blocking
        // movement until the reset listener clears it.
        if (swiping) {
            swiping = buttonsState != ButtonsState.GONE
            return 0
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        return ItemTouchHelper.Callback.makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        )
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning true tells ItemTouchHelper the move happened, so onRowMoved is expected to
        // move the item in the adapter's data.
        onRowMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        onRowSwiped(viewHolder.bindingAdapterPosition)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        userDX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        var dX = userDX
        // With no button open, each swipe frame reinstalls the swipe listener so it captures the
        // latest dX for the release check.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (buttonsState != ButtonsState.GONE) {
                // Keep the row pinned open while a button is shown
                if (buttonsState == ButtonsState.LEFT_VISIBLE) dX = max(dX, buttonWidth)
                // e.g. with RIGHT_VISIBLE, a finger at dX -120 still draws the row at -300.
                if (buttonsState == ButtonsState.RIGHT_VISIBLE) dX = min(dX, -buttonWidth)
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            } else attachSwipeListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
        // Draws the row in every action state while no button is open; the call above covers open
        // rows during a swipe.
        if (buttonsState == ButtonsState.GONE) super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        currentViewHolder = viewHolder
    }

    /**
     * This is not an override of the callback, so the buttons appear only if some caller passes
     * its canvas here.
     */
    fun onDraw(c: Canvas) {
        if (currentViewHolder != null) {
            drawButtons(c, currentViewHolder!!)
        }
    }

    /**
     * Both buttons are painted every time. For a row spanning 0..1080 by 200..400 with an 11 px
     * margin, EDIT is (0,211,300,389) and DELETE is (780,211,1080,389).
     */
    private fun drawButtons(c: Canvas, viewHolder: RecyclerView.ViewHolder) {
        val buttonWidthWithoutPadding = buttonWidth - 0
        val corners = 0f

        val itemView = viewHolder.itemView
        val p = Paint()

        val leftButton = RectF(
            itemView.left.toFloat(),
            itemView.top.toFloat() + margin,
            itemView.left + buttonWidthWithoutPadding,
            itemView.bottom.toFloat() - margin
        )
        p.color = Color.BLUE
        c.drawRoundRect(leftButton, corners, corners, p)
        drawText("EDIT", c, leftButton, p)

        val rightButton = RectF(
            itemView.right - buttonWidthWithoutPadding,
            itemView.top.toFloat() + margin,
            itemView.right.toFloat(),
            itemView.bottom.toFloat() - margin
        )
        p.color = Color.RED
        c.drawRoundRect(rightButton, corners, corners, p)
        drawText("DELETE", c, rightButton, p)

        println(buttonsState)
        // Cleared first, so a closed row leaves no tap target.
        buttonRect = null
        when (buttonsState) {
            ButtonsState.LEFT_VISIBLE -> buttonRect = leftButton
            ButtonsState.RIGHT_VISIBLE -> buttonRect = rightButton
            else -> {}
        }
    }

    // Draws the label centered inside the button
    private fun drawText(text: String, c: Canvas, button: RectF, p: Paint) {
        // The baseline sits half the text size below the center, approximating vertical centering;
        // e.g. centerY 300 gives baseline 330. The paint is left white, so callers set the fill
        // color before each rectangle.
        val textSize = 60f
        p.color = Color.WHITE
        p.isAntiAlias = true
        p.textSize = textSize
        val textWidth = p.measureText(text)
        c.drawText(text, button.centerX() - textWidth / 2, button.centerY() + textSize / 2, p)
    }

    // On release, opens the buttons if the row was swiped past the button width
    private fun attachSwipeListener(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Replaces any earlier listener; returning false lets RecyclerView and ItemTouchHelper
        // still handle the event.
        recyclerView.setOnTouchListener { v, event ->
            swiping = event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP
            if (swiping) {
                // Swiping left past the width, e.g. dX -350, opens DELETE; swiping right past it
                // opens EDIT; any dX within ±300 leaves the row closed.
                if (dX < -buttonWidth) buttonsState = ButtonsState.RIGHT_VISIBLE
                else if (dX > buttonWidth) buttonsState = ButtonsState.LEFT_VISIBLE
                if (buttonsState != ButtonsState.GONE) {
                    attachDownListener(c, recyclerView, viewHolder, dY, actionState, isCurrentlyActive)
                    for (i in 0 until recyclerView.childCount) {
                        // Disabling child clicks keeps the closing tap from also triggering a row
                        // click.
                        recyclerView.getChildAt(i).isClickable = false
                    }
                }
            }
            false
        }
    }

    private fun attachDownListener(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN)
                // Only a fresh touch arms the reset, so the release that opened the buttons cannot
                // also close them.
                attachResetListener(c, recyclerView, viewHolder, dY, actionState, isCurrentlyActive)
            return@setOnTouchListener false
        }
    }

    // On release, closes the row and dispatches a click if it landed on the visible button
    private fun attachResetListener(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        recyclerView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Redraws the row at dX 0 with the canvas captured earlier, moving it back to the
                // closed position.
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    0f,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
                // Ends the listener chain; the next swipe frame with no button open installs a new
                // swipe listener.
                recyclerView.setOnTouchListener(::noTouch)
                swiping = false
                for (i in 0 until recyclerView.childCount) {
                    recyclerView.getChildAt(i).isClickable = true
                }
                // The event coordinates are relative to the RecyclerView, which matches the
                // rectangle built from itemView bounds.
                buttonRect?.takeIf { it.contains(event.x,event.y) }
                    ?.run {
                        when (buttonsState) {
                            ButtonsState.LEFT_VISIBLE -> onLeftClicked(viewHolder.bindingAdapterPosition)
                            ButtonsState.RIGHT_VISIBLE -> onRightClicked(viewHolder.bindingAdapterPosition)
                            else -> {}
                        }
                    }
                buttonsState = ButtonsState.GONE
                // Clearing the holder stops onDraw from painting buttons for this row.
                currentViewHolder = null
            }
            return@setOnTouchListener false
        }
    }

    private fun noTouch(v: View, event: MotionEvent): Boolean = false

    /**
     * A long press starts a drag, which reaches onMove and onRowMoved.
     */
    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = true
}
