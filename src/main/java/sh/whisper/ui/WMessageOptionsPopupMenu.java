/*
 * Builds the options popup for one chat conversation and runs what its items trigger: opening the
 * chat's whisper, rating, toggling favorite, blocking with a reason, and deleting. populateItems
 * creates the five items and keeps the rate, favorite and block buttons in fields. setChat then
 * supplies the Conversation that every click handler reads, so the items must exist before it
 * runs. The flags blockEnabled, rateEnabled and promptsEnabled are shared state: the enable
 * methods switch on the first two and restyle their buttons, and system chats switch prompts off.
 * Block and delete go through confirmation dialogs, then WhisperRemoteClient requests whose
 * listeners publish EventBus events or show toasts.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.Message2;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.W;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.RateChatDialog;

public class WMessageOptionsPopupMenu extends WOverflowPopupMenu {
	/**
	 * Reasons offered in the block dialog, built once when the class loads, from the app context's
	 * strings. The label is shown to the user and the reason code is what blockChat sends. The
	 * array order gives each radio button its id, and index 0 is the fallback when no reason is
	 * checked.
	 */
	private static final BlockReason[] blockReasons = {
			new BlockReason(Whisper.getAppContext().getResources().getString(R.string.inbox_block_reason_dont_want_to_talk), "other"),
			new BlockReason(Whisper.getAppContext().getResources().getString(R.string.inbox_block_reason_report_image), "inappropriate"),
			new BlockReason(Whisper.getAppContext().getResources().getString(R.string.inbox_block_reason_report_bullying), "bullying"),
			new BlockReason(Whisper.getAppContext().getResources().getString(R.string.inbox_block_reason_report_spam), "spam"),
			new BlockReason(Whisper.getAppContext().getResources().getString(R.string.inbox_block_reason_report_solicitation), "solicitation")
	};


	/**
	 * Conversation the menu acts on; it stays null until setChat gets a non-null value, and every
	 * item click does nothing while it is null.
	 */
	private Conversation chat;

	private WButton favoriteButton;
	private WButton blockButton;
	private WButton rateButton;

	/**
	 * Block and rate start disabled: their items still respond, but they publish a "show disabled"
	 * event instead of acting until enableBlockOption or enableRateOption runs. promptsEnabled
	 * gates the automatic rating prompts and is cleared by hideExtraViews.
	 */
	private boolean blockEnabled = false;
	private boolean rateEnabled = false;
	private boolean promptsEnabled = true;


	public WMessageOptionsPopupMenu(Context context) {
		super(context);
	}

	/**
	 * Builds the block confirmation dialog for the current chat without showing it. The list holds
	 * only this chat, so the single-chat branch runs: the title reads like "<block title>
	 * '<partnerId>'?" and one radio button is added per block reason. Confirming calls blockChat
	 * with the checked reason's code.
	 */
	private Dialog getChatBlockDialog() {
		final ArrayList<Conversation> chats = new ArrayList<>();
		chats.add(chat);

		boolean selectMultiple = chats.size() > 1;

		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView text = new TextView(getContext());
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setText(R.string.inbox_block_user_explain);
		layout.addView(text);

		String title;
		final RadioGroup radioGroup;

		if (!selectMultiple) {
			text.setPadding(25, 25, 25, 5);

			StringBuffer buffer = new StringBuffer();
			buffer.append(getContext().getString(R.string.inbox_block_user_title));
			buffer.append(" '");
			buffer.append(chats.get(0).partnerId);
			buffer.append("'?");
			title = buffer.toString();

			radioGroup = new RadioGroup(getContext());
			radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			radioGroup.setOrientation(LinearLayout.VERTICAL);
			radioGroup.setPadding(25, 10, 25, 25);

			LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			for (int i = 0; i < getBlockReasons().length; i++) {
				RadioButton button = new RadioButton(getContext());
				button.setLayoutParams(params);
				button.setText(getBlockReasons()[i].label);
				// The view id equals the index into getBlockReasons(), so the confirm handler can
				// use getCheckedRadioButtonId() directly as an array index.
				button.setId(i);
				radioGroup.addView(button);
			}

			layout.addView(radioGroup);
		}
		else {
			// With several chats no reason is asked for, and the confirm handler then uses index
			// 0.
			radioGroup = null;
			text.setPadding(25, 25, 25, 25);
			StringBuffer buffer = new StringBuffer();
			buffer.append(getContext().getString(R.string.inbox_block_users_title));
			title = buffer.toString();
		}

		final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(title)
				.setView(layout)
				.setCancelable(true)
				.setNegativeButton(R.string.inbox_block_cancel, null)
				.setPositiveButton(R.string.inbox_block_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int whichButton) {
						// RadioGroup reports -1 when nothing is checked; that case is logged to
						// Crashlytics and falls back to reason 0 rather than indexing out of
						// bounds.
						int checked = radioGroup == null ? 0 : radioGroup.getCheckedRadioButtonId();

						if (checked < 0) {
							FirebaseCrashlytics.getInstance().recordException(new Exception("ChatBlockDialogFragment - Blocking chat without reason"));
							checked = 0;
						}

						Conversation[] chatArray = new Conversation[chats.size()];
						chats.toArray(chatArray);
						blockChat(chatArray, getBlockReasons()[checked].reason);
					}
				}).create();

		// The positive button only exists once the dialog is shown, so it is disabled here rather
		// than at build time; checking any radio button enables it.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				if (radioGroup == null) {
					return;
				}

				final Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setEnabled(false);

				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@SuppressWarnings("all")
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int i) {
						// Once any reason is selected, enable the ok button
						positiveButton.setEnabled(true);
					}
				});
			}
		});

		return dialog;
	}

	/**
	 * Confirmation dialog for deleting the current chat. On the positive button it starts the
	 * server delete and, in the same click, removes this user's local messages for the chat's
	 * groupToken without waiting for the server result.
	 */
	private Dialog getChatDeleteDialog() {
		Dialog dlg = DialogUtils.createConfirmDialog(getContext(),
				(String) getResources().getText(R.string.inbox_delete_user_title),
				(String) getResources().getText(R.string.inbox_delete_user_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// this will delete the current conversation
							WhisperRemoteClient.getInstance().deleteConversations(new WRequestListener() {
								@Override
								public void onComplete(int id, boolean result, Bundle payload) {
									// The context is cast to Activity; a finishing activity gets
									// neither the back navigation nor the toast.
									Activity a = (Activity) getContext();

									if (a != null && !a.isFinishing()) {
										// Check return code after deletion
										if (result) {
											EventBus.publishEvent("on_back_pressed");

											// After a successful delete, the rating prompt appears
											// only if rating is enabled, prompts are on and the
											// user has not rated yet (yourRating below 1).
											if (rateEnabled && chat.yourRating < 1 && promptsEnabled) {
												RateChatDialog.show((FragmentActivity) getContext(), chat, "deleting");
											}
										}
										else {
											Toast.makeText(getContext(), R.string.message_delete_failed, Toast.LENGTH_SHORT).show();
										}
									}
								}
							}, true, chat);
							if ((chat != null) && (chat.groupToken != null)) {
								// then delete all group messages for local user
								for (Message2 m : WhisperDataAccess.getMessagesForConversation(getContext(), chat.groupToken)) {
									WhisperDataAccess.deleteMessage(getContext(), m);
								}
							}
						}
					}
				});
		dlg.setCancelable(true);

		return dlg;
	}

	/**
	 * Package-private accessor for the shared reason table.
	 */
	static BlockReason[] getBlockReasons() {
		return blockReasons;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so the keyboard is hidden for the window that holds the
		// menu.
		imm.hideSoftInputFromWindow(WMessageOptionsPopupMenu.this.getWindowToken(), 0);
	}

	/**
	 * Checks the chat's whisper on the server before opening it. The callback acts only for
	 * request id 61 and switches to the UI thread, and a null payload is ignored. An rc of 200
	 * opens the feed, 404 shows the deleted message, and any other code shows a retry toast.
	 */
	private void fetchWhisperStatus() {
		WhisperRemoteClient.getInstance().fetchWhisper(chat.whisperId, new WRequestListener() {
			@Override
			public void onComplete(int reqId, boolean dataLoaded, final Bundle payload) {
				if (reqId == 61) {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (payload != null) {
								int rc = payload.getInt("rc");

								if (rc == 200) {
									openWhisperFeed();
								}
								else if (rc == 404) {
									Toast.makeText(getContext(), getResources().getString(R.string.message_deleted_text), Toast.LENGTH_SHORT).show();
								}
								else {
									String text = getResources().getString(R.string.oops_try_again);
									Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Opens a single-whisper feed for chat.whisperId by dispatching a bundle under "wfeed_key"
	 * with the fragment-adding event, then records the view in analytics.
	 */
	private void openWhisperFeed() {
		// Send user to whisper view
		Bundle singleWhisper = new Bundle();
		WFeed feed = new WFeed(W.WType.WWid);
		feed.setWid(chat.whisperId);
		feed.setTitleText("Chat Whisper");
		singleWhisper.putParcelable("wfeed_key", feed);
		EventBus.dispatchEvent("add_single_whisper_browser_fragment", null, singleWhisper);
		WhisperAnalytics.trackEvent2("Chat Whisper Viewed", new Pair<>("source", "chat"));
	}

	/**
	 * Removing index 1 twice drops the children first at positions 1 and 2, because the first
	 * removal shifts the next child down. When container is null nothing is removed and prompts
	 * stay on.
	 */
	private void hideExtraViews() {
		// Hide extra views for the special system chats
		if (container != null) {
			container.removeViewAt(1);
			container.removeViewAt(1);
			promptsEnabled = false;
		}
	}

	/**
	 * Only a favorite value of exactly 1 counts as favorited; the label and icon then offer the
	 * opposite action. Needs both chat and favoriteButton set.
	 */
	private void updateFavoriteButton() {
		if (chat.favorite == 1) {
			favoriteButton.setText(getResources().getString(R.string.message_option_unfavorite));
			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.conversation_options_favorited, 0, 0, 0);
		}
		else {
			favoriteButton.setText(getResources().getString(R.string.message_option_favorite));
			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.conversation_options_favorite, 0, 0, 0);
		}
	}

	/**
	 * Adds five items in order: whisper, rate, favorite, block, delete. Rate and block start light
	 * grey with disabled icons until their enable methods run. The favorite item starts blank and
	 * gets its text and icon from updateFavoriteButton.
	 */
	@Override
	protected void populateItems() {
		addDefaultItem(getResources().getString(R.string.message_option_whisper), R.drawable.conversation_options_whisper, new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (chat != null) {
					hideKeyboard();
					WMessageOptionsPopupMenu.this.dismiss();
					// Dismissed first, so the popup is gone before the fetch result opens a feed
					// or shows a toast.
					fetchWhisperStatus();
				}
			}
		});

		rateButton = addDefaultItem(getResources().getString(R.string.message_option_rate), R.drawable.conversation_options_rate_disabled, new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (chat != null) {
					WMessageOptionsPopupMenu.this.dismiss();

					if (rateEnabled && promptsEnabled) {
						RateChatDialog.show((FragmentActivity) getContext(), chat, null);
					}
					else {
						EventBus.publishEvent("show_disabled_rate_chat_dialog");
					}
				}
			}
		});
		rateButton.setTextColor(getResources().getColor(R.color.WLightGrey_v5));

		favoriteButton = addDefaultItem("", Integer.MIN_VALUE, new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (chat != null) {
					// 1 becomes 0 and any other value becomes 1. For example, a favorite of 0 is
					// written to the database as 1, kept on the in-memory chat, and the button
					// switches to the unfavorite label.
					int newFavoriteValue = chat.favorite == 1 ? 0 : 1;
					WhisperDataAccess.setConversationFav(getContext(), chat.convId, newFavoriteValue);
					chat.favorite = newFavoriteValue;
					updateFavoriteButton();
					WMessageOptionsPopupMenu.this.dismiss();

					// Only favoriting, not unfavoriting, can trigger the rating prompt.
					if (newFavoriteValue == 1 && rateEnabled && chat.yourRating < 1 && promptsEnabled) {
						RateChatDialog.show((FragmentActivity) getContext(), chat, "favoriting");
					}

					// Track toggling the favorite switch
					WhisperAnalytics.trackEvent2("Favorite Conversation", new Pair<>("Switch", newFavoriteValue == 1 ? "On" : "Off"));
				}
			}
		});

		blockButton = addDefaultItem(getResources().getString(R.string.message_option_block), R.drawable.conversation_options_block_disabled, new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (chat != null) {
					WMessageOptionsPopupMenu.this.dismiss();

					if (blockEnabled) {
						getChatBlockDialog().show();

						// The rating prompt opens alongside the block dialog whenever prompts are
						// on, regardless of rateEnabled.
						if (promptsEnabled) {
							RateChatDialog.show((FragmentActivity) getContext(), chat, "blocking");
						}
					}
					else {
						EventBus.publishEvent("show_disabled_block_dialog");
					}
				}
			}
		});
		blockButton.setTextColor(getResources().getColor(R.color.WLightGrey_v5));

		addDefaultItem(getResources().getString(R.string.message_option_delete), R.drawable.conversation_options_delete, new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (chat != null) {
					dismiss();
					getChatDeleteDialog().show();
					// Logged when the confirmation dialog opens, before the user has chosen.
					WhisperAnalytics.trackDeleteConversation("conversation", "1", String.valueOf(chat.favorite));
				}
			}
		});
	}

	/**
	 * Sends a block request for the given chats with a reason code. The listener handles the
	 * result on the UI thread: success publishes "chat_blocked" and failure shows a toast. Nothing
	 * happens if the context is null.
	 */
	public void blockChat(Conversation[] chats, String reason) {
		// Track blocking the chat
		WhisperAnalytics.trackEvent2("Block Conversation", new Pair<>("Type", "chat"));

		WhisperRemoteClient.getInstance().blockConversations(reason, new WRequestListener() {
			@Override
			public void onComplete(int id, boolean result, Bundle payload) {
				Activity a = (Activity) getContext();

				if (a != null) {
					a.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result) {
								EventBus.publishEvent("chat_blocked");
							}
							else {
								Toast.makeText(getContext(), R.string.message_block_failed, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}, true, chats);
	}

	/**
	 * A null argument is ignored and keeps any earlier chat. System conversations also lose two
	 * items and the rating prompts. Call this after populateItems, because updateFavoriteButton
	 * uses favoriteButton.
	 */
	public void setChat(Conversation chat) {
		if (chat != null) {
			this.chat = chat;
			updateFavoriteButton();

			if (this.chat.isSystemConversation()) {
				hideExtraViews();
			}
		}
	}

	/**
	 * Turns blocking on once and gives the block item the enabled colour and icon; later calls do
	 * nothing. blockButton must already exist.
	 */
	public void enableBlockOption() {
		if (!blockEnabled) {
			blockEnabled = true;

			// update text colors
			blockButton.setTextColor(getResources().getColor(R.color.WMediumGrey_v5));

			// update drawables
			blockButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.conversation_options_block, 0, 0, 0);
		}
	}

	public void enableRateOption() {
		// Skipped when the rate item has not been created yet, which leaves rateEnabled false so a
		// later call can still succeed.
		if (!rateEnabled && rateButton != null) {
			rateEnabled = true;

			// update text colors
			rateButton.setTextColor(getResources().getColor(R.color.WMediumGrey_v5));

			// update drawables
			rateButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.conversation_options_rate, 0, 0, 0);
		}
	}


	public WMessageOptionsPopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WMessageOptionsPopupMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public WMessageOptionsPopupMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Pairs a user-facing label with the code passed to blockConversations.
	 */
	private static class BlockReason {
		final String label;
		final String reason;

		public BlockReason(String label, String reason) {
			this.label = label;
			this.reason = reason;
		}
	}
}
