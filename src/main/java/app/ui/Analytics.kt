/*
 * Holds one shared FirebaseAnalytics reference in a companion object and forwards named events to
 * it only in release builds.
 */
package app.ui

import com.telvilor.SitemanTicketSystem.BuildConfig
import com.google.firebase.analytics.FirebaseAnalytics

/*
 * Class for logging events to analytics
 */
class Analytics {
    companion object {
        /**
         * Null until setAnalytics is called; logEvent does nothing while it stays null.
         */
        private var analytics: FirebaseAnalytics? = null

        fun getAnalytics(): FirebaseAnalytics? {
            return analytics
        }

        fun setAnalytics(analytics: FirebaseAnalytics?) {
            this.analytics = analytics
        }

        fun logEvent(eventName: String) {
            if (BuildConfig.BUILD_TYPE == "release") {
                getAnalytics()?.logEvent(eventName, null)
            }
        }
    }
}
