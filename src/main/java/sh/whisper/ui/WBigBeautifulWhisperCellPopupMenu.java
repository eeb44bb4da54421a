/*
 * Builds the overflow menu for a whisper in a feed: share, invite to group when the user has a
 * group feed, and a red report item that reads as delete or flag. bind must run after
 * populateItems has created that report item; it stores the whisper and feed that each action
 * reads. unbind clears them, so share, invite and report taps then return without acting.
 * Reporting opens a dialog, keeps the chosen reason in flagReason, and submitReport sends it with
 * the feed key and logs analytics.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import sh.whisper.R;
import sh.whisper.Whisper;
import org.apache.http.message.BasicNameValuePair;

import sh.whisper.tracking.Analytics;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.fragments.SubscriptionsFragment;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.util.LikeCounter;
import sh.whisper.util.DialogUtils;

public class WBigBeautifulWhisperCellPopupMenu extends WOverflowPopupMenu {

    private static final String TAG = "WBigBeautifulWhisperCellPopupMenu";

    private W whisper;
    private WFeed feed;
    private WButton reportButton;

    public WBigBeautifulWhisperCellPopupMenu(Context ctx) {
        super(ctx);
    }

    public WBigBeautifulWhisperCellPopupMenu(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public WBigBeautifulWhisperCellPopupMenu(Context ctx, AttributeSet attrs, int defAttrStyle) {
        super (ctx, attrs, defAttrStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WBigBeautifulWhisperCellPopupMenu(Context ctx, AttributeSet attrs, int defAttrStyle, int defStyleRes) {
        super (ctx, attrs, defAttrStyle, defStyleRes);
    }

    @Override
    protected void populateItems() {

        // Each action dismisses the menu before it acts.
        addDefaultItem(getResources().getString(R.string.whisper_share_label), R.drawable.overflow_share, new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                shareWhisper();
            }
        });

        if (SubscriptionsFragment.hasTribeFeed()) {
            // Only a member of a group is offered "invite to group"
            addDefaultItem(getResources().getString(R.string.whisper_invite_label), R.drawable.invite_overflow, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    inviteToGroup();
                }
            });
        }

        // Created with empty text; bind sets its label and icon once it knows whether the whisper
        // is the user's own.
        reportButton = addItem("", Integer.MIN_VALUE, getResources().getColor(R.color.WRed_v5), new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                showDeleteOrFlagDialog();
            }
        });

    }

    /**
     * Uses reportButton, so populateItems must already have run; w must not be null.
     */
    public void bind (W w, WFeed f) {
        whisper =  w;
        feed = f;

        if (w.mine) {
            reportButton.setText(R.string.whisper_delete_label);
            reportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.overflow_browser_delete_red, 0, 0, 0);
        } else{
            reportButton.setText(R.string.whisper_flag_label);
            reportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.overflow_browser_flag_red, 0, 0, 0);
        }
    }

    public void unbind() {
        whisper = null;
        feed = null;
    }


    /**
     * Posts an event asking for the share screen; feed details are added only when a feed is
     * bound.
     */
    private void shareWhisper() {
        if (whisper != null) {
            Bundle bundle = new Bundle();
            bundle.putString("share_whisper_flag", null);
            bundle.putParcelable("w", whisper);
            if (feed != null) {
                bundle.putString("source_feed", feed.getTitle());
                bundle.putString("source_type", feed.getType());
                bundle.putString("source_feed_id", feed.getName());
            }

            bundle.putString("source", "feed");
            EventBus.post("add_wshare_fragment", null, bundle);
        }
    }

    private void inviteToGroup() {
        if (whisper != null) {
            Bundle args = new Bundle();
            args.putString("wid", whisper.wid);
            EventBus.post("add_invite_to_group_fragment", null, args);
        }
    }

    /**
     * Both branches end in submitReport, but only the flag branch asks the user for a reason.
     */
    private void showDeleteOrFlagDialog() {
        if (whisper == null) {
            return;
        }

        final AlertDialog dialog;

        if (whisper.mine) {
            // Own whisper: just show a delete dialog
            dialog = DialogUtils.createDialog(getContext(),
                    (String) getResources().getText(R.string.delete_own_whisper_message_title),
                    (String) getResources().getText(R.string.delete_own_whisper_message),
                    (String) getResources().getText(R.string.delete_own_whisper_ok),
                    (String) getResources().getText(R.string.delete_own_whisper_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A deletion is sent as a flag with the default key, flag.
                            flagReason = FLAG_KEYS[DEFAULT_INDEX];
                            submitReport();
                        }
                    }, null);
        } else {
            // Reset on every opening so a reason chosen in an earlier dialog is not reused.
            flagReason = null;

            dialog = DialogUtils.createChoiceDialog(getContext(),
                    (String) getResources().getText(R.string.whisper_report_title),
                    (String) getResources().getText(R.string.whisper_flag_text),
                    (String) getResources().getText(R.string.whisper_report_positive),
                    (String) getResources().getText(R.string.whisper_report_negative),
                    FLAG_LABELS,
                    -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Confirming without picking falls back to index 0, so the report goes
                            // out as flag.
                            if (flagReason == null) {
                                flagReason = FLAG_KEYS[DEFAULT_INDEX];
                            }

                            // Counts confirmed flags only; deleting an own whisper does not add to
                            // it.
                            LikeCounter.flagCount++;

                            submitReport();
                        }
                    }, new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // The radio button ID is used directly as an index, so the dialog must
                            // give its buttons IDs 0 to 4 in label order; picking the third label,
                            // ID 2, sends bullying.
                            flagReason = FLAG_KEYS[checkedId];
                        }
                    });
        }

        dialog.show();
    }

    /**
     * Index 0 pairs the whisper_flag_other label with the flag key.
     */
    private static final int DEFAULT_INDEX = 0;
    /**
     * Resolved once in a static initializer, so Whisper.getAppContext() must already be set when this
     * class first loads.
     */
    private static final String[] FLAG_LABELS = new String [] {Whisper.getAppContext().getResources().getString(R.string.whisper_flag_other),
            Whisper.getAppContext().getResources().getString(R.string.whisper_flag_and_hide),
            Whisper.getAppContext().getResources().getString(R.string.whisper_flag_bullying),
            Whisper.getAppContext().getResources().getString(R.string.whisper_flag_impersonation),
            Whisper.getAppContext().getResources().getString(R.string.whisper_flag_spam)
    };
    /**
     * Parallel to FLAG_LABELS: the label at each index is sent as the key at the same index, so
     * both arrays must keep the same order and length.
     */
    private static final String[] FLAG_KEYS = new String[] {"flag", "flag_and_hide", "bullying", "impersonation", "spam"};

    /**
     * Written by the dialog callbacks and read by submitReport.
     */
    private String flagReason;

    private void submitReport() {
        // Used for both deleting and flagging; the last argument joins a fixed prefix with the
        // feed key, so a feed must be bound by now.
        WhisperRemoteClient.getInstance().flagWhisper(whisper, flagReason, "", false, "feed_whisper_removed" + feed.getKey());
        if (whisper.mine) {
            // An own whisper logs a deletion as a reply when it has a parent, otherwise as an
            // original.
            if (whisper.hasParent()) {
                Analytics.trackWhisperDeletedEvent("feed", "reply");
            } else {
                Analytics.trackWhisperDeletedEvent("feed", "original");
            }

        } else {
            // These go into the event as null when no feed is bound.
            String feedTitle = null;
            String feedName = null;
            if (feed != null) {
                feedTitle = feed.getTitle();
                feedName = feed.getName();
            }
            Analytics.trackEvent("Whisper Flagged", new BasicNameValuePair("reason", flagReason),
                    new BasicNameValuePair("origin", "bbw"), new BasicNameValuePair("whisper_layout", "list"),
                    new BasicNameValuePair("source_feed_name", feedTitle), new BasicNameValuePair("source_feed_id", feedName));
        }
    }

}
