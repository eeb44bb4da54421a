/*
 * Extends a platform Location with a sequence number, an app status of "foreground" or
 * "background", the Wi-Fi SSID and BSSID, and a connection type. It parcels the base Location
 * first and then the extra fields, and CREATOR reads them back in the same order.
 */
package sh.whisper.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class MyLocation extends Location {

	private static final String FOREGROUND = "foreground";
	private static final String BACKGROUND = "background";

	public static final Parcelable.Creator<MyLocation> CREATOR = new Parcelable.Creator<MyLocation>() {
		@Override
		public MyLocation createFromParcel(final Parcel in) {
			final Location l = Location.CREATOR.createFromParcel(in);
			final int sequenceID = in.readInt();
			final String foreground = in.readString();
			final String wifiSSID = in.readString();
			final String wifiBSSID = in.readString();
			final String connectionType = in.readString();
			// Only the exact string "foreground" restores a foreground appStatus; anything else
			// becomes background.
			return new MyLocation(l, sequenceID, FOREGROUND.equals(foreground), wifiSSID, wifiBSSID, connectionType);
		}

		@Override
		public MyLocation[] newArray(final int size) {
			return new MyLocation[size];
		}
	};
	public final int sequenceID;
	public final String appStatus;
	public final String wifiSSID;
	public final String wifiBSSID;
	public final String connectionType;

	public MyLocation(final Location l, final int sequenceID, final boolean isForeground, final String wifiSSID, final String wifiBSSID, final String connectionType) {
		super(l);
		this.sequenceID = sequenceID;
		// The boolean is kept as one of two strings, which is also the form written to the Parcel.
		if (isForeground) {
			appStatus = FOREGROUND;
		} else {
			appStatus = BACKGROUND;
		}
		this.wifiSSID = wifiSSID;
		this.wifiBSSID = wifiBSSID;
		this.connectionType = connectionType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The base Location goes first because CREATOR reads it with Location.CREATOR before the
		// extra fields, so changing either order breaks the other.
		super.writeToParcel(dest, flags);
		dest.writeInt(sequenceID);
		dest.writeString(appStatus);
		dest.writeString(wifiSSID);
		dest.writeString(wifiBSSID);
		dest.writeString(connectionType);
	}
}
