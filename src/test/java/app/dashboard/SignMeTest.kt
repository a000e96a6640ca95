/*
 * Drives the sign-me flow the way a user reaches it, by tapping its tile on the dashboard, against
 * a backend server started before each test. Each step is checked by which of the cards in cards
 * is visible, and server-side effects are read back from server.live. The second test registers
 * through the API first and then reopens the screen several times, showing that each fresh opening
 * resumes at the step the account has reached.
 */
package app.dashboard

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.StandIn
import app.remote.ApiClientFactory
import app.remote.SignMeApi
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import com.telvilor.sitemanTicketSystem.SignMeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import stubs.backend.str
import java.net.URL
import java.util.concurrent.TimeUnit

// Sign-me from its dashboard tile: registration, the inbox step, verification on sign-me's page, "alles ok"
@RunWith(RobolectricTestRunner::class)
class SignMeTest {

    /**
     * Started in setUp and stopped in tearDown, so every test gets its own server state.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
        MainActivity.refresh()
        // Sets SignMeActivity's start step to -1 before each test, so every test begins from the
        // same value rather than one left by an earlier test.
        SignMeActivity.setStartStep(-1)
    }

    @After
    fun tearDown() = StandIn.stop(server)

    /**
     * Only the view's own flag is read, so a card counts as shown even if an ancestor is hidden.
     */
    private fun shown(screen: SignMeActivity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /** Starts the app afresh and opens sign-me from the dashboard's tile. */
    private fun openFromTile(): SignMeActivity {
        MainActivity.refresh()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.idleUntil { main.findViewById<View>(R.id.dashboard_holder).visibility == View.VISIBLE }
        // rows waits until the dashboard list has items; first throws if no tile carries the
        // sign-me title.
        Screens.rows(main.findViewById(R.id.dashboard_funktionen_recycler_view))
            .first { it.findViewById<MaterialTextView>(R.id.dashboard_item_titel).text == main.getString(R.string.sign_me_title) }
            .performClick()
        // Robolectric records the started intent but does not launch it, so the activity is built
        // from that intent to receive the tile's extras.
        return Robolectric.buildActivity(SignMeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun aNewUserRegistersAndVerifiesFromTheTile() {
        val screen = openFromTile()
        // Filtering the full card list makes the assertion fail if any other card is also visible,
        // not only if this one is missing.
        assertEquals(listOf(R.id.signMeRegistrierenKarte), cards.filter { shown(screen, it) })

        screen.findViewById<View>(R.id.signMeRegistrierenButtonJa).performClick()
        StandIn.idleUntil(500)
        // The message argument lists the entry names of all cards, so a failure is readable
        // without resolving ids.
        assertEquals(cards.map { screen.resources.getResourceEntryName(it) }.toString(), listOf(R.id.signMeRegistrierenFormularLayoutHolder), cards.filter { shown(screen, it) })
        mapOf(
            R.id.signMeRegistrierenFormularGeburtsdatum to "01.02.1980", R.id.signMeRegistrierenFormularGeburtsort to "Köln", R.id.signMeRegistrierenFormularHandyNummer to "0170 1234567",
            R.id.signMeRegistrierenFormularPasswort to "Geheim12!", R.id.signMeRegistrierenFormularAnschriftStrasseHausnummer to "Ringstraße 5",
            R.id.signMeRegistrierenFormularAnschriftPostleitzahl to "50667", R.id.signMeRegistrierenFormularAnschriftWohnort to "Köln"
        ).forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        screen.findViewById<CheckBox>(R.id.signMeRegistrierenFormularDatenschutz).isChecked = true
        screen.findViewById<View>(R.id.signMeRegistrierenFormularButton).performClick()
        // The form submission goes to the server, so the test waits for the inbox card instead of
        // a fixed time.
        StandIn.idleUntil { shown(screen, R.id.signMeRegistrierenPosteingangKarte) }
        assertEquals(listOf("signMeRegistrierenPosteingangKarte"), cards.filter { shown(screen, it) }.map { screen.resources.getResourceEntryName(it) })
        // First name, last name and email are not typed into the form, so the record's name fields
        // come from elsewhere than these inputs; !! fails the test if no record exists.
        val stored = server.live.find("signme", "user", "techniker@siteman.example")!!
        assertEquals(listOf("Max", "Muster", "01.02.1980", "50667", "0170 1234567", "true"), listOf("first_name", "last_name", "birth_date", "zip", "mobile", "registrated").map { stored.str(it) })

        screen.findViewById<View>(R.id.signMePosteingangPruefenButton).performClick()
        // The check runs right after the click with no idling, so this change of card happens
        // synchronously.
        assertEquals(listOf(R.id.signMeVerifizierenKarte), cards.filter { shown(screen, it) })
        screen.findViewById<View>(R.id.signMeVerifizierenButtonJa).performClick()
        StandIn.idleUntil { shown(screen, R.id.signMeIdentitaetBestaetigenKarte) }
        // The loading dialog is gone, so its close action (after 10 s) leaves the screen open
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS)
        // After 12 s of looper time, past the 10 s action, the screen must still be open.
        assertFalse(screen.isFinishing)

        screen.findViewById<View>(R.id.signMeIdentitaetBestaetigenButton).performClick()
        // The button starts a browser view of the URL that the server stored for this user.
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(stored.str("verification_url"), page.dataString)
        // Fetches the verification page over HTTP and discards the body, as the browser would; the
        // following status check then reaches the all-ok card.
        URL(page.dataString).readBytes()
        screen.findViewById<View>(R.id.signMeVerifizierungsstatusButton).performClick()
        StandIn.idleUntil { shown(screen, R.id.signMeAllesOkKarte) }
        assertEquals(listOf(R.id.signMeAllesOkKarte), cards.filter { shown(screen, it) })
    }

    @Test
    fun theTileResumesARegistrationOrVerificationLeftUnderWay() {
        // Registered in an earlier session that was closed before the provider confirmed it
        ApiClientFactory.getClient(RuntimeEnvironment.getApplication()).create(SignMeApi::class.java)
            .registration("Max", "Muster", "", "01.02.1980", "Köln", "Ringstraße 5", "50667", "Köln", "DE", "DE", "0170 1234567", "Geheim12!").execute()
        var screen = openFromTile()
        StandIn.idleUntil { shown(screen, R.id.signMeRegistrierenPosteingangKarte) }
        assertEquals(listOf(R.id.signMeRegistrierenPosteingangKarte), cards.filter { shown(screen, it) })

        // Opened again with no interaction in between, the flow has moved past the inbox card to
        // the verify card.
        screen = openFromTile()
        assertEquals(listOf(R.id.signMeVerifizierenKarte), cards.filter { shown(screen, it) })
        screen.findViewById<View>(R.id.signMeVerifizierenButtonJa).performClick()
        StandIn.idleUntil { shown(screen, R.id.signMeIdentitaetBestaetigenKarte) }

        // After the verification was started in the previous opening, a fresh one comes back to
        // the identity card.
        screen = openFromTile()
        StandIn.idleUntil { shown(screen, R.id.signMeIdentitaetBestaetigenKarte) }
        assertEquals(listOf(R.id.signMeIdentitaetBestaetigenKarte), cards.filter { shown(screen, it) })
        // Completes verification outside the app by fetching the stored URL, so the last opening
        // shows only the all-ok card.
        URL(server.live.find("signme", "user", "techniker@siteman.example")!!.str("verification_url")).readBytes()

        assertEquals(listOf(R.id.signMeAllesOkKarte), cards.filter { shown(openFromTile(), it) })
    }

    /**
     * All step containers, the form holder and the status holder included; the tests filter this
     * list by visibility to compare the complete set of visible steps.
     */
    private val cards = listOf(
        R.id.signMeAllesOkKarte, R.id.signMeRegistrierenKarte, R.id.signMeRegistrierenFormularLayoutHolder, R.id.signMeRegistrierenPosteingangKarte,
        R.id.signMeVerifizierenKarte, R.id.signMeIdentitaetBestaetigenKarte, R.id.signMeVerifizierungsstatusHolder
    )
}
