/*
 * Maps Android's Configuration orientation constants to the lowercase strings sent with events.
 */
package sh.whisper.eventtracker;

import android.content.res.Configuration;

/** The screen orientation sent with every event as the screen_orientation super property. */
enum ScreenOrientation {
  UNKNOWN("unknown"),
  PORTRAIT("portrait"),
  LANDSCAPE("landscape");

  private final String value;

  ScreenOrientation(String value) {
    this.value = value;
  }

  static ScreenOrientation fromOrientation(int orientation) {
    switch (orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        return PORTRAIT;
      case Configuration.ORIENTATION_LANDSCAPE:
        return LANDSCAPE;
      // Any other value, such as ORIENTATION_UNDEFINED, reports unknown.
      default:
        return UNKNOWN;
    }
  }

  @Override
  public String toString() {
    // The lowercase value goes into the event, not the constant name.
    return value;
  }
}
