/*
 * Starts a BackendServer for a test and fills the app's preferences as a signed-in technician
 * would find them. The snackbar queue is cleared first. stop ends the server, lets pending
 * callbacks fail within the same test, and removes the backend property. idleUntil is the shared
 * way to let the main looper and background calls make progress.
 */
package app

import android.content.Context
import app.config.AppConfig
import app.ui.AppPrefs
import com.telvilor.SitemanTicketSystem.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import java.util.concurrent.TimeUnit

/**
 * Starts the backend's stand-in and signs the technician in the way a login would: the session token and the
 * profile in the app's preferences, the tutorial already done. Used by the tests and the start command.
 */
object StandIn {

    fun start(): BackendServer {
        val server = BackendServer.start()
        forgetSnackbars()
        // Publishes the server's url under AppConfig.BACKEND_PROPERTY. stop clears this property
        // again.
        System.setProperty(AppConfig.BACKEND_PROPERTY, server.url)
        val app = RuntimeEnvironment.getApplication()
        AppPrefs.init(app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE))
        // init must come first because AppPrefs needs its preferences. clearAll then removes
        // anything a previous test stored, such as simulation state.
        AppPrefs.clearAll()
        AppPrefs.setLocationToken("tech-token-1")
        AppPrefs.setOriginalToken("tech-token-1")
        AppPrefs.setUserName("techniker")
        AppPrefs.setUserEmail("techniker@siteman.example")
        AppPrefs.setLoginFirstName("Max")
        AppPrefs.setLoginLastName("Muster")
        AppPrefs.setUserMobile("0170 1234567")
        AppPrefs.setUserCompany("Muster Service GmbH")
        AppPrefs.setShopVisible(true)
        AppPrefs.setTicketsVisible(true)
        AppPrefs.setMaintenanceVisible(true)
        // MainActivity opens the tutorial when isFirstStart() is false, so true lets it show its
        // own pages.
        AppPrefs.setFirstStart(true)
        return server
    }

    // Material's snackbar queue outlives a test: one still shown when a test ends would hold back every later one
    private fun forgetSnackbars() {
        val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
        // SnackbarManager's getInstance and fields are not public, so they are reached by
        // reflection, and invoke(null) calls the static method.
        val instance = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        listOf("currentSnackbar", "nextSnackbar").forEach { manager.getDeclaredField(it).apply { isAccessible = true }.set(instance, null) }
    }

    fun stop(server: BackendServer) {
        server.stop()
        // Calls still under way fail now: their callbacks run in this test, not in the next one's screens
        idleUntil(300)
        System.clearProperty(AppConfig.BACKEND_PROPERTY)
    }

    /** Runs the main looper in bounded steps until [done] holds (screens may poll forever). */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean = { false }) {
        // The default done returns false, so a call without a condition runs for the full timeout.
        // For example, stop's idleUntil(300) idles for about 300 ms.
        val end = System.currentTimeMillis() + timeoutMs
        do {
            // Each round advances the main looper by 100 ms of clock time and sleeps 10 ms of real
            // time so background threads can post. Because this is a do-while, done is checked
            // only after at least one round.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < end)
    }
}
