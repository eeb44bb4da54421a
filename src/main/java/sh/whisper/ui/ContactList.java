/*
 * Shows the device's phone contacts as an alphabetised list with letter headers, lets the user
 * tick contacts up to an optional limit, and filters by name as the user types. loadContacts
 * builds the full list once at construction; the adapter then shows either that list or a reused
 * filtered list, and both hold the same ContactsItem objects, so a tick made while filtering also
 * stays on the full list. The selection count and the canSelect flag are shared by the click
 * handler, bind and state restore, and each change to the count is broadcast as a
 * contacts_selection_change event.
 */
package sh.whisper.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.ContactsItem;
import sh.whisper.event.EventBus;
import sh.whisper.util.Logger2;

public class ContactList extends RelativeLayout {
    public static final String TAG = "ContactList";

    /**
     * Delay between a keystroke and the filter pass it schedules.
     */
    private static final long SEARCH_DELAY_MS = 300;
    /**
     * Half of the ten_dp dimension, read once when the class loads; header rows use three times
     * this on the left and once above and below.
     */
    private static final int ITEM_PADDING = Whisper.getInstance().getResources().
            getDimensionPixelSize(R.dimen.ten_dp) / 2;

    private ContactAdapter adapter;
    private WEditText searchEditText;
    private RecyclerView recyclerView;

    /**
     * Full list of letter headers and contact rows in display order. loadContacts and
     * onRestoreInstanceState each replace it wholesale, so the adapter must be given it again
     * after either one.
     */
    private ArrayList<ContactsItem> contacts;
    /**
     * Reused buffer for search results; while a filter is shown the adapter holds this same
     * object, so each new search clears and refills what is on screen.
     */
    private ArrayList<ContactsItem> filteredContacts;

    /**
     * Number of ticked contacts, changed by one per tap and broadcast after each change.
     */
    private int selectionCount;
    /**
     * Zero or below counts as no limit when canSelect is worked out; the default of -1 also turns
     * off the greyed-name styling in bind.
     */
    private int selectionLimit;
    /**
     * False only while a positive limit has been reached; unticked rows then ignore taps and are
     * drawn grey.
     */
    private boolean canSelect;

    public ContactList(Context context) {
        super(context);

        contacts = new ArrayList<>();
        filteredContacts = new ArrayList<>();
        initView();
    }

    public ContactList(Context context, AttributeSet attrs) {
        super(context, attrs);

        contacts = new ArrayList<>();
        filteredContacts = new ArrayList<>();
        initView();
    }

    public ContactList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        contacts = new ArrayList<>();
        filteredContacts = new ArrayList<>();
        initView();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Clearing the search text makes the text watcher put the full list back in the adapter,
        // so the saved list is never a filtered one. The whole list, headers and unticked rows
        // included, is saved under selected_contacts.
        hideKeyboard();
        searchEditText.setText("");

        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putParcelableArrayList("selected_contacts", contacts);
        bundle.putInt("selection_count", selectionCount);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = ((Bundle) state);
            // The saved list replaces the field and is handed to the adapter again.
            contacts = bundle.getParcelableArrayList("selected_contacts");
            selectionCount = bundle.getInt("selection_count");
            // selectionLimit is not in the saved state, so whatever setSelectionLimit stored
            // before restore decides this; with a limit of 3 and a restored count of 3, canSelect
            // comes back false.
            canSelect = selectionLimit <= 0 || selectionCount < selectionLimit;
            adapter.setItems(contacts);
            // The parent's own state was nested inside the bundle on save and must be unwrapped
            // before the superclass sees it.
            state = bundle.getParcelable("superState");

            Bundle countBundle = new Bundle();
            countBundle.putInt("selection_count", selectionCount);
            // Listeners learn the restored count through the same event they get on each tap.
            EventBus.post("contacts_selection_change", null, countBundle);
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Returns the digits of every ticked number among the rows the adapter is showing, or null
     * when it shows none.
     */
    public JSONArray getSelectedContactsJsonArray() {
        return adapter.getSelectedPhoneNumbers();
    }

    /**
     * Takes focus off the search box and asks the input method to close the keyboard tied to its
     * window.
     */
    public void hideKeyboard() {
        searchEditText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Only stores the value; canSelect and the row colours are not recomputed until the next tap,
     * restore or rebind.
     */
    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }

    /**
     * The adapter must exist before setupSearch, because the watcher it installs calls the
     * adapter, and setItems must follow loadContacts, because loadContacts swaps in a new contacts
     * list.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View contactView = inflater.inflate(R.layout.contacts_list, this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new WLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ContactAdapter();
        recyclerView.setAdapter(adapter);

        setupSearch(contactView);
        loadContacts();

        // -1 means no limit until setSelectionLimit is called.
        selectionLimit = -1;
        selectionCount = 0;
        canSelect = true;
        adapter.setItems(contacts);

        // Broadcast our current select counts
        Bundle bundle = new Bundle();
        bundle.putInt("selection_count", selectionCount);
        EventBus.post("contacts_selection_change", null, bundle);
    }

    private void setupSearch(View contactView) {
        final ImageButton clearButton = (ImageButton) contactView.findViewById(R.id.search_clear_results_button);
        searchEditText = (WEditText) contactView.findViewById(R.id.search_friends_edittext);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the full list at once, with no delay.
                if (s.length() == 0) {
                    adapter.setItems(contacts);
                    recyclerView.smoothScrollToPosition(0);
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);

                    // Filter after a short delay, using the search text current at that time
                    searchEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String query = searchEditText.getText().toString();
                            int searchLength = query.length();

                            // The box may have been emptied during the delay.
                            if (searchLength == 0) {
                                adapter.setItems(contacts);
                                recyclerView.smoothScrollToPosition(0);
                                clearButton.setVisibility(GONE);
                                return;
                            }

                            // Filter contact entries (not headers) by name
                            filteredContacts.clear();
                            for (ContactsItem contact : contacts) {
                                // Only priority 0 rows (contacts) are matched, case-insensitively
                                // anywhere in the name, so a query of "an" keeps "Dana" and "ANNA"
                                // and drops every header.
                                if (contact.getPriority() == 0 && contact.getDisplayName().
                                        toUpperCase().contains(query.toUpperCase())) {
                                    filteredContacts.add(contact);
                                }
                            }

                            adapter.setItems(filteredContacts);
                        }
                    }, SEARCH_DELAY_MS);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reads one row per phone number from the contacts provider, so a person with two numbers
     * appears twice. Any exception is logged and contacts keeps whatever was built before it was
     * thrown; with no cursor or no rows, contacts stays the list it was before the call.
     */
    private void loadContacts() {
        try {
            ArrayList<ContactsItem> userContacts = new ArrayList<>();
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };

            // Go through all the contacts and get their phone info
            Cursor cursor = Whisper.getInstance().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int indexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int indexPhoneNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds
                        .Phone.NUMBER);

                do {
                    String name = cursor.getString(indexName);
                    String number = cursor.getString(indexPhoneNumber);

                    userContacts.add(new ContactsItem(ContactAdapter.TYPE_CONTACT, name, number));
                } while (cursor.moveToNext());

                // Sort by name
                Collections.sort(userContacts, new Comparator<ContactsItem>() {

                    @Override
                    public int compare(ContactsItem lhs, ContactsItem rhs) {
                        return compareByName(lhs, rhs);
                    }

                    public int compareByName(ContactsItem o1, ContactsItem o2) {
                        // Case-insensitive, so "bill" sorts before "Bob", and digits sort before
                        // letters.
                        return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
                    }
                });

                // A new list replaces the field; the caller must hand it to the adapter
                // afterwards.
                contacts = new ArrayList<>();
                ArrayList<ContactsItem> weirdName = new ArrayList<>();

                // '@' is the character just before 'A', so the first name that starts with A, or
                // with any later letter, gets a header.
                char lastLetter = '@';
                // Example: sorted names "3D", "amy", "bill", "Bob" give header A, amy, header B,
                // bill, Bob, then header #, 3D.
                for (ContactsItem contact : userContacts) {
                    char start = contact.getDisplayName().toUpperCase().charAt(0);
                    // A name whose upper-cased first character falls outside A to Z, such as a
                    // digit, is held back for the # group at the end.
                    if (start < 'A' || start > 'Z') {
                        weirdName.add(contact);
                        continue;
                    }

                    // Names are sorted, so a letter higher than the last one starts a new group,
                    // and an equal letter joins the current group.
                    if (start > lastLetter) {
                        contacts.add(new ContactsItem(ContactAdapter.TYPE_HEADER, Character.toString(start)));
                        contacts.add(contact);
                        lastLetter = start;
                    } else {
                        contacts.add(contact);
                    }
                }

                // The # group comes last, in the sorted order its names were collected in.
                if (weirdName.size() > 0) {
                    contacts.add(new ContactsItem(ContactAdapter.TYPE_HEADER, "#"));
                    for (ContactsItem item : weirdName) {
                        contacts.add(item);
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Logger2.error(TAG, "Reading user contacts fails Exception:" + e);
        }
    }

    /**
     * Shows whichever list setItems last gave it, holding that list object itself, so later
     * changes to it appear after the next notify.
     */
    private class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {
        /**
         * These values serve both as view types and as the priority stored in each ContactsItem;
         * getItemViewType returns the item's priority directly.
         */
        private static final int TYPE_CONTACT = 0;
        private static final int TYPE_HEADER = 1;

        private ArrayList<ContactsItem> items;
        private LayoutInflater inflater;

        private ContactAdapter() {
            super();
            items = new ArrayList<>();
            inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        /**
         * Header rows get a TextView built in code and contact rows the inflated cell; in a header
         * view the holder's lookups for name, number and check box find nothing, and bind never
         * uses them for headers.
         */
        public ContactViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            ContactViewHolder contactViewHolder;
            if (viewType == TYPE_HEADER) {
                View view = createHeaderView(parent.getContext());
                contactViewHolder = new ContactViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.contact_friend_cell, parent, false);
                contactViewHolder = new ContactViewHolder(view);
            }
            return contactViewHolder;
        }

        public void bindItem(ContactViewHolder holder, int position) {
            ContactsItem item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getPriority();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void setItems(ArrayList<ContactsItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Walks the rows being shown, so while a search filter is applied only matching contacts
         * count. Every non-digit is stripped, so "+1 (555) 010-2000" becomes "15550102000"; null
         * is returned only when the list is null or empty.
         */
        private JSONArray getSelectedPhoneNumbers() {
            JSONArray selectedPhoneNumbers = null;
            if (items != null && items.size() >= 1) {
                selectedPhoneNumbers = new JSONArray();
                for (ContactsItem item : items) {
                    if (item.getSelected()) {
                        selectedPhoneNumbers.put(item.getPhoneNumber().replaceAll("[^\\d]", ""));
                    }
                }
            }

            return selectedPhoneNumbers;
        }

        private View createHeaderView(Context context) {
            WTextView textView = new WTextView(context);
            ViewGroup.LayoutParams params = new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setStyle(WTextView.FontStyle.MEDIUM);
            textView.setTextColor(context.getResources().getColor(R.color.WDarkGrey_v5));
            textView.setBackgroundResource(R.color.WLightGrey_v5);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // With ITEM_PADDING at half of ten_dp, the header text sits three halves in from the
            // left and one half from top and bottom.
            textView.setPadding(ITEM_PADDING * 3, ITEM_PADDING, 0, ITEM_PADDING);

            return textView;
        }
    }

    /**
     * Keeps the item bound last, so the click listener set once in the constructor acts on
     * whatever row this recycled holder now shows.
     */
    private class ContactViewHolder extends RecyclerView.ViewHolder {
        private ContactsItem item;
        private WTextView nameView;
        private WTextView numberView;
        private ImageButton checkBox;

        private WTextView headerView;

        private ContactViewHolder(View itemView) {
            super(itemView);

            nameView = (WTextView) itemView.findViewById(R.id.friend_name);
            numberView = (WTextView) itemView.findViewById(R.id.friend_number);
            checkBox = (ImageButton) itemView.findViewById(R.id.check_box);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At the limit, unticked rows ignore taps but ticked rows can still be
                    // unticked.
                    if (!canSelect && !item.getSelected()) {
                        return;
                    }

                    // The flag changes before the toggle, and the whole list is redrawn so the
                    // other rows change colour. With a limit of 3 and a count of 2, tapping an
                    // unticked row sets canSelect false and the count becomes 3; tapping a ticked
                    // row next sets it true and the count drops back to 2.
                    if (selectionLimit > 0) {
                        if (!item.getSelected() && selectionCount + 1 == selectionLimit) {
                            canSelect = false;
                            adapter.notifyDataSetChanged();
                        } else if (!canSelect && item.getSelected()) {
                            canSelect = true;
                            adapter.notifyDataSetChanged();
                        }
                    }

                    item.toggleSelected();
                    checkBox.setSelected(item.getSelected());
                    // The count follows the new state of this one item.
                    selectionCount += item.getSelected() ? 1 : -1;

                    Bundle bundle = new Bundle();
                    bundle.putInt("selection_count", selectionCount);
                    EventBus.post("contacts_selection_change", null, bundle);
                }
            });
        }

        private void bind(ContactsItem item) {
            this.item = item;
            // Header rows are made non-clickable here, so the listener's selection logic runs only
            // for contact rows.
            if (item.getPriority() == ContactAdapter.TYPE_CONTACT) {
                itemView.setClickable(true);
                nameView.setText(item.getDisplayName());
                numberView.setText(item.getPhoneNumber());

                // Names are greyed only once a limit has been set; with canSelect false, an
                // unticked contact is drawn light grey and a ticked one dark.
                if (selectionLimit >= 0) {
                    boolean darken = canSelect || item.getSelected();
                    nameView.setTextColor(ContextCompat.getColor(getContext(),
                            darken ? R.color.WDarkGrey_v5 : R.color.WLightGrey_v5));
                }

                // Set on every bind because a recycled holder may still show the previous row's
                // tick.
                checkBox.setSelected(item.getSelected());
            } else if (item.getPriority() == ContactAdapter.TYPE_HEADER) {
                itemView.setClickable(false);
                headerView = (WTextView) itemView;
                headerView.setText(item.getDisplayName());
            }
        }
    }
}
