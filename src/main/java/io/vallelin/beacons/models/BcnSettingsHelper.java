package io.vallelin.beacons.models;

import io.vallelin.common.config.BcnConfig;
import io.vallelin.common.config.MainConfig;

/**
 * Reads the beacon switches of the main config.
 */
public class BcnSettingsHelper {

    /**
     * Beacon work runs when the config launches the beacons SDK or forces beacon collection; both
     * flags are off by default.
     */
    public static boolean shouldLaunchBeacons(MainConfig mainConfig) {
        BcnConfig bcnConfig = mainConfig.getAndroid().getBcnConfig();
        // Either flag alone is enough: forcing collection runs beacon work even with the launch
        // flag off.
        return bcnConfig.isShouldLaunchBeaconsSDK() || bcnConfig.isForceBcnCollection();
    }
}
