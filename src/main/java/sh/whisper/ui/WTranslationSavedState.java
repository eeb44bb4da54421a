/*
 * Holds a view's saved instance state plus one translation value, so both can be written to and
 * restored from a Parcel.
 */
package sh.whisper.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class WTranslationSavedState extends View.BaseSavedState {

    private float translation;

    float getTranslation() {
        return translation;
    }

    /** Boilerplate code follows. */

    public static final Parcelable.Creator<WTranslationSavedState> CREATOR =
            new Creator<WTranslationSavedState>() {
                @Override
                public WTranslationSavedState createFromParcel(Parcel parcel) {
                    return new WTranslationSavedState(parcel);
                }

                @Override
                public WTranslationSavedState[] newArray(int i) {
                    return new WTranslationSavedState[i];
                }
            };

    /**
     * The superclass state is written first and the float last. The Parcel constructor reads in
     * that same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeFloat(translation);
    }

    /**
     * Package-private, so only classes in this package can create it from a super state and a
     * translation.
     */
    WTranslationSavedState(Parcelable superState, float translation) {
        super(superState);
        this.translation = translation;
    }

    private WTranslationSavedState(Parcel in) {
        super(in);
        translation = in.readFloat();
    }
}
