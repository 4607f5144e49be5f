package io.vallelin.common.storage

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsHelper {

    /**
     * A separate file; renaming it would leave earlier stored values behind.
     */
    @JvmStatic
    fun sdkVersionPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences("xm.sdkVersionPrefs", Context.MODE_PRIVATE)
}
