/*
 * Lets the user find a school by name and subscribe to its feed. Typing three or more characters,
 * or pressing enter or search, sends an autocomplete request with the saved latitude and
 * longitude. The reply arrives in onComplete and replaces the adapter's rows. Tapping a row opens
 * a confirm dialog. Confirming stores the feed's cache key in pendingFeedId, subscribes to the
 * matching status event and asks the remote client to subscribe to the feed. When that event
 * reports success, event() goes back and asks for the new feed's screen. Every change to the
 * adapter's contents is done while holding the adapter's lock.
 */
package sh.whisper.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.WEditText;
import sh.whisper.ui.WProgressBar;
import sh.whisper.ui.WTextView;
import sh.whisper.util.DialogUtils;

public class SchoolSearchFragment extends BaseFragment implements WRequestListener, Subscriber {
    public static final String SCHOOL_SEARCH_TAG = "SchoolSearchFragment";
    private SchoolSearchAdapter adapter; // search results adapter
    private WEditText searchEditText; // search edit text
    /**
     * Cache key of the feed chosen in the dialog; it builds the event id used by the click
     * handler, event() and onDetach, so all three must use the same key.
     */
    private String pendingFeedId;
    private WProgressBar loadingSpinner; // small progress spinner
    private FrameLayout largeLoadingSpinner; // large progress spinner
    private ListView resultsList; // list of search results
    private ImageButton backButton; // back button
    private ImageButton clearSearchButton; // clear search button
    private ImageView footerView; //  school search foursquare image
    /**
     * Clears and refreshes under the adapter lock, like the other adapter updates, so the list
     * never sees a half-changed data set.
     */
    private void clearAdapter(){
        synchronized (adapter){
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public static SchoolSearchFragment newInstance(Bundle args)
    {
        final SchoolSearchFragment f = new SchoolSearchFragment();
        f.setArguments(args);
        return f;
    }


    /**
     * Uses the application context to get the input method service, so it works without an
     * activity reference.
     */
    private void updateKeyboard(boolean shouldShow) {
        final InputMethodManager inputManager = (InputMethodManager) Whisper.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (shouldShow) {
            inputManager.showSoftInput(searchEditText, 0);
        } else {
            inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Requests tied to this fragment are cancelled first; an empty term then only cancels, leaving
     * the spinner, list and clear button as they are.
     */
    private void search(String searchTerm) {

        RemoteApi.cancelRequests(this);
        if (searchTerm.length() > 0) {
            // The clear button and spinner take turns; onComplete shows the button again when the
            // reply comes back.
            clearSearchButton.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.VISIBLE);
            WhisperRemoteClient.getInstance().autocompleteLocations(searchTerm, WhisperPreferences.getLatitude(), WhisperPreferences.getLongitude(), this, this);
        }


    }

    @Override
    public void event(String id, String eventName, Bundle arguments) {
        // The id carries the pending feed's cache key, so only status changes for the chosen feed
        // are handled.
        if (("feed_subscription_status_changed" + pendingFeedId).equals(id)) {
            largeLoadingSpinner.setVisibility(View.GONE);
            if (arguments.getBoolean("call_success")) {
                // Navigation is skipped once the fragment is detached, but the analytics event
                // still fires. Whether it is added is read before the back press pops it.
                boolean added = isAdded();
                // The back press goes out only while the fragment is attached.
                if(added) {
                    EventBus.publishEvent("on_back_pressed");
                }

               // The analytics event needs the feed object, and so does the request for its
               // screen; without it only the back press happens.
               if (arguments.containsKey("wfeed_key")) {
                     WFeed feed = arguments.getParcelable("wfeed_key");

                     String feedId = feed.getFeedKey();
                     String feedName = feed.getTitle();
                     WhisperAnalytics.trackEvent2("School Added From Empty School Tab", new Pair<>("feed_id", feedId), new Pair<>("feed_name", feedName));
                     if(added) {
                         EventBus.dispatchEvent("add_qr_feed_fragment", null, arguments);
                     }
                }

            }
        }
    }


    @Override
    public void onComplete(int requestCode, boolean success, Bundle arguments) {
    // Only replies with request code 67 are handled; for any other code the spinner and clear
    // button are left unchanged.
    if(requestCode == 67){
        // A failed, empty or late reply leaves the old rows in place, but the spinner is still
        // hidden below.
        if (isAdded() && success && arguments != null && arguments.containsKey("wfeeds")) {
            ArrayList<WFeed> feeds = arguments.getParcelableArrayList("wfeeds");

            synchronized (adapter){
                adapter.clear();
                adapter.addAll(feeds);
                adapter.notifyDataSetChanged();
            }
        }

        // Hidden whether or not the reply succeeded, so a failed search does not leave it
        // spinning.
        loadingSpinner.setVisibility(View.GONE);

        // The button comes back only when there is text to clear, e.g. not after the field was
        // emptied while the request ran.
        if (searchEditText.getText().length() > 0) {
            clearSearchButton.setVisibility(View.VISIBLE);
        }

    }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_search, container, false);

        backButton = view.findViewById(R.id.button_back);
        clearSearchButton = view.findViewById(R.id.button_clear_search_text);
        searchEditText = view.findViewById(R.id.edit_text_search);
        searchEditText.requestFocus();
        // Returning false lets the key event carry on to the edit text, so enter and search start
        // a search without consuming the key.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            search(searchEditText.getText().toString());
                            break;
                        case KeyEvent.KEYCODE_SEARCH:
                            search(searchEditText.getText().toString());
                            break;
                    }
                }
                return false;
            }
        });

        // start up the suggested keyboard
        final Runnable openKeyboard = new Runnable() {
            @Override
            public void run() {
                updateKeyboard(true);
            }
        };

        // Delayed by 100 ms so the soft keyboard is asked for after the view is laid out and
        // focused.
        searchEditText.postDelayed(openKeyboard, 100);


        loadingSpinner = view.findViewById(R.id.loading_spinner);
        loadingSpinner.setVisibility(View.GONE);
        largeLoadingSpinner = view.findViewById(R.id.loading_spinner_large);
        largeLoadingSpinner.setVisibility(View.GONE);

        // Starts empty; getCount adds no footer row until results arrive.
        adapter = new SchoolSearchAdapter(getContext(),new ArrayList<WFeed>());

        resultsList = view.findViewById(R.id.list_view_search_results);
        resultsList.setDivider(null);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the row under the adapter lock so a reply cannot clear the list in the
                // middle of the lookup.
                synchronized (adapter){
                    final WFeed feed = adapter.getItem(i);
                    if(feed != null){
                        DialogInterface.OnClickListener onFeedClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set only once the user confirms, so cancelling the dialog leaves
                                // any earlier pending feed in place.
                                pendingFeedId = feed.getCacheKey();
                                // Subscribed before the request is sent, so the status event
                                // already has a listener when it is published.
                                EventBus.subscribe("feed_subscription_status_changed" + pendingFeedId, SchoolSearchFragment.this);
                                WhisperRemoteClient.getInstance().subscribeFeed(feed, "preordered", "search","search");
                                largeLoadingSpinner.setVisibility(View.VISIBLE);
                                updateKeyboard(false);
                                dialog.dismiss();

                            }
                        };

                        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };


                        DialogUtils.createDialog(getContext(),getString(R.string.school_search_confirm_title)+" "+feed.getTitle(),
                                getString(R.string.school_search_confirm_text),getString(R.string.school_search_button_confirm),
                                getString(R.string.school_search_button_cancel),
                                onFeedClickListener,onCancelListener).show();


                    }

                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // close the keyboard before going back
                updateKeyboard(false);
                EventBus.publishEvent("on_back_pressed");
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires afterTextChanged, which hides this button and clears the
                // results.
                searchEditText.setText("");
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // One or two characters only show the clear button; e.g. "ab" sends nothing and
                // "abc" starts a search. An empty field clears the list.
                if(editable.length() > 0){
                    clearSearchButton.setVisibility(View.VISIBLE);
                    if (editable.length() >= 3) {
                        search(editable.toString());
                    }
                }else{
                    clearSearchButton.setVisibility(View.GONE);
                    clearAdapter();
                }
            }
        });

        // Converts dp to pixels for the footer row; at a display density of 2.0, 50 dp gives 100
        // px and the 5 dp padding gives 10 px.
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        // The footer is never added to the list itself; the adapter returns this one view as the
        // extra last row.
        footerView = new ImageView(getActivity());
        footerView.setLayoutParams(lp);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        footerView.setImageDrawable(getResources().getDrawable(R.drawable.foursquare));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Uses the last pending key; if no feed was confirmed the id is built with a null key.
        EventBus.unsubscribe("feed_subscription_status_changed" + pendingFeedId, this);

    }


    /**
     * A class for displaying the search results.
     */
    private class SchoolSearchAdapter extends ArrayAdapter<WFeed> {

        public SchoolSearchAdapter(Context context, ArrayList<WFeed> objects) {
            super(context, -1, objects);

        }


        /**
         * Adds one extra row for the footer image when there are results.
         */
        @Override
        public int getCount() {
            // With results the count includes the footer; e.g. 3 feeds give 4 rows, while 0 feeds
            // stay at 0 so the empty list shows no footer.
            int count = super.getCount();
            if (count > 0) {
                return count + 1;
            }
            return count;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewToUse;
            // The last position is always the footer and never maps to a feed.
            if (position == getCount() - 1) {
                viewToUse = footerView;
                // A clickable row view takes its own taps, so the list's item click handler does
                // not run for the footer.
                viewToUse.setClickable(true);
            } else {
                // A recycled footer ImageView has no text view in its tag, so a new row is
                // inflated in its place.
                if (convertView == null || ImageView.class.isInstance(convertView)) {
                    final View view = View.inflate(getContext(), R.layout.school_search_list_view_item, null);
                    final WTextView textView = (WTextView) view.findViewById(R.id.text_view);
                    // The tag keeps the text view so recycled rows skip the lookup.
                    view.setTag(textView);
                    convertView = view;
                }
                viewToUse = convertView;
                // Leaves taps on result rows to the list, so the item click handler opens the
                // confirm dialog.
                viewToUse.setClickable(false);

                final WTextView textView = (WTextView) viewToUse.getTag();
                WFeed feed = getItem(position);
                textView.setText(feed.getTitle());
            }


            return viewToUse;
        }

    }

}
