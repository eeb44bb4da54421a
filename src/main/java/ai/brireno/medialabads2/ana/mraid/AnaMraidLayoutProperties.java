/*
 * Stores an ad's layout settings: the placement type, a resize size and offset with a close-button
 * position and an offscreen flag, and the orientation rules. The constructor starts it as an
 * INLINE placement with orientation NONE, and the resize values stay at 0, false and null until
 * setResizeProperties writes all six together. Each nested enum's fromString turns text into a
 * constant, ignoring case, and returns a fixed default when nothing matches.
 */
package ai.brireno.medialabads2.ana.mraid;

class AnaMraidLayoutProperties {
    private PlacementType mPlacementType;

    private int mResizeWidth;
    private int mResizeHeight;
    private int mResizeOffsetX;
    private int mResizeOffsetY;
    /**
     * Stays null until setResizeProperties runs, so getCustomClosePosition can return null on a
     * new object.
     */
    private ClosePosition mCustomClosePosition;
    private boolean mAllowOffscreen;

    /**
     * Stays false until setAllowOrientationChange is called, because the constructor does not set
     * it.
     */
    private boolean mAllowOrientationChange;
    private ForcedOrientation mForcedOrientation;

    AnaMraidLayoutProperties() {
        mForcedOrientation = ForcedOrientation.NONE;

        mPlacementType = PlacementType.INLINE;
    }

    boolean getAllowOffscreen() {
        return mAllowOffscreen;
    }

    boolean getAllowOrientationChange() {
        return mAllowOrientationChange;
    }

    ClosePosition getCustomClosePosition() {
        return mCustomClosePosition;
    }

    ForcedOrientation getForcedOrientation() {
        return mForcedOrientation;
    }

    PlacementType getPlacementType() {
        return mPlacementType;
    }

    int getResizeHeight() {
        return mResizeHeight;
    }

    int getResizeOffsetX() {
        return mResizeOffsetX;
    }

    int getResizeOffsetY() {
        return mResizeOffsetY;
    }

    int getResizeWidth() {
        return mResizeWidth;
    }

    void setAllowOrientationChange(boolean allowOrientationChange) {
        mAllowOrientationChange = allowOrientationChange;
    }

    void setForcedOrientation(ForcedOrientation forcedOrientation) {
        mForcedOrientation = forcedOrientation;
    }

    void setPlacementType(PlacementType placementType) {
        mPlacementType = placementType;
    }

    /**
     * Replaces all six resize values in one call, so old and new settings are never mixed. No
     * range checks are done, so zero or negative sizes and offsets are stored as given.
     */
    void setResizeProperties(int resizeWidth, int resizeHeight, int offsetX, int offsetY,
                             final ClosePosition closePosition, final boolean allowOffscreen) {
        mResizeWidth = resizeWidth;
        mResizeHeight = resizeHeight;
        mResizeOffsetX = offsetX;
        mResizeOffsetY = offsetY;
        mCustomClosePosition = closePosition;
        mAllowOffscreen = allowOffscreen;
    }

    enum PlacementType {
        INLINE, INTERSTITIAL
    }

    enum ForcedOrientation {
        PORTRAIT, LANDSCAPE, NONE;

        /**
         * Compares each constant's name, ignoring case, so "Portrait" gives PORTRAIT. A null
         * argument or any text that doesn't match falls back to NONE.
         */
        public static ForcedOrientation fromString(String orientation) {
            for (ForcedOrientation forcedOrientation : values()) {
                if (forcedOrientation.toString().equalsIgnoreCase(orientation)) {
                    return forcedOrientation;
                }
            }
            return NONE;
        }
    }

    enum ClosePosition {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER,
        BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT;

        /**
         * Only exact names match, apart from case. For example, "top_left" gives TOP_LEFT, but
         * "top-left" matches nothing and returns TOP_RIGHT. A null argument also returns
         * TOP_RIGHT.
         */
        public static ClosePosition fromString(String name) {
            for (ClosePosition position: values()) {
                if (position.toString().equalsIgnoreCase(name)) {
                    return position;
                }
            }
            return TOP_RIGHT;
        }
    }
}
