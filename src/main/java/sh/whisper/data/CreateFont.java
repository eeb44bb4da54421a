/*
 * Turns a font description in a JSON object into typed fields (name, url, fill and stroke colors,
 * overlay, shadow, stroke, line spacing, size and availability) while keeping a reference to the
 * object itself. Only availability can change after construction, and toJson writes its current
 * value back into that same object before returning it. A Parcel carries the JSON text followed by
 * every parsed field, so the receiving side gets both without parsing the fields again.
 */
package sh.whisper.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.util.Logger2;

public class CreateFont implements Parcelable {

	private static final String TAG = "CreateFont";

	private static final String COLOR_BLACK = "black";
	private static final String COLOR_WHITE = "white";

	public static final Parcelable.Creator<CreateFont> CREATOR = new Parcelable.Creator<CreateFont>() {
		@Override
		public CreateFont createFromParcel(final Parcel in) {
			return new CreateFont(in);
		}

		@Override
		public CreateFont[] newArray(final int size) {
			return new CreateFont[size];
		}
	};
	/**
	 * This is the object passed to the constructor, not a copy, and toJson mutates it by putting
	 * the key "available".
	 */
	private final JSONObject json;
	private final String name;
	private final String url;
	private final int fillColor;
	private final int strokeColor;
	private final boolean overlay;
	private final boolean shadow;
	private final int stroke;
	private final int lineSpacing;
	private final float size;
	private boolean available;

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(final boolean available) {
		this.available = available;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public String getName() {
		return name;
	}

	public float getSize() {
		return size;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getStroke() {
		return stroke;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOverlay() {
		return overlay;
	}

	public boolean isShadow() {
		return shadow;
	}

	public JSONObject toJson() {
		try {
			json.put("available", available);
		} catch (final JSONException e) {
			Logger2.debug(TAG, "toJson ex: " + e);
		}
		return json;
	}

	public CreateFont(final JSONObject jsonObject) {
		this.json = jsonObject;
		name = jsonObject.optString("name");
		url = jsonObject.optString("url");

		// Fill is black only for the exact string "black"; a missing key or any other value gives
		// white. Stroke below is the reverse: it is white only for "white" and black otherwise.
		if (COLOR_BLACK.equals(jsonObject.optString("fill_color"))) {
			fillColor = Color.BLACK;
		} else {
			fillColor = Color.WHITE;
		}

		if (COLOR_WHITE.equals(jsonObject.optString("stroke_color"))) {
			strokeColor = Color.WHITE;
		} else {
			strokeColor = Color.BLACK;
		}

		overlay = jsonObject.optBoolean("overlay");
		shadow = jsonObject.optBoolean("shadow");
		stroke = jsonObject.optInt("stroke");
		lineSpacing = jsonObject.optInt("line_spacing");
		// optDouble returns NaN when "size" is missing or not a number, so size can be NaN.
		size = (float) jsonObject.optDouble("size");
		available = jsonObject.optBoolean("available");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Fields are written in the same order the Parcel constructor reads them, so the two must
		// change together.
		dest.writeString(json.toString());
		dest.writeString(name);
		dest.writeString(url);
		dest.writeInt(fillColor);
		dest.writeInt(strokeColor);
		dest.writeInt(overlay ? 1 : 0);
		dest.writeInt(shadow ? 1 : 0);
		dest.writeInt(stroke);
		dest.writeInt(lineSpacing);
		dest.writeFloat(size);
		dest.writeInt(available ? 1 : 0);
	}


	public CreateFont(final Parcel in) {
		JSONObject j;
		try {
			// If the text does not parse, json is left null while the remaining fields are still
			// read in order.
			j = new JSONObject(in.readString());
		} catch (final JSONException e) {
			Logger2.debug(TAG, "CreateFont ex: " + e);
			j = null;
		}
		json = j;
		name = in.readString();
		url = in.readString();
		fillColor = in.readInt();
		strokeColor = in.readInt();
		overlay = in.readInt() == 1;
		shadow = in.readInt() == 1;
		stroke = in.readInt();
		lineSpacing = in.readInt();
		size = in.readFloat();
		available = in.readInt() == 1;
	}
}
