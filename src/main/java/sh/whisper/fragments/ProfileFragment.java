/*
 * Lets the user pick a gender and an age range for their profile, shows whether location is
 * available, and sends changed choices to the server. Saved choices are read from preferences in
 * onCreateView, and applyGender and applyAge restyle the buttons and track the current choice
 * against a baseline. The Done button appears only when a non-empty choice differs from that
 * baseline. Confirming Done sends only the changed fields through WhisperRemoteClient and marks
 * them pending, which locks that control until onComplete either saves the server's values and
 * moves the baseline, or restores the baseline. Location views are refreshed on resume and on each
 * "refresh_location" event while resumed.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.ProfileBackNavBar;
import sh.whisper.ui.WButton;
import sh.whisper.ui.WTextView;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * Registers itself as the request listener for settings updates, so server replies arrive in
 * onComplete.
 */
public class ProfileFragment extends BaseFragment implements WRequestListener {
	public static final String TAG = "ProfileFragment";
	/**
	 * Gender choices, where NONE means nothing is selected. The lowercase name from toString is
	 * the value sent to the server, and fromValue maps those same strings back.
	 */
	public enum MyGender {
		NONE, MALE, FEMALE, OTHER;

		/**
		 * Any string other than the three lowercase names gives NONE, including null and uppercase
		 * forms such as "MALE".
		 */
		public static MyGender fromValue (String value) {
			if (value != null) {
				switch (value) {
					case "male":
						return MALE;
					case "female":
						return FEMALE;
					case "other":
						return OTHER;
				}
			}

			return NONE;
		}

		/**
		 * NONE falls through the switch to the unknown-gender header text.
		 */
		public String getHeaderText() {
			switch (this) {
				case MALE:
					return Whisper.getAppContext().getResources().getString(R.string.message_header_male);
				case FEMALE:
					return Whisper.getAppContext().getResources().getString(R.string.message_header_female);
				case OTHER:
					return Whisper.getAppContext().getResources().getString(R.string.message_header_other);
			}
			return Whisper.getAppContext().getResources().getString(R.string.message_header_unknown_gender);
		}

		/**
		 * For example, MALE becomes "male", which matches fromValue and the value sent in settings
		 * updates.
		 */
		public String toString () {
			return super.toString().toLowerCase();
		}
	}

	/**
	 * Age ranges, each holding its display text such as "21-25". Preferences hold only the lower
	 * bound, such as "21", and fromAgeNumber maps that back to the range.
	 */
	public enum MyAge {
		AGENONE ("none"),
		AGE15_17 ("15-17"),
		AGE18_20 ("18-20"),
		AGE21_25 ("21-25"),
		AGE26_29 ("26-29"),
		AGE30_35 ("30-35"),
		AGE36_44 ("36-44"),
		AGE45 ("45+");

		String ageNumber;

		MyAge (String ageNumber) {
			this.ageNumber = ageNumber;
		}

		/**
		 * Expects the lower bound alone: "21" gives AGE21_25, while a full range such as "21-25"
		 * or an unknown number gives AGENONE.
		 */
		public static MyAge fromAgeNumber (String ageNumber) {
			switch (ageNumber) {
				case "15":
					return AGE15_17;
				case "18":
					return AGE18_20;
				case "21":
					return AGE21_25;
				case "26":
					return AGE26_29;
				case "30":
					return AGE30_35;
				case "36":
					return AGE36_44;
				case "45":
					return AGE45;
			}
			return AGENONE;
		}

		/**
		 * Returns the lower bound as an int for the seven known values, so "30" gives 30; any
		 * other string gives 0.
		 */
		public static int parseAgeNumber (String ageNumber) {
			switch (ageNumber) {
				case "15":
				case "18":
				case "21":
				case "26":
				case "30":
				case "36":
				case "45":
					return Integer.parseInt(ageNumber);
			}
			return 0;
		}

		public String getAgeNumber () {
			return ageNumber;
		}

		/**
		 * Gives the label sent to the server, which is the first two characters: "26-29" gives
		 * "26" and "45+" gives "45". The four-character "none" is returned whole.
		 */
		public String getAgeLabel () {
			if (ageNumber.length() == 4) {
				return ageNumber;
			} else {
				return ageNumber.substring(0, 2);
			}
		}
	};

	private ProfileBackNavBar topBar;

	private static final String GENDER_KEY = "gender";
	private static final String AGE_KEY = "age";

	private WButton maleButton;
	private WButton femaleButton;
	private WButton otherButton;
	private WButton age15Button;
	private WButton age18Button;
	private WButton age21Button;
    private WButton age26Button;
    private WButton age30Button;
    private WButton age36Button;
    private WButton age45Button;

    private WTextView locationHintView;
    private WTextView locationOffButton;
    private WTextView locationOnView;

    /**
     * Set when a changed field is sent and cleared in onComplete. While a flag is true, apply
     * calls for that field return early, so the control can't change while its request is
     * outstanding.
     */
    private boolean agePending;
    private boolean genderPending;

    private WTextView infoView;

	/**
	 * Its title and message are replaced with the server's error text before it is shown for a 409
	 * reply.
	 */
	private AlertDialog gotItDialog;
	private MyGender gender = MyGender.NONE;
	/**
	 * Baseline values, last loaded from preferences or confirmed by the server. The Done check,
	 * the cancel path and failure replies all compare against or restore these.
	 */
	private MyGender initialGender = MyGender.NONE;
	private MyAge age = MyAge.AGENONE;
	private MyAge initialAge;

	/**
	 * Pixel paddings computed in onAttach from the dp constants, and reapplied to each chip after
	 * its background changes.
	 */
	private int horizontalPadding;
	private final int horizontalPaddingDp = 16;
	private int verticalPadding;
	private final int verticalPaddingDp = 5;
	/**
	 * Where the screen was opened from, taken from the "source" argument and attached to analytics
	 * events.
	 */
	private String source;
	
	public static ProfileFragment newInstance(Bundle bundle) {
		ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    // Converts dp to pixels for the current screen density; for example, 16dp at density 2.0
	    // gives 32px. This runs in onAttach so the values exist before any chip is styled.
	    horizontalPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                horizontalPaddingDp, getResources().getDisplayMetrics()));
	    verticalPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	            verticalPaddingDp, getResources().getDisplayMetrics()));
	}

	@Override
	public void onCreate(Bundle state) {
	    super.onCreate(state);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedState) {
		View v = inflater.inflate(R.layout.fragment_profile, container, false);

		topBar = (ProfileBackNavBar) v.findViewById(R.id.top_bar);

        maleButton = (WButton)v.findViewById(R.id.button_my_gender_male);
        femaleButton = (WButton)v.findViewById(R.id.button_my_gender_female);
        otherButton = (WButton)v.findViewById(R.id.button_my_gender_other);
        age15Button = (WButton)v.findViewById(R.id.my_age_15_17);
        age18Button = (WButton)v.findViewById(R.id.my_age_18_20);
        age21Button = (WButton)v.findViewById(R.id.my_age_21_25);
        age26Button = (WButton)v.findViewById(R.id.my_age_26_29);
        age30Button = (WButton)v.findViewById(R.id.my_age_30_35);
        age36Button = (WButton)v.findViewById(R.id.my_age_36_44);
        age45Button = (WButton)v.findViewById(R.id.my_age_45);
        locationHintView = (WTextView) v.findViewById(R.id.text_view_my_location_hint);
        locationOffButton = (WTextView) v.findViewById(R.id.button_my_location_off);
        locationOnView = (WTextView) v.findViewById(R.id.button_my_location_on);
        infoView = (WTextView) v.findViewById(R.id.text_view_info);

        // dialog
		gotItDialog = DialogUtils.createAlertDialog(getContext(), "tbd", "tbd", getResources().getString(R.string.got_it_button));

		topBar.setLeftButtonEvent("on_back_pressed");
		// Done asks for confirmation first: Yes sends the changes, and No rolls the selection back
		// to the baseline.
		topBar.setDoneButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog dialog = DialogUtils.createConfirmDialog(getContext(), getResources().getString(R.string.profile_change_profile_title),
						getResources().getString(R.string.profile_change_profile_body),
						getResources().getString(R.string.profile_yes_change),
						getResources().getString(R.string.profile_no_change),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Hides the info text and Done at once. Each changed field is
								// added as a key/value pair, and its pending flag is set before
								// the request goes out.
								infoView.setVisibility(View.GONE);
								topBar.setDoneButtonVisibility(View.GONE);
								List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
								if (age != initialAge) {
								    String ageNumber = age.getAgeLabel();
									list.add(new Pair<>(AGE_KEY, ageNumber));
                                    agePending = true;
									WhisperAnalytics.trackEvent2("Profile Age",
											new Pair<>("Selection", age.getAgeLabel()),
											new Pair<>("source", source)
									);

									// Any confirmed age other than 15-17 records the over-eighteen
									// flag, after which the click listener ignores taps on 15-17.
									if (age != MyAge.AGE15_17) {
										WhisperPreferences.setSelectedOverEighteen(true);
									}
								}
								if (gender != initialGender) {
									list.add(new Pair<>(GENDER_KEY, gender.toString()));
									genderPending = true;
									WhisperAnalytics.trackEvent2("Profile Gender",
											new Pair<>("Selection", gender.toString()),
											new Pair<>("source", source)
									);
								}
								// No request is made when neither field changed.
								if (list.size() > 0) {
									Pair<String, String>[] tuples = new Pair[list.size()];
									list.toArray(tuples);
									WhisperRemoteClient.getInstance().updateUserSettings(ProfileFragment.this, tuples);
								}
							}							
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Restores the baseline selection. A field whose request is still
								// pending is left as it is, because its apply call returns early.
								applyGender(initialGender, false);
								applyAge(initialAge, false);
								dialog.dismiss();
							}
					
						});
				dialog.show();
			}
			
		});

        // One shared listener dispatches on view id for every chip and for the location button.
        maleButton.setOnClickListener(clickListener);
        femaleButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);
        age15Button.setOnClickListener(clickListener);
        age18Button.setOnClickListener(clickListener);
        age21Button.setOnClickListener(clickListener);
        age26Button.setOnClickListener(clickListener);
        age30Button.setOnClickListener(clickListener);
        age36Button.setOnClickListener(clickListener);
        age45Button.setOnClickListener(clickListener);
        locationOffButton.setOnClickListener(clickListener);

		// State is loaded only after all views are found, since applyGender and applyAge restyle
		// them.
		updateLocationViews();
		loadInitialState();

		// A missing or empty "source" argument defaults to "chat".
		Bundle args = getArguments();
		if (args != null && !TextUtils.isEmpty(args.getString("source"))){
			source = args.getString("source");
		} else {
			source = "chat";
		}
		WhisperAnalytics.trackEvent2("Chat Settings Opened", new Pair<>("source", source));
		return v;
	}

	private ProfileBackNavBar getTopBar() {
		return topBar;
	}

	/**
	 * Reads the saved choices and shows them without analytics, so Done stays hidden, then takes
	 * them as the baseline. A stored "female" uppercases to FEMALE; an unknown value makes valueOf
	 * throw, and the field falls back to NONE and the exception is reported.
	 */
	private void loadInitialState() {
		try {
			gender = MyGender.valueOf(WhisperPreferences.getProfileMyGender().toUpperCase());
		} catch (IllegalArgumentException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			gender = MyGender.NONE;
			Logger2.error(TAG, "setInitialState ex: " + e);
		}

		try {
			// fromAgeNumber maps unknown numbers to AGENONE itself rather than throwing.
			age = MyAge.fromAgeNumber(WhisperPreferences.getProfileMyAge());
		} catch (IllegalArgumentException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			age = MyAge.AGENONE;
			Logger2.error(TAG, "setInitialState ex: " + e);
		}

		applyGender(gender, false);
		applyAge(age, false);

		initialGender = gender;
		initialAge = age;

		// A saved age of 18 or more records the over-eighteen flag again each time the screen
		// opens.
		if (age != MyAge.AGE15_17 && age != MyAge.AGENONE) {
			WhisperPreferences.setSelectedOverEighteen(true);
		}

		// The info text appears only when neither field has been set.
		if (gender == MyGender.NONE && age == MyAge.AGENONE) {
			infoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows Done only for user taps (analytics true) that move a field to a non-empty value
	 * different from its baseline. Example with age unchanged: baseline MALE, tapping Female shows
	 * Done; tapping Female again clears to NONE and hides it. isAdded keeps a detached fragment
	 * from touching its views.
	 */
	private void updateDoneButton (boolean analytics) {
		if (isAdded()) {
			if (analytics && (
					(age != initialAge && age != MyAge.AGENONE) ||
							(gender != initialGender && gender != MyGender.NONE))) {
				getTopBar().setDoneButtonVisibility(View.VISIBLE);
			} else {
				getTopBar().setDoneButtonVisibility(View.GONE);
			}
		}
	}

	/**
	 * Every age chip is reset to grey text on the disabled background, then only the selected chip
	 * gets white text on purple. AGENONE leaves all of them grey.
	 */
	private void applyAge(MyAge age, boolean analytics) {
		if (isAdded()) {
            if (agePending) {
                return;
            }

            this.age = age;

            age15Button.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
            age18Button.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
            age21Button.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
            age26Button.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
            age30Button.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
            age36Button.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
            age45Button.setTextColor(getResources().getColor(R.color.WLightGrey_v5));

            age15Button.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));
            age18Button.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));
            age21Button.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));
            age26Button.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));
            age30Button.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));
            age36Button.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));
            age45Button.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));

            WButton activeButton = null;
            switch (age) {
                case AGE15_17:
                    age15Button.setTextColor(Color.WHITE);
                    activeButton = age15Button;
                    break;
                case AGE18_20:
                    age18Button.setTextColor(Color.WHITE);
                    activeButton = age18Button;
                    break;
                case AGE21_25:
                    age21Button.setTextColor(Color.WHITE);
                    activeButton = age21Button;
                    break;
                case AGE26_29:
                    age26Button.setTextColor(Color.WHITE);
                    activeButton = age26Button;
                    break;
                case AGE30_35:
                    age30Button.setTextColor(Color.WHITE);
                    activeButton = age30Button;
                    break;
                case AGE36_44:
                    age36Button.setTextColor(Color.WHITE);
                    activeButton = age36Button;
                    break;
                case AGE45:
                    age45Button.setTextColor(Color.WHITE);
                    activeButton = age45Button;
                    break;
            }
            if (activeButton != null) {
                activeButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_purple));
            }

            // setBackground can replace a view's padding with the drawable's own padding, so the
            // padding is set again after each background change.
            age15Button.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            age18Button.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            age21Button.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            age26Button.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            age30Button.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            age36Button.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            age45Button.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

			updateDoneButton(analytics);
		}
	}

	private void applyGender (MyGender myGender, boolean analytics) {
		if (isAdded()) {
            if (genderPending) {
                return;
            }

            this.gender = myGender;

			maleButton.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
			femaleButton.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
			otherButton.setTextColor(getResources().getColor(R.color.WLightGrey_v5));

			maleButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));
			femaleButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));
			otherButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_disabled));

			// Each gender uses its own highlight: purple, red or dark grey. NONE leaves all three
			// buttons grey.
			switch (gender) {
				case MALE:
					maleButton.setTextColor(Color.WHITE);
					maleButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_purple));
					break;
				case FEMALE:
					femaleButton.setTextColor(Color.WHITE);
					femaleButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_red));
					break;
				case OTHER:
					otherButton.setTextColor(Color.WHITE);
					otherButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_dark_grey));
					break;
			}

            maleButton.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            femaleButton.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            otherButton.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

			updateDoneButton(analytics);
		}
	}

	/**
	 * Handles the settings update reply. On success, each field present in the reply is saved to
	 * preferences, unlocked and made the new baseline; a field missing from the reply stays
	 * pending. On failure, a 409 shows the server's first error unless that dialog is already
	 * showing, other codes show a toast, and pending fields revert to the baseline.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onComplete(int requestId, boolean isSuccess, Bundle responseBundle) {
		Logger2.info(TAG, "onComplete() success: " + isSuccess);
		if (isSuccess) {
			if (responseBundle.containsKey(AGE_KEY)) {
			    agePending = false;
				WhisperPreferences.setProfileMyAge(responseBundle.getString(AGE_KEY));
				initialAge = age;
			}
			if (responseBundle.containsKey(GENDER_KEY)) {
                genderPending = false;
				WhisperPreferences.setProfileMyGender(responseBundle.getString(GENDER_KEY));
				initialGender = gender;
			}
		} else {
			int status = responseBundle.getInt("status_code");
			if (status == 409) {
				if (!gotItDialog.isShowing()) {
					try {
						// Expects "data" to hold JSON with an "errors" array whose first entry has
						// "title" and "body". A parse error is only logged, and no dialog is
						// shown.
						JSONObject data = new JSONObject(responseBundle.getString("data"));
						JSONArray array = data.getJSONArray("errors");
						if (array.length() > 0) {
							JSONObject errorObj = array.getJSONObject(0);
							String title = errorObj.getString("title");
							String body = errorObj.getString("body");

							gotItDialog.setTitle(title);
							gotItDialog.setMessage(body);
							gotItDialog.show();
						}
					} catch (JSONException ex) {
						Logger2.error(TAG, "ProfileFragment onComplete ex: " + ex);
					}
				}
			} else {
				Toast.makeText(Whisper.getAppContext(), R.string.oops_try_again, Toast.LENGTH_LONG).show();
			}

            // Each flag must be cleared before the apply call, since applyAge and applyGender
            // return early while it is set.
            if (agePending) {
                agePending = false;
                applyAge(initialAge, false);
            }
            if (genderPending) {
                genderPending = false;
                applyGender(initialGender, false);
            }
        }
		// "profile_changed" is published only once no field is still waiting, including after a
		// failure.
		if (!agePending && !genderPending) {
			EventBus.publishEvent("profile_changed");
		}
	}
	
	@Override
	public void	event(String eventTag, String lastStickyTag, Bundle bundle) {
		super.event(eventTag, lastStickyTag, bundle);
		// Location views are redrawn when another component publishes "refresh_location".
		if ("refresh_location".equals(eventTag)) {
			updateLocationViews();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The subscription lasts only between onResume and onPause, so no location updates arrive
		// while the fragment is paused.
		EventBus.unsubscribe("refresh_location",this);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateLocationViews();
		EventBus.subscribe("refresh_location", this);
	}

	/**
	 * Shows one of three states. Without coarse permission, a hint and an allow button appear.
	 * With permission but location services off, a turn-on button appears. Otherwise the hint and
	 * button are hidden and a looked-up place name is shown.
	 */
	@SuppressWarnings("deprecation")
	private void updateLocationViews() {
		if (!PermissionManager.hasPermission(getActivity(), PermissionManager.Permission.COARSE_LOCATION)) {
			locationHintView.setVisibility(View.VISIBLE);
			locationOffButton.setVisibility(View.VISIBLE);
			locationOnView.setVisibility(View.GONE);
			locationHintView.setText(R.string.profile_my_location_permission_hint);
			locationOffButton.setText(R.string.empty_view_button_nearby_allow);
		} else {
			if (!WUtil.isLocationEnabled()) {
				locationHintView.setVisibility(View.VISIBLE);
				locationOffButton.setVisibility(View.VISIBLE);
				locationOnView.setVisibility(View.GONE);
				locationHintView.setText(R.string.profile_my_location_hint);
				locationOffButton.setText(R.string.profile_turn_on_location);
			} else {
				locationHintView.setVisibility(View.GONE);
				locationOffButton.setVisibility(View.GONE);
				locationOnView.setVisibility(View.VISIBLE);

				boolean isLocationReady = WhisperPreferences.isLocationReady();
				// The lookup runs on its own thread, and its result lands on the UI thread.
				// The location starts empty. If it is still empty after geocoding, for example
				// because the location is not ready, no address is found, or an IOException
				// occurs, the "getting location" label is shown.
				final Activity activity = getActivity();
				new Thread() {
					@Override
					public void run() {
						String location = "";
						if (isLocationReady) {
							Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
							try {
								double latitude = WhisperPreferences.getLatitude();
								double longitude = WhisperPreferences.getLongitude();
								// Asks for at most one address for the stored coordinates.
								List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
								if (addressList.size() > 0) {
									Address address = addressList.get(0);
									// Builds "City, State"; for example, locality "Austin" and
									// admin area "Texas" give "Austin, Texas". The sublocality is
									// used when the locality is null.
									String city_name = address.getLocality();
									if (city_name == null) {
										city_name = address.getSubLocality();
									}
									if (city_name != null) {
										location += city_name;
									}
									String state = address.getAdminArea();
									if (state != null) {
										location += ", " + state;
									}
								}
							} catch (IOException ex) {
								Logger2.error(TAG, "IOException: " + ex);
							} catch (IllegalArgumentException ex) {
								Logger2.error(TAG, "IllegalArgumentException: " + ex);
								// Invalid coordinates show the unknown-location text instead of
								// the getting-location label.
								location = activity.getString(R.string.profile_unknown_location);
							}
						}
						if (location.isEmpty()) {
							location = activity.getString(R.string.label_getting_location);
						}
						final String found = location;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								locationOnView.setText(found);
							}
						});
					}
				}.start();
			}
		}
	}

	/**
	 * Tapping a chip that is already selected clears that field to none, and tapping another chip
	 * selects it. All taps pass analytics true, so Done can appear.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.my_age_15_17:
					if (isSelectedAge(age, MyAge.AGE15_17)) {
						applyAge(MyAge.AGENONE, true);
					} else {
						// Once the over-eighteen flag is recorded, 15-17 can no longer be selected
						// here, though it can still be cleared if already selected.
						if (!WhisperPreferences.isSelectedOverEighteen()) {
							applyAge(MyAge.AGE15_17, true);
						}
					}
					break;
				case R.id.my_age_18_20:
					if (isSelectedAge(age, MyAge.AGE18_20)) {
						applyAge(MyAge.AGENONE, true);
					} else {
						applyAge(MyAge.AGE18_20, true);
					}
					break;
				case R.id.my_age_21_25:
					if (isSelectedAge(age, MyAge.AGE21_25)) {
						applyAge(MyAge.AGENONE, true);
					} else {
						applyAge(MyAge.AGE21_25, true);
					}
					break;
				case R.id.my_age_26_29:
					if (isSelectedAge(age, MyAge.AGE26_29)) {
						applyAge(MyAge.AGENONE, true);
					} else {
						applyAge(MyAge.AGE26_29, true);
					}
					break;
				case R.id.my_age_30_35:
					if (isSelectedAge(age, MyAge.AGE30_35)) {
						applyAge(MyAge.AGENONE, true);
					} else {
						applyAge(MyAge.AGE30_35, true);
					}
					break;
				case R.id.my_age_36_44:
					if (isSelectedAge(age, MyAge.AGE36_44)) {
						applyAge(MyAge.AGENONE, true);
					} else {
						applyAge(MyAge.AGE36_44, true);
					}
					break;
				case R.id.my_age_45:
					if (isSelectedAge(age, MyAge.AGE45)) {
						applyAge(MyAge.AGENONE, true);
					} else {
						applyAge(MyAge.AGE45, true);
					}
					break;
				case R.id.button_my_gender_male:
					switch (gender) {
						case MALE:
							applyGender(MyGender.NONE, true);
							break;
						default:
							applyGender(MyGender.MALE, true);
					}
					break;
				case R.id.button_my_gender_female:
					switch (gender) {
						case FEMALE:
							applyGender(MyGender.NONE, true);
							break;
						default:
							applyGender(MyGender.FEMALE, true);
					}
					break;
				case R.id.button_my_gender_other:
					switch (gender) {
						case OTHER:
							applyGender(MyGender.NONE, true);
							break;
						default:
							applyGender(MyGender.OTHER, true);
					}
					break;
				case R.id.button_my_location_off:
					// The same button asks for permission first and, once permission is granted,
					// opens location settings, matching the text set in updateLocationViews.
					if (!PermissionManager.hasPermission(getActivity(), PermissionManager.Permission.COARSE_LOCATION)) {
						EventBus.publishEvent("request_location_permission");
					} else {
						EventBus.publishEvent("open_location_settings");
					}

					break;
				default:
					break;
			}
		}
		private boolean isSelectedAge(MyAge currentAge, MyAge selectedAge) {
			return (currentAge == selectedAge);
		}
	};
}
