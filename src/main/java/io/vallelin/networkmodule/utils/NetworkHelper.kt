package io.vallelin.networkmodule.utils

import android.content.Context
import io.vallelin.networkmodule.NetworkService

object NetworkHelper {

    /**
     * The network part's repositories, the graph built on first use.
     */
    @JvmStatic
    fun getInstance(context: Context): NetworkService = NetworkService.initIfNeeded(context)
}
