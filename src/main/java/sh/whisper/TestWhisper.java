/*
 * Application subclass whose analytics-and-auth setup initializes Firebase, the Facebook SDK and
 * the imported analytics client with the app context.
 */
package sh.whisper;

import ai.brireno.medialabanalytics.BrireNoAnalytics;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

public class TestWhisper extends Whisper
{
    @Override
    protected void initAnalyticsAndAuth()
    {
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        BrireNoAnalytics.getInstance().initialize(getApplicationContext());
    }
}
