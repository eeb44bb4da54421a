/*
 * Builds the row in code: check box, thumbnail, name and last message, then time and unread count
 * at the end. setC binds a conversation, setBulkEditMode switches what a tap does, and
 * setCheckedState restores the box for the bound row. Outside bulk edit a tap publishes
 * add_message_fragment with the conversation. Inside it the tap toggles the box and writes 1 or 0
 * for that row through WCore.updateCheckC.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.WCore;
import sh.whisper.event.EventBus;

/**
 * One conversation in the inbox: the whisper's thumbnail, the partner, last message, time and unread count. A tap opens
 * the chat; in bulk edit a check box in front marks the row (kept in the conversation table, as
 * the bulk actions read it).
 */
public class InboxRowView extends LinearLayout {

    private final CheckBox checkBox;
    private final ImageView thumbnailView;
    private final WTextView nameView;
    private final WTextView messageView;
    private final WTextView timeView;
    private final WTextView unreadView;
    private Conversation conversation;
    /**
     * Set only by setBulkEditMode; it decides both what a tap does and which long-press event is
     * sent.
     */
    private boolean bulkEdit;

    public InboxRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        setPadding(pad, pad, pad, pad);

        checkBox = new CheckBox(context);
        // Neither clickable nor focusable, so taps reach the row's listener, which does the
        // toggling and the write.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // Hidden until bulk edit starts.
        checkBox.setVisibility(GONE);
        addView(checkBox);

        // 48 dp square thumbnail, with the 12 dp padding as its right margin.
        int thumb = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        thumbnailView = new ImageView(context);
        LayoutParams thumbParams = new LayoutParams(thumb, thumb);
        thumbParams.rightMargin = pad;
        addView(thumbnailView, thumbParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameView = new WTextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView = new WTextView(context);
        messageView.setSingleLine(true);
        texts.addView(nameView);
        texts.addView(messageView);
        // Zero width with weight 1 gives the texts the space left between thumbnail and the time
        // column.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout meta = new LinearLayout(context);
        meta.setOrientation(VERTICAL);
        meta.setGravity(Gravity.END);
        timeView = new WTextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        unreadView = new WTextView(context);
        unreadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        meta.addView(timeView);
        meta.addView(unreadView);
        addView(meta);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // A row tapped before setC does nothing.
                if (conversation == null) {
                    return;
                }
                if (!bulkEdit) {
                    Bundle b = new Bundle();
                    b.putParcelable("c", conversation);
                    EventBus.publish("add_message_fragment", null, b);
                } else {
                    checkBox.toggle();
                    // The stored flag follows the box's new state, so the bulk actions read the
                    // same mark the user sees.
                    WCore.updateCheckC(getContext(), conversation.rowId, checkBox.isChecked() ? 1 : 0);
                }
            }
        });
        // A long press asks the inbox to open or close bulk edit, as the older conversation cell does.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                EventBus.publish(bulkEdit ? "bulk_inbox_edit_close" : "bulk_inbox_edit_open");
                return true;
            }
        });
    }

    public void setC(Conversation c) {
        conversation = c;
        // As the in-app chat banner shows a conversation: the whisper's thumbnail and the partner.
        Whisper.picasso.load(c.getDisplayName())
                .placeholder(R.drawable.w_loading_small)
                .error(R.drawable.no_whisper_thumb)
                .fit()
                .centerCrop()
                .into(thumbnailView);
        nameView.setText(c.partnerId);
        messageView.setText(c.lastMessage);
        // Relative to now, for example "5 minutes ago".
        timeView.setText(DateUtils.getRelativeTimeSpanString(c.timestamp));
        // Example: 3 unread shows the badge text for 3 and a bold name; 0 hides the badge and sets
        // the normal style again, which matters when a row is reused for another conversation.
        if (c.unreadCount > 0) {
            unreadView.setText(TabBadgeView.badgeText(c.unreadCount));
            unreadView.setVisibility(VISIBLE);
            nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
        } else {
            unreadView.setVisibility(GONE);
            nameView.setStyle(WTextView.FontStyle.NORMAL);
        }
    }

    public void setBulkEditMode(boolean bulkEdit) {
        this.bulkEdit = bulkEdit;
        // Leaving bulk edit only hides the box; neither its check nor the stored flag is cleared.
        checkBox.setVisibility(bulkEdit ? VISIBLE : GONE);
    }

    public void setCheckedState(boolean checked) {
        // Sets the box only and writes nothing to the table, so it shows a mark already stored.
        checkBox.setChecked(checked);
    }
}
