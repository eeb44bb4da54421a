/*
 * List row for one conversation that pairs a preview cell with a hidden edit column holding a
 * checkbox. While attached to a window, it listens on the event bus for show and hide bulk edit
 * events. In bulk edit mode, tapping the preview or the checkbox toggles the selection and writes
 * it through WCore. Otherwise, a tap publishes an event to open the conversation and a long press
 * asks to open or close bulk edit. setC must supply the conversation before clicks can act on it.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import sh.whisper.R;
import sh.whisper.data.C;
import sh.whisper.data.WCore;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.tracking.Analytics;

public class WConversationEditableCell extends RelativeLayout implements Subscriber {
    /**
     * Pixel sizes are converted from dip once per cell. Field initializers run after the
     * superclass constructor, so resources are already available here.
     */
    private int rowHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DIP, this.getResources().getDisplayMetrics());
    private int rowWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_WIDTH_DIP, this.getResources().getDisplayMetrics());
    private int dividerWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, this.getResources().getDisplayMetrics());
    private C conversation;
    private WConversationPreviewCell previewCell;
    private boolean bulkEditMode;

    private CheckBox checkBox;
    /**
     * Fixed-width edit column, hidden until bulk edit is shown. Its id is the anchor the preview
     * cell is laid out beside.
     */
    FrameLayout editFrame;

    public static final int ROW_HEIGHT_DIP = 70;
    public static final int ROW_WIDTH_DIP = 50;

    /**
     * Construction order matters: the edit frame must exist with its id before the preview cell is
     * placed RIGHT_OF it. The top divider is added last, so it draws above both.
     */
    public WConversationEditableCell(Context context) {
        super(context);
        // Initialize main view
        this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, rowHeightPx));

        // Initialize editable Views
        setupEditableViews(context);

        // Initialized uneditable Views
        setupWConversationPreviewCell(context);

        // Setup background divider line
        View divider = new View(getContext());
        LayoutParams dividerParam = new LayoutParams(LayoutParams.MATCH_PARENT, dividerWidthPx);
        dividerParam.addRule(ALIGN_PARENT_TOP);
        divider.setLayoutParams(dividerParam);
        divider.setBackgroundColor(getResources().getColor(R.color.ListDivider));

        this.addView(divider);

    }

    private void setupAndAddCheckbox(Context context) {
        checkBox = new CheckBox(context);
        checkBox.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        checkBox.setButtonDrawable(R.drawable.btn_check_holo_light);
        checkBox.setChecked(false);

        //Allow checkbox buttons to be responsive
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDatabaseCheckedState();
            }
        });

        editFrame.addView(checkBox);
    }

    /**
     * Adds a vertical one-dip line on the right of the edit column, separating it from the
     * preview.
     */
    private void setupAndAddDivider(Context context) {
        // Initialize divider
        View divider = new View(context);
        FrameLayout.LayoutParams dividerParam = new FrameLayout.LayoutParams(dividerWidthPx, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);

        divider.setLayoutParams(dividerParam);
        divider.setBackgroundColor(getResources().getColor(R.color.ListDivider));

        editFrame.addView(divider);
    }

    private void setupEditableViews(Context context) {
        editFrame = new FrameLayout(context);
        editFrame.setId(R.id.edit_frame_layout_id);
        editFrame.setLayoutParams(new LayoutParams(rowWidthPx, LayoutParams.MATCH_PARENT));
        editFrame.setVisibility(GONE);
        setupAndAddCheckbox(context);
        setupAndAddDivider(context);
        this.addView(editFrame);
    }

    private void setupWConversationPreviewCell(Context context) {
        previewCell = new WConversationPreviewCell(context);
        LayoutParams previewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        previewParam.addRule(RIGHT_OF, editFrame.getId());
        previewCell.setLayoutParams(previewParam);

        previewCell.setLongClickable(true);

        previewCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setC has supplied a conversation.
                if (conversation != null) {
                    if(!bulkEditMode) {
                        Bundle b = new Bundle();
                        // The conversation travels as a parcelable under the key "c" to whatever
                        // handles the open-message event.
                        b.putParcelable("c", conversation);
                        EventBus.publish("add_message_fragment", null, b);
                        Analytics.trackEvent("Open Conversation");
                    } else {
                        // In bulk edit, a tap on the preview toggles the checkbox and saves it,
                        // matching a tap on the checkbox itself.
                        checkBox.toggle();
                        updateDatabaseCheckedState();
                    }
                }
            }
        });

        previewCell.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!bulkEditMode) {
                    EventBus.publish("bulk_inbox_edit_open");
                } else {
                    EventBus.publish("bulk_inbox_edit_close");
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });

        this.addView(previewCell);
    }

    @Override
    public void event(String event, String id, Bundle args) {
        if ("show_bulk_edit_cells".equals(event)) {
            updateBulkEditState(true);
        } else if ("hide_bulk_edit_cells".equals(event)) {
            updateBulkEditState(false);
        }
    }

    /**
     * Subscribing only while attached means rows off the window get no bulk edit events. A row
     * attached later keeps its current mode until the next event arrives.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.subscribe("show_bulk_edit_cells", this);
        EventBus.subscribe("hide_bulk_edit_cells", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unsubscribe("show_bulk_edit_cells", this);
        EventBus.unsubscribe("hide_bulk_edit_cells", this);
    }

    /**
     * Also forwards the conversation to the preview cell, which does its own display.
     */
    public void setC(C c) {
        this.conversation = c;
        if (previewCell != null) {
            previewCell.setC(c);
        }
    }

    /**
     * Sets the box without going through the click listener, so nothing is written to the
     * database.
     */
    public void setCheckedState(boolean state) {
        if (checkBox != null) {
            checkBox.setChecked(state);
        }
    }

    /**
     * Leaving bulk edit also unchecks the box on screen, but the stored checked value is not reset
     * here.
     */
    public void updateBulkEditState(boolean showEdits) {
        if (showEdits) {
            bulkEditMode = true;
            editFrame.setVisibility(VISIBLE);
        } else {
            bulkEditMode = false;
            checkBox.setChecked(false);
            editFrame.setVisibility(GONE);
        }
    }

    /**
     * Stores 1 for checked and 0 for unchecked under the conversation id. The conversation must
     * have been set, since its id is read directly.
     */
    public void updateDatabaseCheckedState() {
        int checked;
        if (checkBox.isChecked()) {
            checked = 1;
        } else {
            checked = 0;
        }
        WCore.updateCheckC(getContext(), conversation.id, checked);
    }
}
