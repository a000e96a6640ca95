/*
 * Forwards messages to android.util.Log under one fixed tag, with several alias names for each
 * level.
 */
package app.ui

import android.util.Log

/**
 * Writes the app's log lines under one tag; log/logInfo/info are INFO, d/debug DEBUG.
 */
class Logger {
    companion object {
        private const val TAG = "SitemanTicketSystem"

        /**
         * Returns the companion object itself.
         */
        val companion get() = this

        fun log(message: String) { Log.i(TAG, message) }
        fun logInfo(message: String) { Log.i(TAG, message) }
        fun info(message: String) { Log.i(TAG, message) }
        fun d(message: String) { Log.d(TAG, message) }
        fun debug(message: String) { Log.d(TAG, message) }
        fun warn(message: String) { Log.w(TAG, message) }
        fun error(message: String) { Log.e(TAG, message) }
    }
}
