package io.vallelin.common.utils

import android.content.Context
import androidx.annotation.WorkerThread
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.vallelin.xlog.XLog

object AdvertiserUtils {

    /**
     * The device's advertising id from Play services, or null when they give none.
     */
    @JvmStatic
    @WorkerThread
    fun getGoogleAdvertisingId(context: Context): String? = try {
        // Blocks on Play services, so it must run off the main thread; any failure is logged and
        // gives null.
        AdvertisingIdClient.getAdvertisingIdInfo(context).id
    } catch (e: Exception) {
        XLog.w(e)
        null
    }
}
