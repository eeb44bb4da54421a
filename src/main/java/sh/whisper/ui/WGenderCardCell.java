/*
 * Shows a card on which the user picks one of three genders from a row of tab-like buttons, then
 * saves the choice. The base class constructor calls setupButtons to build the row. When a whisper
 * is bound, applyColors paints the row in its unselected state and highlights the tab whose gender
 * matches the stored preference, and setupClickListeners wires the buttons. A tap restyles the
 * tabs at once, then sends the gender to the server. The stored preference changes, and
 * "profile_changed" is published, only when that request succeeds. The genders, buttonTextIds and
 * buttons arrays are index-aligned, so position i stands for the same gender in all three.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import sh.whisper.R;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.fragments.ProfileFragment;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;

public class WGenderCardCell extends WGenericCardCell {

    /**
     * Assigned by setupButtons while the base constructor runs, which is before this class's field
     * initializers execute. Giving these fields an initializer would overwrite the built views
     * once the super call returns.
     */
    private LinearLayout buttonRow;
    private WButton[] buttons;

    /**
     * Shared by every instance. The order must match buttonTextIds and the button positions: index
     * 0 is male, 1 is female, 2 is other.
     */
    private static ProfileFragment.MyGender[] genders = new ProfileFragment.MyGender[] {
            ProfileFragment.MyGender.MALE,
            ProfileFragment.MyGender.FEMALE,
            ProfileFragment.MyGender.OTHER
    };
    private static int[] buttonTextIds = new int[] {
            R.string.gender_card_male_button_text,
            R.string.gender_card_female_button_text,
            R.string.gender_card_other_button_text
    };


    public WGenderCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the anonymous click listener map a button index to its gender.
     */
    static ProfileFragment.MyGender[] getGenders() {
        return genders;
    }

    @Override
    protected WCellBackgroundIcon getCellBackgroundIcon() {
        return WCellBackgroundIcon.HEARTS;
    }

    // Highlights the selected tab and sets the matching tab bar background for the card color
    private void updateTabStyles(int tabSelected) {
        // The text style and colour of each button, and the row background, are chosen from the
        // card colour and the selected index. For example, with a RED card and tab 1, the middle
        // button becomes bold white, the outer two become normal red, and the row gets the white
        // "_2" background. An index outside 0 to 2 restyles the text but leaves the row background
        // unchanged.
        switch (cellColor) {
            case WHITE:
                // On white cards every button keeps white text, so only the weight of the font
                // marks the selection.
                for (int i = 0; i < buttons.length; i++) {
                    buttons[i].setTextColor(getResources().getColor(R.color.White));
                    if (i == tabSelected) {
                        buttons[i].setStyle(WTextView.FontStyle.BOLD);
                    } else {
                        buttons[i].setStyle(WTextView.FontStyle.NORMAL);
                    }
                }
                if (tabSelected == 0)
                    buttonRow.setBackgroundResource(R.drawable.button_3tab_red2_1bank_account);
                else if (tabSelected == 1)
                    buttonRow.setBackgroundResource(R.drawable.button_3tab_red2_2bank_account);
                else if (tabSelected == 2)
                    buttonRow.setBackgroundResource(R.drawable.button_3tab_red2_3bank_account);
                break;

            case DARK_GRAY:
            case PURPLE:
                for (int i = 0; i < buttons.length; i++) {
                    if (i == tabSelected) {
                        buttons[i].setStyle(WTextView.FontStyle.BOLD);
                        buttons[i].setTextColor(getResources().getColor(R.color.WRed_v5));
                    } else {
                        buttons[i].setStyle(WTextView.FontStyle.NORMAL);
                        buttons[i].setTextColor(getResources().getColor(R.color.White));
                    }
                }
                if (tabSelected == 0)
                    buttonRow.setBackgroundResource(R.drawable.button_3tab_red_1bank_account);
                else if (tabSelected == 1)
                    buttonRow.setBackgroundResource(R.drawable.button_3tab_red_2bank_account);
                else if (tabSelected == 2)
                    buttonRow.setBackgroundResource(R.drawable.button_3tab_red_3bank_account);
                break;

            case RED:
                for (int i = 0; i < buttons.length; i++) {
                    if (i == tabSelected) {
                        buttons[i].setStyle(WTextView.FontStyle.BOLD);
                        buttons[i].setTextColor(getResources().getColor(R.color.White));
                    } else {
                        buttons[i].setStyle(WTextView.FontStyle.NORMAL);
                        buttons[i].setTextColor(getResources().getColor(R.color.WRed_v5));
                    }
                }

                if (tabSelected == 0)
                    buttonRow.setBackgroundResource(R.drawable.button_3tab_white_1bank_account);
                else if (tabSelected == 1)
                    buttonRow.setBackgroundResource(R.drawable.button_3tab_white_2bank_account);
                else if (tabSelected == 2)
                    buttonRow.setBackgroundResource(R.drawable.button_3tab_white_3bank_account);
                break;
        }
    }

    /**
     * The preference write and the event only happen in the success callback. The analytics event
     * below is tracked as soon as the request is sent, whatever its outcome.
     */
    private void saveGender(final ProfileFragment.MyGender gender) {
        WhisperRemoteClient.getInstance().updateUserSettings(new WRequestListener(){
            @Override
            public void onComplete(int transactionId, boolean success, Bundle bundle) {
                if (success) {
                    WhisperPreferences.setProfileMyGender(gender.toString());
                    EventBus.publishEvent("profile_changed");
                }
            }
        }, new Pair<String, String>("gender", gender.toString()));

        WhisperAnalytics.trackEvent2("Profile Gender",
                new Pair<>("selection", gender.toString()), new Pair<>("source", "card"));
    }

    @Override
    public void reset() {
        super.reset();
        // Clears the tab highlight so that a recycled cell does not show the previous card's
        // selection. applyColors sets a background again on the next bind.
        buttonRow.setBackground(null);
    }

    @Override
    protected void applyColors() {
        int transparent = getResources().getColor(R.color.transparent);

        // Red cards get the white row variant with red text, and every other colour gets the red
        // variant with white text. The "0" drawables are the state with no tab selected.
        if (WCellColor.RED.equals(cellColor)) {
            buttonRow.setBackgroundResource(R.drawable.button_3tab_white_0bank_account);
            styleButtons(getResources().getColor(R.color.WRed_v5), transparent, buttons);

        } else {
            buttonRow.setBackgroundResource(R.drawable.button_3tab_red_0bank_account);
            styleButtons(getResources().getColor(R.color.White), transparent, buttons);
        }

        // The stored value is compared with the enum's toString. A null or unknown value matches
        // no index, so the row stays in its unselected state.
        String currentGender = WhisperPreferences.getProfileMyGender();
        for (int i = 0; i < buttons.length; i++) {
            if (genders[i].toString().equals(currentGender)) {
                updateTabStyles(i);
            }
        }
    }

    @Override
    protected void setupClickListeners() {
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local so that each anonymous listener captures its own index.
            final int index = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is reported first, then the tab is highlighted locally before the
                    // network save, so the selection shows without waiting for the server.
                    onCardTapped();
                    selectTab(WGenderCardCell.this, index);
                    selectGender(WGenderCardCell.this, getGenders()[index]);
                }
            });
        }
    }

    @Override
    protected void setupExtras() {
        // Not needed for this card
    }

    /**
     * Static bridges let the anonymous listener reach the private instance methods through an
     * explicit cell reference.
     */
    static void selectTab(WGenderCardCell cell, int index) {
        cell.updateTabStyles(index);
    }

    static void selectGender(WGenderCardCell cell, ProfileFragment.MyGender gender) {
        cell.saveGender(gender);
    }

    @Override
    protected void setupButtons(Context context) {
        // This is 5dp of vertical padding above and below the row.
        int smallPadding = dpToPx(5);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setPadding(0, smallPadding, 0, smallPadding);

        // Each button has zero width and a weight, so the row width is split 1 : 1.1 : 1. The
        // middle button gets about 35.5% and each outer button about 32.3%.
        buttons = new WButton[3];
        buttons[0] = createButton(context, false);
        buttons[1] = createButton(context, true);    // Middle button gets a slightly larger weight
        buttons[2] = createButton(context, false);

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setText(buttonTextIds[i]);
            buttonRow.addView(buttons[i]);
        }

        // Added after the title and subtitle that setupTextViews placed in contentLayout, so the
        // button row sits beneath them.
        contentLayout.addView(buttonRow);
    }

}
