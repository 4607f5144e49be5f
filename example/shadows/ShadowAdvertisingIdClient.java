/*
 * Robolectric shadow that plays the device's Play services for the advertising id (absent under
 * Robolectric): the device's id and its limit-ad-tracking switch.
 */
package shadows;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    /**
     * Every caller gets this one fixed id.
     */
    public static final String DEVICE_AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    /**
     * It is read on each call, so a change reaches the next getAdvertisingIdInfo.
     */
    public static boolean limitAdTracking;

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(DEVICE_AD_ID, limitAdTracking);
    }

    @Resetter
    public static void reset() {
        limitAdTracking = false;
    }
}
