package io.vallelin.common.utils

import android.content.Context
import android.content.pm.PackageManager

object MyManifestUtils {

    /**
     * The application's meta-data value under [key], or null when the manifest has none.
     */
    @JvmStatic
    fun getValueWithKey(context: Context, key: String): String? =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData?.getString(key)
}
