package io.vallelin.common.utils

import io.vallelin.common.BuildConfig

object VersionHelper {

    @JvmStatic
    fun sdkVersion(): String = BuildConfig.VERSION_NAME
}
