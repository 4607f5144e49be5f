package io.vallelin.xlog.config

import android.content.Context
import io.vallelin.xlog.data.ConfigSettings
import javax.inject.Inject

/**
 * RemoteConfig
 *
 * Holds the configSettings together with the default logApiKey, the environment ("prod")
 * and the host app's version name.
 *
 */
open class RemoteConfig @Inject constructor(context: Context,
                                            var configSettings: ConfigSettings) {

    /**
     * @property [logApiKey] - The default logApiKey.
     */
    open val logApiKey: String = "YOUR_LOG_API_KEY"
    /**
     * @property [environment] The environment to apply to this project's configSettings.
     */
    open val environment: String = "prod"
    /**
     * @property [appVersion] - The host app's version name.
     */
    open val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName

}
