/*
 * Configures the shared XLogger from the Android part of the fetched config. A builder is filled
 * with fixed values and config flags, then used either to initialize the logger the first time or
 * to reinitialize the running instance. Callers can ask for setup only when the config is not
 * local.
 */
package io.vallelin.common.utils

import android.content.Context
import android.util.Log
import io.vallelin.common.config.DroidConfig
import io.vallelin.xlog.XLogger

object XLoggerHelper {

    fun initializeWithRemoteConfigOnly(context: Context) {
        val droidConfig = MainConfigFetch.getConfig(context).android

        // A local config leaves the logger untouched, so no setup happens at all in that case.
        if (droidConfig.isNotLocal()) {
            XLoggerHelper.initialize(context, droidConfig)
        }
    }

    fun initialize(context: Context,
                   droidConfig: DroidConfig = MainConfigFetch.getConfig(context).android) {

        // An existing logger is reconfigured in place rather than built a second time.
        if (XLogger.isInitialized()) {
            synchronized(this) {
                XLogger.getInstance()
                        .reinitialize(provideLoggerBuilder(context, droidConfig))
            }
        } else {
            synchronized(this) {
                provideLoggerBuilder(context, droidConfig).build().init()
            }
        }
    }

    fun provideLoggerBuilder(context: Context, droidConfig: DroidConfig)
            = XLogger.Builder()
            .setLogLevel(Log.INFO)
            .setApplication(context.applicationContext)
            .setCrashPackage("io.vallelin")
            .setSdkVersion(sdkVersion)
            .setExceptionApiKey(MyManifestUtils.getValueWithKey(context, "io.xmode.ApiKey") ?: "")
            .setInstall_id(InstallationIdUtils.currentInstallIdAndGenerateIfNeeded(context))
            .setRemoteLogEnabled(droidConfig.isRemoteLoggingEnabled())
            .setRetryEnabled(droidConfig.isRetryEnabled())
            .setLogcatEnabled(droidConfig.isLogcatEnabled())
}
