package shadows;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the device's Play services availability under Robolectric, which has no Play services
 * package: available, as on a device that has them. GoogleApiAvailability answers through this
 * class.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {

    /**
     * Answers SUCCESS for any minApkVersion, so no version check can fail. It is static, as the
     * shadowed method is.
     */
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
