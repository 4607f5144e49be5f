/*
 * Formats a Throwable and its causes as stack trace text using Android's Log.
 */
package io.vallelin.xlog.utils

import android.util.Log
import javax.inject.Inject

internal class ExceptionHelper @Inject constructor() {

    fun getStackTrace(exception: Throwable): String =
            Log.getStackTraceString(exception)

}
