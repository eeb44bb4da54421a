package sh.whisper.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Location carrying tracking metadata. Its parcel is the plain Location layout followed by the
 * extra fields.
 */
public class MyLocation extends Location {

	private static final String FOREGROUND = "foreground";
	private static final String BACKGROUND = "background";

	public static final Parcelable.Creator<MyLocation> CREATOR = new Parcelable.Creator<MyLocation>() {
		@Override
		public MyLocation createFromParcel(final Parcel in) {
			// The base Location is read first because writeToParcel writes the superclass data
			// before the extra fields.
			final Location l = Location.CREATOR.createFromParcel(in);
			final int sequence = in.readInt();
			final String foreground = in.readString();
			final String trackingId = in.readString();
			final String appVersion = in.readString();
			final String deviceId = in.readString();
			// Only the exact string "foreground" restores a foreground source; anything else
			// becomes background.
			return new MyLocation(l, sequence, FOREGROUND.equals(foreground), trackingId, appVersion, deviceId);
		}

		@Override
		public MyLocation[] newArray(final int size) {
			return new MyLocation[size];
		}
	};
	public final int sequence;
	public final String source;
	public final String trackingId;
	public final String appVersion;
	public final String deviceId;

	public MyLocation(final Location l, final int sequence, final boolean isForeground, final String trackingId, final String appVersion, final String deviceId) {
		// This copies the fields of l into this instance through the Location copy constructor.
		super(l);
		this.sequence = sequence;
		if (isForeground) {
			source = FOREGROUND;
		} else {
			source = BACKGROUND;
		}
		this.trackingId = trackingId;
		this.appVersion = appVersion;
		this.deviceId = deviceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The extra fields must be written after the superclass data and in the order CREATOR
		// reads them.
		super.writeToParcel(dest, flags);
		dest.writeInt(sequence);
		dest.writeString(source);
		dest.writeString(trackingId);
		dest.writeString(appVersion);
		dest.writeString(deviceId);
	}
}
