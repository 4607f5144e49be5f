/*
 * Robolectric shadow that plays the device's Play services fused location provider (absent under
 * Robolectric): it keeps the PendingIntents that ask for updates, and deliver() hands a batch of
 * fixes to them as the provider does.
 */
package shadows;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    /**
     * The map is insertion-ordered and keyed by PendingIntent, so a second request with the same
     * PendingIntent replaces its LocationRequest and keeps its place. It is static, so it lasts
     * across calls until reset().
     */
    private static final Map<PendingIntent, LocationRequest> updates = new LinkedHashMap<>();

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        // Proxy.newProxyInstance needs an interface, and every client it returns shares the one
        // map.
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "requestLocationUpdates":
                            // Only the PendingIntent form is kept; other forms break out to the
                            // failed Task below.
                            if (!(args[1] instanceof PendingIntent)) break;
                            updates.put((PendingIntent) args[1], (LocationRequest) args[0]);
                            return Tasks.forResult(null);
                        case "removeLocationUpdates":
                            // Removing a key that is not held changes nothing and still succeeds.
                            updates.remove(args[0]);
                            return Tasks.forResult(null);
                        // hashCode, equals and toString are answered by identity, so the proxy can
                        // sit in maps and appear in logs.
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "FusedLocationProviderClient";
                    }
                    // Any other method gets a failed Task naming that method.
                    return Tasks.forException(new UnsupportedOperationException(method.getName()));
                });
    }

    /** The PendingIntents that asked for updates, with their requests. */
    public static Map<PendingIntent, LocationRequest> requestedUpdates() {
        // Returns a copy, so callers can read it while the map changes.
        return new LinkedHashMap<>(updates);
    }

    /** Sends one batch of fixes to every PendingIntent that asked for updates. */
    public static void deliver(Context context, Location... batch) throws PendingIntent.CanceledException {
        // Each PendingIntent gets its own Intent and list, and an empty batch is still sent. A
        // cancelled PendingIntent throws, and the ones after it get nothing.
        for (PendingIntent pendingIntent : updates.keySet()) {
            Intent result = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                    LocationResult.create(new ArrayList<>(Arrays.asList(batch))));
            pendingIntent.send(context, 0, result);
        }
    }

    @Resetter
    public static void reset() {
        updates.clear();
    }
}
