/*
 * Shows the user's conversations from a content provider in a ListView and switches it between
 * three modes held in inboxState: normal, search and bulk edit. onCreateLoader picks the query
 * from that mode and from the page index, where page 1 lists favorites only, and InboxAdapter
 * wraps the cursor rows in a header at position 0 and a footer at the end whose content follows
 * the mode. Mode changes come from taps and from EventBus channels subscribed in onResume and
 * setBulkEditSubscribed and dropped in onStop. Each change toggles the header containers,
 * publishes bottom-bar and pager-lock events, and calls notifyDataSetChanged so rows rebind in the
 * new mode. Bulk actions run in AsyncTasks on the checked conversations and end through
 * exitBulkEdit, and a PIN gate hides the list until Pin reports it disabled or validated.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.ChatSocket;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.InboxRowView;
import sh.whisper.ui.NewChatButtonHeader;
import sh.whisper.ui.Pin;
import sh.whisper.ui.WButton;
import sh.whisper.ui.WEditText;
import sh.whisper.ui.WTextView;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.Logger2;

/**
 * Acts as the LoaderCallbacks for the conversation cursor and as the Subscriber whose event method
 * receives every EventBus channel registered below.
 */
public class WInboxFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, Subscriber {

	private static final String TAG4 = "WInboxFragment";
	/**
	 * Wait between an edit that leaves three or more characters in the search field and the search
	 * that then reads the field.
	 */
	private static final long SEARCH_DELAY_MS = 300L;

	/**
	 * Read from the arguments in onCreate; the value 1 switches the page to favorites only.
	 */
	private int pageIndex;
	private boolean favoritesOnly = false;
	/**
	 * Keeps a second fetch from starting while one is in flight; the request callback clears it
	 * whether or not the request succeeded.
	 */
	private boolean refreshing;
	/**
	 * Set in onResume from the messaging-ban preference and read by showEmptyState to pick the
	 * banned layout.
	 */
	private boolean banned;
	private InboxAdapter adapter;
	private ListView listView;
	private LinearLayout footerView;
	private LinearLayout headerView;
	private View expandHeaderView;
	private View foldHeaderView;
	private RelativeLayout searchNavHeader;
	private WEditText searchEditText;
	private ImageButton clearResultsButton;
	/**
	 * Drives the loader query, the header and footer rows, the text watcher and back handling; set
	 * only by openSearch, enterBulkEdit and resetToNormal.
	 */
	private InboxState inboxState = InboxState.NORMAL;
	/**
	 * Read by onCreateLoader only while searching; set by startSearch and the header tap, and
	 * emptied when search is cancelled.
	 */
	private String searchQuery;
	/**
	 * Records that bulk edit was entered from search, so leaving bulk edit through exitBulkEdit
	 * reopens search instead of the normal list.
	 */
	private boolean searchWasOpen = false;
	private LinearLayout bulkEditHeaderContainer;
	private WTextView selectedCountText;
	private LinearLayout selectedCountHeader;
	private WTextView resultsCountText;
	private LinearLayout resultsCountHeader;
	private LinearLayout pinProtectedView;
	private LinearLayout messageContainer;

	/**
	 * Static, so one value is shared by every instance of this fragment (both pager pages);
	 * onCreateView and the profile_changed event overwrite it from the profile preferences.
	 */
	private static HeaderState headerState = HeaderState.EXPAND;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Logger2.log(TAG4, "fragment: onCreateView");
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_winbox,
				container, false);
		messageContainer = (LinearLayout) root.findViewById(R.id.winbox_message_container);
		pinProtectedView = (LinearLayout) root.findViewById(R.id.pin_protected_view);
		WButton enterButton = (WButton) pinProtectedView.findViewById(R.id.enter_pin_button);

		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.publishEvent("showpin");
			}
		});

		// The profile card shows only when both the gender and age preferences start with "none";
		// any profile value gives SEARCH_ONLY, which hides both card variants. The saved
		// preference then chooses between the expanded and folded card.
		if (WhisperPreferences.getProfileMyGender().startsWith("none") && WhisperPreferences.getProfileMyAge().startsWith("none")) {

			if (WhisperPreferences.isInboxHeaderExpand()) {
				headerState = HeaderState.EXPAND;
			} else {
				headerState = HeaderState.FOLD;
			}

		} else {
			headerState = HeaderState.SEARCH_ONLY;
		}
		// Views and the adapter must exist before resetToNormal, which touches searchNavHeader,
		// bulkEditHeaderContainer and adapter. With false it does not restart the loader; onResume
		// starts it.
		setUpViews(root);
		setUpListView(root);
		resetToNormal(false);

		// Both flags come from BaseFragment; when they are not both set, the first fetch waits for
		// onUserVisible.
		if (processRefreshRequests && firstTimeLoadingFeed) {
			refreshInbox();
		}
		return root;
	}

	/**
	 * Passes 0 to setConversationChecked and tells rows to leave bulk mode before choosing the
	 * next state. Reopening search keeps the current query and text, because openSearch does not
	 * restart the loader. The tasks pass false, so the cancel event is tracked only for a user
	 * cancel.
	 */
	private void exitBulkEdit(boolean analyticsEvent) {
		WhisperDataAccess.setConversationChecked(Whisper.getAppContext(), 0);
		EventBus.publishEvent("hide_bulk_edit_cells");

		if (searchWasOpen) {
			searchWasOpen = false;
			openSearch();
		} else {
			resetToNormal(false);
		}
		if (analyticsEvent) {
			WhisperAnalytics.trackEvent2("Edit Conversations Canceled");
		}
	}

	/**
	 * Hiding the keyboard first drops focus from the field; resetToNormal(true) then clears the
	 * query and text and reloads the full list.
	 */
	private void clearSearchAndReset() {
		hideKeyboard();
		resetToNormal(true);
	}

	/**
	 * Reads the checked rows at call time, so a click acts on whatever is checked then; the array
	 * is empty when nothing is checked, and callers test its length.
	 */
	private Conversation[] loadSelectedConversations() {
		ArrayList<Conversation> conversations =
				WhisperDataAccess.getCheckedConversations();
		return conversations.toArray(new Conversation[conversations.size()]);
	}

	/**
	 * Needs an attached activity for the input method service.
	 */
	private void hideKeyboard() {
		searchEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * Storing the page index in the arguments lets it survive fragment recreation; onCreate reads
	 * it back, defaulting to 0.
	 */
	public static WInboxFragment newInstance(int pageIndex) {
		WInboxFragment f = new WInboxFragment();
		Bundle args = new Bundle();
		args.putInt("pageIndex", pageIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageIndex = getArguments().getInt("pageIndex", 0);
		// Any index other than 1 gives the normal inbox.
		favoritesOnly = (pageIndex == 1);
	}

	/**
	 * The inbox pager tells each page when it becomes the one on screen; the page loads then, and
	 * only the page on screen hears the rows' bulk-edit requests.
	 */
	public void setVisibleInPager(boolean visible) {
		// setUserVisibleHint is what leads BaseFragment to call onUserVisible.
		setUserVisibleHint(visible);
		setBulkEditSubscribed(visible);
	}

	@Override
	public void onUserVisible() {
		// Fetches only once per instance, and only after the view exists; clearing the flag keeps
		// later visits from fetching again.
		if (firstTimeLoadingFeed && getView() != null) {
			firstTimeLoadingFeed = false;
			refreshInbox();
		}
	}

	@Override
	public boolean isBackHandled() {
		// The fragment always takes back presses, and dispatchBackPressed decides what they do.
		return true;
	}

	@Override
	public void dispatchBackPressed() {
		// Back leaves search or bulk edit first; only in the normal state does it reach the base
		// handler.
		switch (inboxState) {
		case SEARCH_OPENED:
			clearSearchAndReset();
			break;
		case BULK_EDIT_OPENED:
			exitBulkEdit(true);
			break;
		default:
			handleBackPress();
		}
	}

	/**
	 * Asks the remote client for conversations; the callback ignores method, success and bundle
	 * and touches no view, so the list changes only through the loader's cursor.
	 */
	private void refreshInbox() {

		if (refreshing) {
			return;
		}
		refreshing = true;

		Logger2.d(TAG4, "refresh");
		WhisperRemoteClient.getInstance().fetchConversations(new WRequestListener() {
			@Override
			public void onComplete(int method, boolean success, Bundle bundle) {
				refreshing = false;
			}
		});
	}

	/**
	 * Leaving the tab ends search or bulk edit without a cancel event. Unlike exitBulkEdit, bulk
	 * edit entered from search does not reopen search: it resets with true, which clears the query
	 * and reloads the full list.
	 */
	private void handleTabChange() {
		switch (inboxState) {
		case SEARCH_OPENED:
			clearSearchAndReset();
			break;
		case BULK_EDIT_OPENED:
			WhisperDataAccess.setConversationChecked(Whisper.getAppContext(), 0);
			EventBus.publishEvent("hide_bulk_edit_cells");
			if (searchWasOpen) {
				searchWasOpen = false;
				resetToNormal(true);
			} else {
				resetToNormal(false);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Scrolls only in the normal state. runOnUiThread puts the scroll on the main thread whichever
	 * thread delivered the event, and clearing the preference afterwards stops onResume from
	 * scrolling again.
	 */
	private void scrollToTop() {
		if (listView != null && inboxState.equals(InboxState.NORMAL)) {
			Activity act = getActivity();
			if (act != null) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listView.smoothScrollToPosition(0);
						WhisperPreferences.setInboxScrollToTop(false);
					}
				});
			}
		}
	}

	/**
	 * Null or empty text is ignored. Restarting loader 0 makes onCreateLoader run again, and it
	 * reads searchQuery while inboxState is SEARCH_OPENED.
	 */
	private void startSearch(String query) {
		if (!TextUtils.isEmpty(query)) {
			this.searchQuery = query;
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
		// One loader id serves every mode, so the query is fixed at each restart by the state at
		// that moment. Search joins conversations (c) with messages (m) and matches pid, sid or
		// message text, skipping hidden and blocked rows, newest first.
		if (inboxState == InboxState.SEARCH_OPENED) {
			//if the user is searching, return a cursor whos results match the search query
			String likeTerm = "%" + searchQuery + "%";
			// sqlEscapeString wraps the term in single quotes and doubles inner quotes before it
			// is spliced into the where clause; typing o'b gives '%o''b%'.
			likeTerm = DatabaseUtils.sqlEscapeString(likeTerm);
			return new CursorLoader(Whisper.getAppContext(),
					Conversation.ConversationColumns.CM_SEARCH_URI,
					Conversation.ConversationColumns.JOINED_PROJECTION,
					"c.inbox_hide = 0 AND c.blocked = 0 AND (c.pid LIKE " +  likeTerm + " OR c.sid LIKE " + likeTerm + " OR m.text LIKE " + likeTerm + ") COLLATE NOCASE",
					null,
					"c.ts desc");


		} else if (favoritesOnly) {
			//if the user is on the favorites tab, return a cursor of all their favorites
			return new CursorLoader(Whisper.getAppContext(), // context
					Conversation.ConversationColumns.CONTENT_URI, // URI
					Conversation.ConversationColumns.PROJECTION, // columns
					"fav = 1 AND blocked = 0", // where
					null, // where args
					"ts desc"); // order by
		} else {
			//if the user is on the normal inbox, return their entire conversation list.
			return new CursorLoader(Whisper.getAppContext(), // context
					Conversation.ConversationColumns.CONTENT_URI, // URI
					Conversation.ConversationColumns.PROJECTION, // columns
					"inbox_hide = 0 AND blocked = 0", // where
					null, // where args
					"ts desc"); // order by
		}
	}

	/**
	 * The old cursor goes back to the loader, which owns it. An empty cursor sets the empty view,
	 * but the ListView shows it only when the adapter count is 0, which getCount gives only
	 * outside search.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		adapter.swapCursor(c);
		if (c.getCount() == 0) {
			//if the cursor is empty, show the empty view
			showEmptyState();
		}

	}

	/**
	 * Mark-read and delete both act only when at least one conversation is checked. Delete
	 * collects the selection at click time and runs DeleteTask only on the dialog's positive
	 * button; the negative button does nothing.
	 */
	private void bindBulkEditButtons(View root) {
		bulkEditHeaderContainer = (LinearLayout) root.findViewById(R.id.bulk_edit_header_container);
		WTextView bulk_cancel = (WTextView) root.findViewById(R.id.bulk_edit_header_text);
		bulk_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitBulkEdit(true);
			}
		});
		ImageButton bulk_read = (ImageButton) root.findViewById(R.id.bulk_edit_mark_as_read_button);
		bulk_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Conversation[] conversations =
						loadSelectedConversations();
				if (conversations.length > 0) {
					new MarkReadTask().execute(conversations);
				}

			}
		});
		ImageButton bulk_delete = (ImageButton) root.findViewById(R.id.bulk_edit_delete_button);

		bulk_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Conversation[] conversations =
						loadSelectedConversations();
				if (conversations.length > 0) {
					Dialog deleteAlert = DialogUtils.createConfirmDialog(getActivity(), (String) getText(R.string.inbox_delete_user_title),
							(String) getText(R.string.inbox_delete_users_text),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									switch (i) {
									case DialogInterface.BUTTON_POSITIVE:
										new DeleteTask().execute(conversations);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}

							});
					deleteAlert.show();
				}

			}
		});

	}

	/**
	 * Needs getView to be non-null; onLoadFinished and onResume call it while the view exists. It
	 * picks one of three layouts: banned, favorites or normal, with banned taking priority.
	 */
	private void showEmptyState() {

		WTextView emptyHeader;
		WTextView emptyText;
		ImageView emptyImg;
		NewChatButtonHeader emptyChatButton;

		final View emptyView = getView().findViewById(R.id.wa_empty_view);
		emptyImg = (ImageView) getView().findViewById(R.id.wa_empty_graphic);
		emptyHeader = (WTextView) getView().findViewById(R.id.wa_empty_header);
		emptyText = (WTextView) getView().findViewById(R.id.wa_empty_message);
		emptyChatButton = (NewChatButtonHeader) getView().findViewById(R.id.wa_empty_wanna_chat_button);

		//the wanna chat button starts a new chat
		emptyChatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onStartNewChat(view);
			}
		});

		//banned users get their own empty state
		if (banned) {

			emptyChatButton.setVisibility(View.GONE);
			emptyImg.setBackgroundResource(R.drawable.no_bueno);
			emptyHeader.setText(R.string.inbox_banned_header);
			// Converts 12 dp to pixels for the display, e.g. 24 px at density 2.0, rounded to an
			// int.
			emptyHeader.setPadding(0, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics())), 0 ,0);
			emptyText.setText(R.string.inbox_banned_message);

			//banned users don't get the new chat footer
			if (footerView != null) {
				footerView.setVisibility(View.GONE);
			}
			getView().findViewById(R.id.button_margin).setVisibility(View.GONE);

		} else if (favoritesOnly) {
			emptyChatButton.setVisibility(View.VISIBLE);
			emptyImg.setBackgroundResource(R.drawable.no_favorites);
			emptyHeader.setText(R.string.inbox_empty_fav_header);
			emptyText.setText(R.string.inbox_empty_fav_message);

		} else {
			emptyChatButton.setVisibility(View.VISIBLE);
			emptyImg.setBackgroundResource(R.drawable.no_chats);
			emptyHeader.setText(R.string.inbox_empty_header);
			emptyText.setText(R.string.inbox_empty_message);
		}

		// The ListView shows this view whenever the adapter count is 0 and hides it again once
		// rows exist.
		listView.setEmptyView(emptyView);
	}

	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference so it never reads a cursor the loader has released.
		adapter.swapCursor(null);
	}

	private void setUpViews(View root) {

		setUpSearchBar(root);
		bindBulkEditButtons(root);

	}

	/**
	 * The header view and its listeners are built once per fragment instance and reused if the
	 * view is recreated; the adapter is new each time and starts with no cursor until the loader
	 * delivers one.
	 */
	private void setUpListView(View view) {
		listView = (ListView) view.findViewById(R.id.inbox_listview);

		if (headerView == null) {
			headerView = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inbox_header_view, headerView);
			expandHeaderView = headerView.findViewById(R.id.go_set_profile_expand);
			foldHeaderView = headerView.findViewById(R.id.go_set_profile_fold);


			// once the pin is validated, tapping the header opens search with the placeholder query
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (Pin.pinDisabledOrValidated(Whisper.getAppContext())) {
						openSearch();

						// The query is set directly and the loader restarted, bypassing
						// startSearch and the text watcher; the field stays empty.
						searchQuery = "9999999990";
						getLoaderManager().restartLoader(0, null, WInboxFragment.this);

						WhisperAnalytics.trackEvent2("Inbox Chat Search");
					}
				}
			});

			headerView.findViewById(R.id.card_x_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Folding is saved to preferences, so onCreateView and profile_changed keep
					// the card folded afterwards.
					headerState = HeaderState.FOLD;
					WhisperPreferences.setInboxHeaderExpand(false);
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								expandHeaderView.setVisibility(View.GONE);
								foldHeaderView.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			});

			headerView.findViewById(R.id.card_letsgo_button_expand).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EventBus.dispatchEvent("add_profile_fragment", null, null);
				}
			});

			headerView.findViewById(R.id.card_letsgo_button_fold).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EventBus.dispatchEvent("add_profile_fragment", null, null);
				}
			});
		}
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);

		adapter = new InboxAdapter(getActivity(), null);

		listView.setAdapter(adapter);
	}

	//setup the search bar to move to a searching state
	private void setUpSearchBar(View root) {
		searchNavHeader = (RelativeLayout) root.findViewById(R.id.search_nav_header_container);
		searchEditText = (WEditText) root.findViewById(R.id.search_nav_edit_text);
		searchEditText.setHint(R.string.inbox_search_title);
		searchEditText.setHighlightColor(getResources().getColor(R.color.WPurple_v5));
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setSingleLine();
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				// Acts only in search mode. resetToNormal sets NORMAL before it empties the field,
				// so that empty-text edit neither searches nor touches the clear button.
				if (inboxState == InboxState.SEARCH_OPENED) {

					// Each edit of three or more characters schedules its own run, and each run
					// reads the field when it fires; one or two characters start no query and
					// leave the last results shown.
					if (editable.length() >= 3) {
						searchEditText.postDelayed(new Runnable() {
							public void run() {
								startSearch(editable.toString());
							}
						}, SEARCH_DELAY_MS);
					} else if (editable.length() == 0) {
						// An empty field runs the fixed query at once, with no delay.
						startSearch("9999999990");
					}

					if (editable.length() > 0) {
						clearResultsButton.setVisibility(View.VISIBLE);
					} else {
						clearResultsButton.setVisibility(View.GONE);
					}
				}
			}
		});

		ImageButton backButton;

		backButton = (ImageButton) root.findViewById(R.id.search_nav_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearSearchAndReset();
			}
		});

		clearResultsButton = (ImageButton) root.findViewById(R.id.search_nav_clear_results_button);
		clearResultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Emptying the text passes through afterTextChanged, which runs the fixed query
				// and hides this button.
				searchEditText.setText("");
			}
		});
	}

	//open the bulk edit view
	private void enterBulkEdit() {
		// Remembering search lets exitBulkEdit return to it; hiding the keyboard also drops focus
		// from the search field.
		if (inboxState == InboxState.SEARCH_OPENED) {
			searchWasOpen = true;
			hideKeyboard();
		}
		inboxState = InboxState.BULK_EDIT_OPENED;
		// Rebinding makes each row get bulk mode from bindView and switches the header row to the
		// selected-count header.
		adapter.notifyDataSetChanged();
		bulkEditHeaderContainer.setVisibility(View.VISIBLE);
		searchNavHeader.setVisibility(View.GONE);
		EventBus.publishEvent("show_bulk_edit_cells");
		EventBus.publishEvent("lock_viewpager_swiping");
		WhisperAnalytics.trackEvent2("Edit Conversations");


	}

	//opens the keyboard
	private void showKeyboard() {
		searchEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchEditText, 0);
	}

	private void resetToNormal(boolean becauseSearchWasCanceled) {
		// The state must change before the text is cleared below, so the text watcher ignores that
		// edit and the adapter renders the normal header.
		inboxState = InboxState.NORMAL;
		adapter.notifyDataSetChanged();

		searchNavHeader.setVisibility(View.GONE);
		bulkEditHeaderContainer.setVisibility(View.GONE);
		EventBus.publishEvent("show_bottom_bar");
		EventBus.publishEvent("unlock_viewpager_swiping");

		if (becauseSearchWasCanceled) {
			searchQuery = "";
			searchEditText.setText("");
			clearResultsButton.setVisibility(View.GONE);

			// Only a cancelled search reloads, so onCreateLoader now takes the favorites or
			// full-list query; bulk edit left without search keeps its cursor.
			getLoaderManager().restartLoader(0, null, this);
		}

	}

	private void openSearch() {
		// The loader is not restarted, so the list keeps its current cursor until the first search
		// runs.
		inboxState = InboxState.SEARCH_OPENED;
		adapter.notifyDataSetChanged();

		searchNavHeader.setVisibility(View.VISIBLE);
		bulkEditHeaderContainer.setVisibility(View.GONE);
		EventBus.publishEvent("hide_bottom_bar");
		EventBus.publishEvent("lock_viewpager_swiping");
		showKeyboard();
	}

	private void updatePinState() {

		// Does nothing before onCreateView has bound both views; otherwise exactly one of the
		// locked view and the message list is visible.
		if (pinProtectedView != null && messageContainer != null) {
			if (Pin.pinDisabledOrValidated(Whisper.getAppContext())) {
				pinProtectedView.setVisibility(View.GONE);
				messageContainer.setVisibility(View.VISIBLE);

			} else {
				pinProtectedView.setVisibility(View.VISIBLE);
				messageContainer.setVisibility(View.GONE);

			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Every channel subscribed here is unsubscribed in onStop; the bulk-edit channels are
		// managed by setBulkEditSubscribed.
		EventBus.subscribe("inbox_filter_canceled", this);
		EventBus.subscribe("scroll_to_top2", this);
		EventBus.subscribe("tab_changed", this);
		EventBus.subscribe("refresh_inbox_tab", this);
		EventBus.subscribe("inbox_tab_open", this);
		EventBus.subscribe("pin_cancel", this);
		EventBus.subscribe("pin_complete", this);
		EventBus.subscribe("profile_changed", this);
		EventBus.subscribe("add_message_fragment", this);

		// For a user banned from messaging the loader is never started, and the banned empty state is shown
		// directly.
		if (WhisperPreferences.isBannedFromMessaging()) {
			// The loader never starts for a banned user, so the banned empty state is all that
			// shows.
			banned = true;
			showEmptyState();
		} else {
			// initLoader reuses an existing loader with id 0 and its last cursor instead of
			// querying again.
			getLoaderManager().initLoader(0, null, this);
		}

		// The preference is a pending request that scrollToTop clears once it has scrolled.
		if (WhisperPreferences.isInboxScrollToTop()) {
			scrollToTop();
		}
		updatePinState();
	}

	/**
	 * Called from setVisibleInPager, so only the page on screen answers bulk-edit open and close
	 * events.
	 */
	public void setBulkEditSubscribed(boolean subscribe) {
		if (subscribe) {
			EventBus.subscribe("bulk_inbox_edit_open", this);
			EventBus.subscribe("bulk_inbox_edit_close", this);
		} else {
			EventBus.unsubscribe("bulk_inbox_edit_open", this);
			EventBus.unsubscribe("bulk_inbox_edit_close", this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// This also drops both bulk-edit channels, which come back only when
		// setVisibleInPager(true) runs again.
		EventBus.unsubscribe("inbox_filter_canceled", this);
		EventBus.unsubscribe("bulk_inbox_edit_open", this);
		EventBus.unsubscribe("bulk_inbox_edit_close", this);
		EventBus.unsubscribe("scroll_to_top2", this);
		EventBus.unsubscribe("tab_changed", this);
		EventBus.unsubscribe("refresh_inbox_tab", this);
		EventBus.unsubscribe("inbox_tab_open", this);
		EventBus.unsubscribe("pin_cancel", this);
		EventBus.unsubscribe("pin_complete", this);
		EventBus.unsubscribe("profile_changed", this);
		EventBus.unsubscribe("add_message_fragment", this);
	}

	//track and open a new chat
	public void onStartNewChat(View v) {
		WhisperAnalytics.trackEvent2("Start New Chat Opened", new Pair<>("source", "chat browser"));
		EventBus.publishEvent("add_new_chat_fragment");
	}

	@Override
	public void event(String channel, String id, Bundle param) {
		// Channels run through a chain of equality checks, and a channel with no matching branch
		// is ignored.
		if ("bulk_inbox_edit_open".equals(channel)) {
			enterBulkEdit();
		} else if ("bulk_inbox_edit_close".equals(channel)) {
			exitBulkEdit(true);
		} else if ("scroll_to_top2".equals(channel)) {
			scrollToTop();
		} else if ("tab_changed".equals(channel) && param != null) {
			// A missing tabNum gives -1 and is ignored like tab 2; any other tab number ends
			// search or bulk edit on this page.
			int tabNum = param.getInt("tabNum", -1);
			if (tabNum != -1 && tabNum != 2) {
				handleTabChange();
			}
		} else if ("refresh_inbox_tab".equals(channel)) {
			refreshInbox();
		} else if ("inbox_tab_open".equals(channel)) {
			updatePinState();
			EventBus.publishEvent("showpin");
		} else if ("pin_complete".equals(channel)) {
			// The chat socket hears about the completed PIN before the gate view is updated.
			ChatSocket.getInstance().onPinComplete();
			updatePinState();
		} else if ("pin_cancel".equals(channel)) {
			updatePinState();
		} else if ("profile_changed".equals(channel)) {

			// Repeats the header rule from onCreateView. The card views are changed directly
			// because the adapter returns this same header instance, and the new headerState also
			// applies the next time the header row is drawn.
			if (WhisperPreferences.getProfileMyGender().startsWith("none") && WhisperPreferences.getProfileMyAge().startsWith("none")) {

				if (WhisperPreferences.isInboxHeaderExpand()) {
					headerState = HeaderState.EXPAND;
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								expandHeaderView.setVisibility(View.VISIBLE);
								foldHeaderView.setVisibility(View.GONE);
							}
						});
					}
				} else {
					headerState = HeaderState.FOLD;
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								expandHeaderView.setVisibility(View.GONE);
								foldHeaderView.setVisibility(View.VISIBLE);
							}
						});
					}
				}

			} else {
				headerState = HeaderState.SEARCH_ONLY;
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							expandHeaderView.setVisibility(View.GONE);
							foldHeaderView.setVisibility(View.GONE);
						}
					});
				}
			}
		}
	}

	/**
	 * List positions are 0 for the header, 1 to n for cursor rows and n+1 for the footer, so
	 * cursor row = list position minus 1.
	 */
	private class InboxAdapter extends CursorAdapter {
		private static final int VIEW_TYPE_HEADER = 0;
		private static final int VIEW_TYPE_FOOTER = 1;
		private static final int VIEW_TYPE_ITEM = 2;
		private static final int VIEW_TYPE_EXTRA = 3;

		public InboxAdapter(Context context, Cursor cursor) {
			super(context, cursor, false);
		}

		/**
		 * Raw cursor row count, without the header and footer rows that getCount adds.
		 */
		public int getConversationCount() {
			return super.getCount();
		}

		//Build the selected count header shown during bulk edit
		private LinearLayout buildSelectedCountHeader() {
			if (selectedCountHeader == null || selectedCountText == null) {
				selectedCountHeader = new LinearLayout(getContext());
				selectedCountHeader.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				selectedCountHeader.setOrientation(LinearLayout.VERTICAL);
				selectedCountText = new WTextView(getContext());
				int height = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
				selectedCountText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						height));
				selectedCountText.setStyle(WTextView.FontStyle.MEDIUM);
				selectedCountText.setGravity(Gravity.CENTER);
				selectedCountText.setTextColor(getResources().getColor(R.color.MediumGrey_v5_status_bar));
				selectedCountText.setClickable(false);

				FrameLayout layout = new FrameLayout(getContext());
				int divHeight = getResources().getDimensionPixelSize(R.dimen.inbox_thick_divider_additional_height);
				layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						divHeight));
				layout.setBackgroundColor(getResources().getColor(R.color.TranslucentBlackLight));

				selectedCountHeader.addView(selectedCountText);
				selectedCountHeader.addView(layout);
			}
			return selectedCountHeader;
		}

		/**
		 * Same layout as the selected-count header, used for the result count while searching.
		 */
		private LinearLayout buildResultsHeader() {
			if (resultsCountHeader == null || resultsCountText == null) {
				resultsCountHeader = new LinearLayout(getContext());
				resultsCountHeader.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				resultsCountHeader.setOrientation(LinearLayout.VERTICAL);
				resultsCountText = new WTextView(getContext());
				int height = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
				resultsCountText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						height));
				resultsCountText.setStyle(WTextView.FontStyle.MEDIUM);
				resultsCountText.setGravity(Gravity.CENTER);
				resultsCountText.setTextColor(getResources().getColor(R.color.MediumGrey_v5_status_bar));
				resultsCountText.setClickable(false);

				FrameLayout layout = new FrameLayout(getContext());
				int divHeight = getResources().getDimensionPixelSize(R.dimen.inbox_thick_divider_additional_height);
				layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						divHeight));
				layout.setBackgroundColor(getResources().getColor(R.color.TranslucentBlackLight));

				resultsCountHeader.addView(resultsCountText);
				resultsCountHeader.addView(layout);
			}
			return resultsCountHeader;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Every cursor row uses an InboxRowView; the header and footer never come from here.
			return new InboxRowView(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			InboxRowView vInboxRow = (InboxRowView) view;
			vInboxRow.setC(Conversation.fromCursor(cursor));
			vInboxRow.setBulkEditMode((inboxState == InboxState.BULK_EDIT_OPENED));
			// The checked column is compared as text: "1" marks the row checked, and any other
			// value leaves it unchecked.
			vInboxRow.setCheckedState(cursor.getString(cursor.getColumnIndex("checked")).equals("1"));
		}

		@Override
		public int getCount() {
			// Example: 5 conversations give 7 rows; 0 conversations give 0 rows in normal or bulk
			// mode, so the empty view shows, but 2 rows in search mode, so the header can show 0
			// results.
			int count = super.getCount();
			if (count > 0 || (count == 0 && InboxState.SEARCH_OPENED.equals(inboxState))) {
				count += 2; //make room for header/footer
			}
			return count;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return VIEW_TYPE_HEADER;
			}
			// With a count of 7, position 0 is the header, 6 is the footer, and 1 to 5 are
			// conversations.
			if (position == (getCount() - 1)) {
				return VIEW_TYPE_FOOTER;
			}
			return VIEW_TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the three values getItemViewType returns.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Header and footer are the same cached views each time and ignore convertView; the
			// header's counts are recomputed on every draw, so notifyDataSetChanged refreshes
			// them.
			if (position == 0) {//header
				switch (inboxState) {
				case NORMAL:
					switch (headerState) {
					case EXPAND:
						expandHeaderView.setVisibility(View.VISIBLE);
						foldHeaderView.setVisibility(View.GONE);
						break;
					case FOLD:
						expandHeaderView.setVisibility(View.GONE);
						foldHeaderView.setVisibility(View.VISIBLE);
						break;
					case SEARCH_ONLY:
						expandHeaderView.setVisibility(View.GONE);
						foldHeaderView.setVisibility(View.GONE);

						break;
					default:
						break;
					}
					return headerView;
				case BULK_EDIT_OPENED:
					Conversation[] convos =
							loadSelectedConversations();
					// Rereads the checked conversations on each header draw, so the count follows
					// the latest check marks.
					int count = (convos == null ? 0 : convos.length);
					LinearLayout vhc = buildSelectedCountHeader();
					if (vhc.getChildCount() != 0) {
						((WTextView) buildSelectedCountHeader().getChildAt(0))
								.setText(getResources().getString(R.string.x_chats_selected, count));
						buildSelectedCountHeader().getChildAt(0).setClickable(true);
					}
					return vhc;

				case SEARCH_OPENED:
					// Counts cursor rows only, so the header and footer rows are not included in
					// the number shown.
					int resultsCount = getConversationCount();
					LinearLayout hr = buildResultsHeader();
					if (hr.getChildCount() != 0) {
						((WTextView) buildResultsHeader().getChildAt(0)).setText(getResources().getString(R.string.x_results_found, resultsCount));
						buildResultsHeader().getChildAt(0).setClickable(true);
					}
					return hr;
				default:
					break;
				}
			}
			if (position == (getCount() - 1)) {//footer
				// Inflated on first use and cached, so showEmptyState may find it still null.
				if (footerView == null) {
					footerView = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inbox_footer_view_new_chat, footerView);
					footerView.setClickable(true);
					footerView.findViewById(R.id.inbox_footer_new_chat_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onStartNewChat(view);
						}
					});
				}
				// The new-chat button stays in layout but is invisible outside normal mode, so the
				// footer keeps its height.
				if (InboxState.NORMAL.equals(inboxState)) {
					footerView.findViewById(R.id.inbox_footer_new_chat_button).setVisibility(View.VISIBLE);
				} else {
					footerView.findViewById(R.id.inbox_footer_new_chat_button).setVisibility(View.INVISIBLE);
				}
				return footerView;
			}
			//shift by one for the header row

			InboxRowView extra = null;
			// Only a recycled row view is reused; any other convertView is dropped so the
			// superclass builds a new row.
			if ((convertView instanceof InboxRowView)) {
				extra = (InboxRowView) convertView;
			}
			// List position 1 maps to cursor row 0.
			return super.getView(position - 1, extra, parent);
		}
	}

	/**
	 * Marks each selected conversation read off the main thread, then returns to bulk edit's
	 * previous state on the main thread without the cancel event.
	 */
	private class MarkReadTask extends AsyncTask<Conversation, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Conversation... conversations) {
			for (Conversation conversation : conversations) {
				WhisperDataAccess.markConversationReadLocally(getActivity(), conversation);
			}
			WhisperAnalytics.trackEvent2("Inbox Marked as Read",
					new Pair<>("source", "bulk edit"), new Pair<>("number", String.valueOf(conversations.length)));
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			exitBulkEdit(false);
		}
	}

	/**
	 * Shows an indeterminate progress dialog while unread conversations are marked read, then
	 * deleted remotely and locally, in that order.
	 */
	private class DeleteTask extends AsyncTask<Conversation, Void, Void> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.inbox_deleting), "", true);
		}

		@Override
		protected Void doInBackground(Conversation... conversations) {
			for (Conversation conversation : conversations) {
				// Only conversations with unread messages are marked read before deletion.
				if (conversation.unreadCount > 0) {
					WhisperDataAccess.markConversationReadLocally(getActivity(), conversation);
				}
			}
			WhisperRemoteClient.getInstance().deleteConversations(null, false, conversations);
			WhisperDataAccess.deleteConversations(getActivity(), conversations);
			// Records the number deleted and whether the favorites page did it.
			WhisperAnalytics.trackDeleteConversation("bulk edit", String.valueOf(conversations.length), String.valueOf(favoritesOnly));

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The dialog is dismissed before exitBulkEdit so it never stays over the normal list.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			exitBulkEdit(false);
		}
	}

	/**
	 * SEARCH_OPENED and BULK_EDIT_OPENED each replace the normal header row; NORMAL is the start
	 * state and the one resetToNormal returns to.
	 */
	private enum InboxState {
		SEARCH_OPENED, BULK_EDIT_OPENED, NORMAL
	}

	/**
	 * EXPAND shows the full profile card, FOLD the compact card, and SEARCH_ONLY neither.
	 */
	private enum HeaderState {
		EXPAND, FOLD, SEARCH_ONLY
	}


}
