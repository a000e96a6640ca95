// Stand-in for the push service's SDK (com.onesignal), which cannot be loaded here.
// It holds only the calls the app makes; each does nothing, as no push service is reachable.
package com.onesignal

object OneSignal {

    /** Removes the app's push notifications from the status bar; there are none here. */
    @JvmStatic
    fun clearOneSignalNotifications() = Unit

    /** Unlinks this device from the logged-in user at the push service; there is none here. */
    @JvmStatic
    fun removeExternalUserId() = Unit
}
