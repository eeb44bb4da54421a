/*
 * Empty Activity subclass that AdActivityProvider holds when no real activity is set.
 */
package ai.brireno.medialabads2.di

import android.app.Activity

class DummyActivity: Activity() {
}
