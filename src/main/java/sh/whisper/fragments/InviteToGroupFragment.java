/*
 * Lets the user pick one feed of type "tribe" with a radio button, then invites the item named by
 * the "wid" argument into that feed. The choice lives in a static field, so it is shared by every
 * instance and is also read through the public static getSelectedFeedId. Selection changes arrive
 * on the event bus as "feed_radio_button_unselect" events that carry the new feed, and the first
 * such event enables Done. Done sends the invite through WhisperRemoteClient with this fragment as
 * listener. On success, a dialog is shown and dismissing it clears the choice and goes back.
 * Analytics events mark the start, the cancel and the sent invite.
 */
package sh.whisper.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.R;
import sh.whisper.WFeedAdapter;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.WLinearLayoutManager;
import sh.whisper.ui.WTextView;
import sh.whisper.util.DialogUtils;

public class InviteToGroupFragment extends BaseFragment implements WRequestListener {

    public static final String TAG = "InviteToGroupFragment";

    private WTextView doneButton;
    private View backButton;

    private WFeedAdapter adapter;
    private RecyclerView recyclerView;


    /**
     * Static state outlives the fragment. It is reset in onCreateView when there is no saved
     * state, restored from saved state otherwise, and set to null by clearSelection.
     */
    private static WFeed selectedFeed;
    private String wid;
    private ArrayList<WFeed> feeds = new ArrayList<>();

    public static InviteToGroupFragment newInstance(Bundle args) {
        InviteToGroupFragment fragment = new InviteToGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * true gives purple, clickable text and false gives light grey, disabled text. Callers pass
     * Boolean.TRUE or Boolean.FALSE, which is unboxed for setEnabled.
     */
    private void updateDoneButton(Boolean enable) {
        doneButton.setEnabled(enable);
        doneButton.setTextColor(enable ?
                Whisper.getAppContext().getResources().getColor(R.color.WPurple_v5) :
                Whisper.getAppContext().getResources().getColor(R.color.WLightGrey_v5));
    }

    /**
     * Unsubscribing comes before publishing, so this fragment's own event() does not react to the
     * unselect it sends, and the null assignment below stays. The publish tells the remaining
     * subscribers to drop their selection, and it is sent only when something was selected.
     */
    private void clearSelection() {
        EventBus.unsubscribe("feed_radio_button_unselect", this);
        if (selectedFeed != null) {
            EventBus.publishEvent("feed_radio_button_unselect");
            selectedFeed = null;
        }
    }

    @Override
    public void dispatchBackPressed() {
        WhisperAnalytics.trackEvent2("Invite to Tribe",   new Pair<>(".Step", "invite_flow_canceled"),
                new Pair<>("extra","invite_flow_canceled" ));
        clearSelection();
        if (isAdded()) {
            super.dispatchBackPressed();
        }
    }

    @Override
    public void event(String eventName, String from, Bundle data) {
        // The unselect event also serves as a select event: its bundle carries the newly chosen
        // feed. Done is enabled only on the change from no selection to a first one. A null bundle
        // resets the choice to null but does not disable Done.
        if ("feed_radio_button_unselect".equals(eventName)) {
            if (selectedFeed == null) {
                updateDoneButton(Boolean.TRUE);
            }
            selectedFeed = data != null ? (WFeed) data.getParcelable("newly_selected_feed") : null;
        }
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    public void onComplete(int requestId, boolean success, Bundle resultData) {
        // Failed requests, and results that arrive after the fragment is removed, are ignored: no
        // message is shown and Done stays as it was. resultData is not used.
        if (isAdded() && success) {

            Dialog dialog = DialogUtils.createMessageDialog(
                    getContext(),
                    null,
                    getResources().getString(R.string.whisper_invite_success_title),
                    getResources().getString(R.string.whisper_invite_success_action),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // The listener runs on every dismissal, whether from the button, the back key or a
            // touch outside the dialog. It calls the superclass directly, which skips the cancel
            // event tracked in this class's dispatchBackPressed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    resetSelection();
                    InviteToGroupFragment.super.dispatchBackPressed();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present here, since it is read without a null check. A
        // missing "wid" gives null, which is passed as-is to the invite call.
        wid = getArguments().getString("wid", null);
        WhisperAnalytics.trackEvent2("Invite to Tribe",   new Pair<>(".Step", "invite_flow_started"),new Pair<>("extra","invite_flow_started"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite_to_group, container, false);

        backButton = rootView.findViewById(R.id.back_button);
        doneButton = (WTextView) rootView.findViewById(R.id.done_button);


        // A subscription is made each time a view is created. It is removed only in
        // clearSelection, through back, or through the success dialog.
        EventBus.subscribe("feed_radio_button_unselect", this);

        // The full feed list goes to the adapter, whose populateItems keeps only feeds of type
        // "tribe".
        feeds = (ArrayList<WFeed>) WhisperDataAccess.getFeeds();

        // A fresh start clears the static field, so a choice left by an earlier instance does not
        // carry over. A recreation brings back the saved one.
        if (savedInstanceState != null) {
            selectedFeed = savedInstanceState.getParcelable("selected_feed");
        }else{
            selectedFeed=null;
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBackPressed();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping Done with nothing chosen does nothing. Otherwise the chosen feed's key
                // and this fragment's wid are sent, and the result comes back through onComplete.
                if (InviteToGroupFragment.getSelectedFeed() != null) {
                    WhisperAnalytics.trackEvent2("Invite to Tribe",  new Pair<>("feed_name", InviteToGroupFragment.getSelectedFeed().getTitle()),
                            new Pair<>("feed_id", InviteToGroupFragment.getSelectedFeed().getFeedKey()),
                            new Pair<>(".Step","invite_sent" ),new Pair<>("extra", "invite_sent"));



                    WhisperRemoteClient.getInstance().inviteByWhisper(getWid(InviteToGroupFragment.this), InviteToGroupFragment.getSelectedFeed().getFeedKey(), InviteToGroupFragment.this);

                }
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new WLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new InviteAdapter(getContext(), feeds);
        recyclerView.setAdapter(adapter);
        // Done starts enabled only when a selection was restored from saved state.
        updateDoneButton(selectedFeed != null ? Boolean.TRUE : Boolean.FALSE);

        return rootView;
    }

    private static String getWid(InviteToGroupFragment fragment){
        return fragment.wid;
    }

    private void resetSelection(){
        clearSelection();
    }

    private static WFeed getSelectedFeed(){
        return selectedFeed;
    }

    /**
     * Returns null when nothing is selected, and otherwise the chosen feed's key.
     */
    public static String getSelectedFeedId() {
        return selectedFeed == null ? null : selectedFeed.getFeedKey();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The static choice is saved per instance so that onCreateView can restore it after
        // recreation.
        outState.putParcelable("selected_feed",selectedFeed);
    }

    /**
     * The initial items are passed as the first (suggestions) list, with the other two lists null,
     * so populateItems receives them as suggestionsFeed.
     */
    private class InviteAdapter extends WFeedAdapter {

        public InviteAdapter(Context context, List<WFeed> initialItems) {
            super(context, "invite", initialItems ,null,null);
        }

        @Override
        protected void populateItems(List<WFeed> suggestionsFeed, List<WFeed> groupFeed, List<WFeed> watchingFeed) {
            // A null or empty list adds nothing. Otherwise a SubscriptionItem(7) entry comes
            // first, followed by one radio-button row for each "tribe" feed. For example, feeds
            // [tribe A, other B, tribe C] give the (7) entry, then A, then C. A list with no tribe
            // feeds still gets the (7) entry.
            if (null != suggestionsFeed && suggestionsFeed.size() > 0) {
                items.add(new SubscriptionItem(7));
                for (WFeed feed : suggestionsFeed) {
                    if("tribe".equals(feed.getFeedType())) {
                        items.add(new SubscriptionItem(2, SubscriptionItem.FeedItemType.SELECTION_WITH_RADIO_BUTTON, feed, ""));
                    }
                }
            }
        }
    }

}
