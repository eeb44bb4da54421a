/*
 * Represents one contact that can be selected: a display name, an optional phone number, a
 * priority and a selected flag that starts false and is toggled. It travels between components as
 * a Parcelable, with all four fields written as one string array and read back in the same order.
 */
package sh.whisper.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactsItem implements Parcelable {
    public static final Creator<ContactsItem> CREATOR = new Creator<ContactsItem>() {
        @Override
        public ContactsItem createFromParcel(Parcel source) {
            return new ContactsItem(source);
        }

        @Override
        public ContactsItem[] newArray(int size) {
            return new ContactsItem[size];
        }
    };
    private String displayName;
    private String phoneNumber;
    private Boolean selected = false;
    private int priority;

    public ContactsItem(int priority, String displayName) {
        this.priority = priority;
        this.displayName = displayName;
        // This constructor leaves the phone number null.
        this.phoneNumber = null;
    }

    public ContactsItem(int priority, String displayName, String phoneNumber) {
        this.priority = priority;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    public ContactsItem(Parcel source) {
        // fields are parcelled as strings: name, number, selected ("1"/"0"), priority
        String[] contacts = new String[4];
        // The array must have exactly the four slots writeToParcel writes; Parcel.readStringArray
        // rejects a length mismatch.
        source.readStringArray(contacts);

        this.displayName = contacts[0];
        this.phoneNumber = contacts[1];
        this.selected = "1".equals(contacts[2]);
        // Parses the text written by String.valueOf, so any int priority, including negative ones,
        // comes back unchanged.
        this.priority = Integer.parseInt(contacts[3]);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void toggleSelected() {
        this.selected = !selected;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.displayName, this.phoneNumber,
                selected ? "1" : "0", String.valueOf(priority)});
    }
}
