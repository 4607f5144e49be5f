/*
 * Starts beacon work only when the settings read from the provided MainConfig allow it, passing
 * both the config and its derived beacon settings to BcnWorkManagerHelper; deactivation cancels
 * all scheduled jobs without checking any config.
 */
package io.vallelin.beacons.init;

import android.content.Context;

import io.vallelin.beacons.models.BcnSettingsHelper;
import io.vallelin.beacons.utils.BcnUtils;
import io.vallelin.common.config.MainConfig;

public class BeaconInitializationHelper {

    public static void initializeBeacons(Context context) {
        MainConfig mainConfig = BcnUtils.provideMainConfig(context);

        if(BcnSettingsHelper.shouldLaunchBeacons(mainConfig)) {
            BcnWorkManagerHelper.initialize(context, mainConfig, BcnUtils.bcnSettings(mainConfig));
        }
    }

    public static void deactivateBeacons() {
        BcnWorkManagerHelper.cancelAllJobs();
    }

}
