/*
 * Checks the dashboard tiles of MainActivity against the BackendServer from StandIn.start. The GPS
 * tile is checked for its permission request, its message when refused, and the position it sends
 * to the server and keeps in AppPrefs. Other tests check which tiles appear for a given token,
 * email and app.admins property, and which SignMeActivity card shows first for a user's sign-me
 * status. tiles() builds a new MainActivity on every call, so changes to AppPrefs, system
 * properties or server rows made between calls take effect. main always refers to the most
 * recently built activity.
 */
package app.dashboard

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.StandIn
import app.ui.AppPrefs
import app.ui.GpsTracker
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.sitemanTicketSystem.SignMeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.str

// The dashboard: the GPS tile's permission request, and the rules which tiles show and where sign-me starts
@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    private lateinit var server: BackendServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // Reset before each test, since the sign-me test asserts on the card the screen opens
        // with.
        SignMeActivity.setStartStep(-1)
        // The tracker keeps the context it was first made with
        GpsTracker::class.java.getDeclaredField("tracker").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // A System property lives for the whole JVM, so an admin list set by one test would
        // otherwise reach later tests.
        System.clearProperty("app.admins")
        StandIn.stop(server)
    }

    private fun tiles(): List<View> {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tile list is read only after the dashboard holder turns visible.
        StandIn.idleUntil { main.findViewById<View>(R.id.dashboard_holder).visibility == View.VISIBLE }
        return Screens.rows(main.findViewById(R.id.dashboard_funktionen_recycler_view))
    }

    private fun title(tile: View) = tile.findViewById<MaterialTextView>(R.id.dashboard_item_titel).text.toString()

    /**
     * tiles() runs first and assigns main, so the lambda's main.getString resolves against the
     * activity just built.
     */
    private fun tile(title: Int) = tiles().first { title(it) == main.getString(title) }

    @Test
    fun theGpsTileAsksForTheLocationPermissionAndSaysWhenItIsRefused() {
        tile(R.string.dashboard_gps_update_title).performClick()
        // Robolectric records the request code and permission array that the tile click passed to
        // requestPermissions.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // The permission callback is invoked directly with a denial, as the system would after its
        // dialog.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val said = Screens.said(main.findViewById(R.id.coordinatorLayout))
        assertTrue(said.toString(), said.contains(main.getString(R.string.dashboard_gps_berechtigung)))

        // Granted, the position is taken after the question and shown on the tile
        val locations = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is enabled and a fix is pushed before the grant, so a position is already available
        // when the tile takes one.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.94; longitude = 6.96 })
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Rows without a title view are skipped, because title() would fail on them.
        tiles().first { it.findViewById<View>(R.id.dashboard_item_titel) != null && title(it) == main.getString(R.string.dashboard_gps_update_title) }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val user = server.live.find("users", "token", "tech-token-1")!!
        // Waits until the server's user row has a latitude, which shows the position request has
        // arrived.
        StandIn.idleUntil { user.str("latitude") != null }
        assertEquals(listOf("50.94", "6.96"), listOf(user.str("latitude"), user.str("longitude")))
        // Compared with a 0.001 tolerance because 50.94 is not exact as a float.
        assertEquals(50.94f, AppPrefs.getLastGpsLat(), 0.001f)
        // A lambda rather than a value, so the tile is looked up again each time in case the list
        // has rebound or replaced its view.
        val gpsTile = { Screens.rows(main.findViewById(R.id.dashboard_funktionen_recycler_view))
            .first { it.findViewById<View>(R.id.dashboard_item_titel) != null && title(it) == main.getString(R.string.dashboard_gps_update_title) } }
        StandIn.idleUntil { Screens.texts(gpsTile()).contains(AppPrefs.getLastGpsUpdate()) }
        assertTrue(Screens.texts(gpsTile()).toString(), Screens.texts(gpsTile()).contains(AppPrefs.getLastGpsUpdate()))
    }

    @Test
    fun theGpsDialogShowsThePositionAsItWasKept() {
        // With latitude 52.52f and longitude 13.4f kept, the dialog must print them as
        // Float.toString does: "52.52" and "13.4", with no padding or rounding.
        AppPrefs.setLastGpsLat(52.52f)
        AppPrefs.setLastGpsLon(13.4f)
        // Granted beforehand, so the tap goes straight to the dialog instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        tile(R.string.dashboard_gps_update_title).performClick()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(text, text.contains("Breite: 52.52\nLänge: 13.4\n"))
    }

    @Test
    fun tilesFollowTheUsersRightsAndTheServicesAnswers() {
        // The technician: duty plan active, no admin, sign-me offered
        var shown = tiles().map { title(it) }
        assertTrue(shown.toString(), shown.containsAll(listOf(main.getString(R.string.dienstplan_titel), main.getString(R.string.sign_me_title))))
        assertTrue(shown.toString(), main.getString(R.string.dashboard_admin) !in shown)

        // A colleague listed as admin, without a duty plan; the service gone, no sign-me tile either
        MainActivity.refresh()
        AppPrefs.setLocationToken("other-token-1")
        AppPrefs.setUserEmail("Kollege@siteman.example")
        // The property is lowercase while the stored email has a capital letter, so the admin
        // check must match regardless of case.
        System.setProperty("app.admins", "kollege@siteman.example")
        shown = tiles().map { title(it) }
        assertTrue(shown.toString(), main.getString(R.string.dashboard_admin) in shown)
        assertTrue(shown.toString(), main.getString(R.string.dienstplan_titel) !in shown)
        MainActivity.refresh()
        // With the server stopped, every request the new dashboard makes fails.
        StandIn.stop(server)
        shown = tiles().map { title(it) }
        assertTrue(shown.toString(), main.getString(R.string.sign_me_title) !in shown)
        // Restarted so that tearDown has a running server to stop.
        server = StandIn.start()
    }

    @Test
    fun signMeStartsWhereTheUsersStatusStands() {
        // mapOf keeps insertion order, so the loop ends with other-token-1 still set, and the
        // verification case below runs for that user.
        val steps = mapOf(
            "tech-token-1" to R.id.signMeRegistrierenKarte,      // not registered
            "other-token-1" to R.id.signMeAllesOkKarte           // registered and verified
        )
        for ((token, card) in steps) {
            // Refreshed on each pass so the previous token's loaded state does not carry into the
            // next dashboard.
            MainActivity.refresh()
            AppPrefs.setLocationToken(token)
            tile(R.string.sign_me_title).performClick()
            val screen = Robolectric.buildActivity(SignMeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            assertEquals(View.VISIBLE, screen.findViewById<View>(card).visibility)
        }
        // Registered, not yet verified: the verification step
        server.live.find("signme", "user", "kollege@siteman.example")!!.addProperty("verified", false)
        MainActivity.refresh()
        tile(R.string.sign_me_title).performClick()
        val screen = Robolectric.buildActivity(SignMeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.signMeVerifizierenKarte).visibility)
    }
}
