package shadows;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the device's Play services availability under Robolectric, which has no Play services
 * package: available, as on a device that has them, or the code a test sets. GoogleApiAvailability
 * answers through this class.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {
    private static volatile int availability = ConnectionResult.SUCCESS;

    /** The code the device answers from now on (ConnectionResult.SUCCESS when it has them). */
    public static void setAvailability(int code) {
        availability = code;
    }

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return availability;
    }

    @Implementation
    protected static boolean isPlayServicesPossiblyUpdating(Context context, int errorCode) {
        return false;
    }
}
