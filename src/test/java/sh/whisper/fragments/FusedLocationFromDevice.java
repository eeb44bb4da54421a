/*
 * Robolectric shadow of Play services' FusedLocationProviderClient that answers from the device's
 * LocationManager. getLastLocation returns the most accurate last-known fix among the enabled
 * providers. requestLocationUpdates counts the request in freshFixes and posts one callback on the
 * given looper that carries that same fix. removeLocationUpdates does nothing and completes at
 * once. Tests reset freshFixes before acting and read it afterwards.
 */
package sh.whisper.fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stands in for Google Play services' fused location provider, which a desktop JVM lacks (the
 * real client never answers there): its fixes come from the device's location providers, the most
 * accurate one, as Robolectric's LocationManager holds them.
 */
@Implements(FusedLocationProviderClient.class)
public class FusedLocationFromDevice {
    /** The fresh fixes the app asked for. */
    static int freshFixes;

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Passing true lists only enabled providers, so a fix stored for a disabled provider is
        // ignored.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            // A smaller accuracy value is a tighter fix, so it wins; on a tie the provider listed
            // first is kept, and best stays null if no provider has a fix.
            if (l != null && (best == null || l.getAccuracy() < best.getAccuracy())) best = l;
        }
        // The Task is already complete, so callers get the result without waiting.
        return Tasks.forResult(best);
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        freshFixes++;
        // Posting to the looper delays the callback until that looper runs, never inside this
        // call, and the one-element result reuses getLastLocation's fix.
        new Handler(looper).post(() -> callback.onLocationResult(LocationResult.create(List.of(getLastLocation().getResult()))));
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }
}
