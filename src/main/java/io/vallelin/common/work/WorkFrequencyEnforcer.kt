/*
 * Throttles a tagged piece of work by storing its last run time in shared preferences under a
 * per-tag key and comparing it with a maximum frequency.
 */
package io.vallelin.common.work

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import io.vallelin.common.utils.isOverMaxTime
import java.util.concurrent.TimeUnit

class WorkFrequencyEnforcer(val workTag: String,
                            val sharedPreferences: SharedPreferences,
                            val maxFrequency: Long,
                            val timeUnitType: TimeUnit) {


    @VisibleForTesting
    val sharedPrefsWorkKey: String = "init_$workTag"

    @SuppressLint("ApplySharedPref")
    fun saveTimeOfRun(commit: Boolean = false, timeOfRun: Long = System.currentTimeMillis()) {
        val editor = sharedPreferences.edit().putLong(sharedPrefsWorkKey, timeOfRun)

        if (commit) {
            editor.commit()
        } else {
            editor.apply()
        }
    }

    fun shouldRun(): Boolean {
        val lastRun = lastRun()

        return isOverMaxTime(lastRun, maxFrequency, timeUnitType)
    }

    @VisibleForTesting
    fun lastRun(): Long {
        // Returns 0 when no run has been saved yet.
        return sharedPreferences.getLong(sharedPrefsWorkKey, 0L)
    }

}
