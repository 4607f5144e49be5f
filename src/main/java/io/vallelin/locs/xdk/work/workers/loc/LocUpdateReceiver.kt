package io.vallelin.locs.xdk.work.workers.loc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Where the location updates requested with FLPHelper's PendingIntent arrive. No code names what
 * is done with them, so nothing is.
 */
class LocUpdateReceiver : BroadcastReceiver() {

    /**
     * The intent is ignored, so each delivered update is dropped.
     */
    override fun onReceive(context: Context, intent: Intent) {
    }
}
