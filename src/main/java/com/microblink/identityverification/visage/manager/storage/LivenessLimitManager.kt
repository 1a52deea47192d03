package com.microblink.identityverification.visage.manager.storage

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.microblink.identityverification.visage.manager.config.api.LivenessLimitSettings

/**
 * An instance of this class is supposed to persist and clear data connected to limiting liveness.
 * Data is stored in SharedPreferences.
 */
@Deprecated("")
class LivenessLimitManager(context: Context, val limitSettings: LivenessLimitSettings) {

    // private access to app's SharedPreferences
    private val prefs: SharedPreferences =  context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Removes timeout counter and lock timestamp from storage
     */
    fun onLivenessCheckSuccess() {
        // Clearing the timestamp also ends any running lock, so
        // getVerificationLockedRemainingSeconds returns 0 right after a success.
        prefs.edit {
            remove(PREFS_KEY_TIMEOUT_COUNTER)
            remove(PREFS_KEY_LOCK_TIMESTAMP)
        }
    }

    /**
     * Increases timeout counter for liveness checks. When the limit is reached, it stores the lock timestamp
     * and resets the counter. An allowed number of attempts of 0 means there is no limit.
     * @param setLimitReached if true it will set the lock in storage, otherwise the lock is set only
     * if limit is reached
     */
    fun onLivenessTimeout(setLimitReached: Boolean = false): Boolean {
        var timeoutCount = prefs.getInt(PREFS_KEY_TIMEOUT_COUNTER, 0)

        // The counter is incremented before comparing, so with 3 allowed attempts the third
        // timeout locks; 0 disables counting, and setLimitReached locks regardless of the count.
        val markLimitAsReached = (++timeoutCount >= limitSettings.allowedNumberOfAttempts &&
                                    limitSettings.allowedNumberOfAttempts != 0) ||
                                    setLimitReached

        prefs.edit {
            if (markLimitAsReached) {
                putLong(PREFS_KEY_LOCK_TIMESTAMP, getCurrentTime())
                // The timestamp is in milliseconds from the same clock read below, and resetting
                // the counter makes counting restart from zero once the lock expires.
                putInt(PREFS_KEY_TIMEOUT_COUNTER, 0)
            } else {
                putInt(PREFS_KEY_TIMEOUT_COUNTER, timeoutCount)
            }
        }

        return markLimitAsReached
    }

    /**
     * @returns 0 if liveness checks are not locked at the moment (e.g. because of timeout), or number of
     * remaining seconds before liveness checks can be performed again
     */
    fun getVerificationLockedRemainingSeconds(): Long {
        // With no stored lock the default 0 makes the elapsed time huge, so the result is 0.
        val lockTimestamp = prefs.getLong(PREFS_KEY_LOCK_TIMESTAMP, 0)

        // returns number of seconds locked (time from when lock was started)
        val lockPassed = (getCurrentTime() - lockTimestamp) / 1000

        // Elapsed time is truncated to whole seconds: with a 60 s period and 25.9 s elapsed this
        // returns 35.
        return if (lockPassed < limitSettings.lockPeriodSeconds) {
            // period hasn't passed yet, return how much time is left to pass
            limitSettings.lockPeriodSeconds - lockPassed
        } else {
            0
        }
    }

    private fun getCurrentTime() = System.currentTimeMillis()

    private companion object {
        const val PREFS_NAME = "com.microblink.verify.lv.prefs"

        // storage keys
        const val PREFS_KEY_TIMEOUT_COUNTER = "com.microblink.verify.timeoutCounter"
        const val PREFS_KEY_LOCK_TIMESTAMP = "com.microblink.verify.lockTimestamp"
    }
}
