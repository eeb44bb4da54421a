/*
 * Lets the user pick contacts to invite anonymously to a feed whose id and name come from the
 * fragment arguments. While attached, it listens for contact selection changes and enables the
 * send button only when at least one contact is chosen. Sending posts the feed id, current uid and
 * selected phone numbers to the remote client without waiting for a reply. It then fades in a
 * confirmation tooltip and leaves the screen when the tooltip is tapped or after two seconds.
 * Analytics record the start of the flow, the send and every back press.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.tracking.Analytics;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.ui.ContactList;
import sh.whisper.ui.WTextView;

public class AnonymouslyInviteFragment extends WBaseFragment implements Subscriber {
    public static final String TAG = "AnonymouslyInviteFragment";
    private String feedId;
    private String feedName;
    private WTextView sendButton;
    private View tooltipContainer;
    private View backButton;
    private ContactList contactsList;

    public static AnonymouslyInviteFragment newInstance(Bundle args) {
        AnonymouslyInviteFragment fragment = new AnonymouslyInviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            this.feedId = args.getString("feed_id");
            this.feedName = args.getString("feed_name");
        } else {
            // The view is still inflated after this, and feedId and feedName stay null in later
            // analytics.
            onBackPressed();
        }

        View rootView = inflater.inflate(R.layout.fragment_anonymously_invite, container, false);

        tooltipContainer = rootView.findViewById(R.id.invitation_sent_tooltip_container);
        backButton = rootView.findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendButton = (WTextView) rootView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject inviteContacts = new JSONObject();
                try {
                    inviteContacts.put("feed_id", feedId);
                    inviteContacts.put("uid", Whisper.getCurrentUid());
                    // contactsList is assigned further down, but a click can only come after
                    // onCreateView has returned, so it is set by then.
                    inviteContacts.put("phone_numbers", contactsList.getSelectedContactsJsonArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The second argument is null, so nothing reacts to the server's answer and the
                // tooltip shows whatever the result.
                WhisperRemoteClient.getInstance().inviteAnonymously(inviteContacts, null);

                tooltipContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tooltipContainer.setVisibility(View.GONE);
                        onBackPressed();
                    }
                });

                tooltipContainer.setAlpha(0f);
                tooltipContainer.setVisibility(View.VISIBLE);
                tooltipContainer.animate().alpha(1f).setDuration(500).setListener(null).start();
                // Bound to the thread that handled the click. After 2000 ms it closes the screen,
                // unless a tap on the tooltip has already removed the fragment, which the isAdded
                // check catches.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            tooltipContainer.setVisibility(View.GONE);
                            onBackPressed();
                        }
                    }
                }, 2000);

                contactsList.hideKeyboard();

                // The step and extra fields carry the same value, as in every event this fragment
                // logs.
                Analytics.trackEvent("Anonymous Invite", new BasicNameValuePair("feed_name", feedName),
                        new BasicNameValuePair("feed_id", feedId),
                        new BasicNameValuePair(".Step", "invite_sent"),
                        new BasicNameValuePair("extra", "invite_sent"));
            }
        });


        contactsList = (ContactList) rootView.findViewById(R.id.contacts_list);

        Analytics.trackEvent("Anonymous Invite", new BasicNameValuePair("feed_name", feedName),
                new BasicNameValuePair("feed_id", feedId),
                new BasicNameValuePair(".Step", "invite_flow_started"),
                new BasicNameValuePair("extra", "invite_flow_started"));

        return rootView;
    }

    @Override
    public boolean shouldHandleBackPressed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // This "canceled" event is logged on every exit, including the one that follows a
        // successful send.
        Analytics.trackEvent("Anonymous Invite", new BasicNameValuePair("feed_name", feedName),
                new BasicNameValuePair("feed_id", feedId),
                new BasicNameValuePair(".Step", "invite_flow_canceled"),
                new BasicNameValuePair("extra", "invite_flow_canceled"));

        // may be called from onCreateView before the list is inflated
        if (contactsList != null) {
            contactsList.hideKeyboard();
        }

        if (isAdded()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Subscribes on attach and unsubscribes on detach, so events arrive only while the
        // fragment is attached.
        EventBus.subscribe("contacts_selection_change", this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.unsubscribe("contacts_selection_change", this);
    }

    @Override
    public void event(String event, String senderName, Bundle b) {
        // Events can arrive after attach but before onCreateView creates the button, hence the
        // null check. A count of 0 disables the button and turns it grey; a count of 1 or more
        // enables it and turns it purple.
        if ("contacts_selection_change".equals(event) && b != null && sendButton != null) {
            Boolean hasSelection = b.getInt("selection_count") > 0;
            sendButton.setEnabled(hasSelection);
            sendButton.setTextColor(ContextCompat.getColor(Whisper.getAppContext(), hasSelection ? R.color
                    .WPurple_v5 : R.color.WLightGrey_v5));
        }
    }
}
