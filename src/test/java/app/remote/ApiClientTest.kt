/*
 * Checks the Retrofit client from ApiClientFactory against a local BackendServer whose URL is
 * handed over through a system property. setUp points AppConfig at the server and seeds AppPrefs
 * with the admin-system flags and a location token. Each test changes the prefs and then builds a
 * new client, so a changed token or system switch is tested on the next client built. The await
 * helper enqueues calls the way the app does and pumps the main looper so a callback posted there
 * can run.
 */
package app.remote

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.config.AppConfig
import app.model.Ticket
import app.model.TicketProgress
import app.model.UpdateResult
import app.ui.AppPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import stubs.backend.BackendServer
import java.util.concurrent.TimeUnit

// The client's token header, the live/test switch and the error text, each against the backend's stand-in
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private lateinit var server: BackendServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = BackendServer.start()
        // Must be set before any client is built so calls reach this server; tearDown clears it so
        // later test classes do not inherit the URL.
        System.setProperty(AppConfig.BACKEND_PROPERTY, server.url)
        // A preferences file of its own for this test class, so the flags and token set here are
        // the only ones read.
        AppPrefs.init(context.getSharedPreferences("api_client_test", Context.MODE_PRIVATE))
        AppPrefs.setUseAdminSystem(1)
        AppPrefs.setAdminSystem(true)
        AppPrefs.setLocationToken("tech-token-1")
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(AppConfig.BACKEND_PROPERTY)
    }

    // Enqueues the call the app's way and idles the main looper until the callback has run
    private fun <T> await(call: Call<T>): Response<T> {
        // Written by whichever callback runs and read by the loop below, which stops as soon as
        // either one is set.
        var result: Response<T>? = null
        var failure: Throwable? = null
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) { result = response }
            override fun onFailure(call: Call<T>, t: Throwable) { failure = t }
        })
        // Gives up after 10 seconds; idling the main looper for 50 ms and then sleeping 20 ms
        // gives both the looper and the network thread time to progress.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && failure == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // A transport failure is rethrown unchanged; if the time ran out with neither set, an
        // AssertionError ends the test.
        failure?.let { throw it }
        return result ?: throw AssertionError("keine Antwort")
    }

    @Test
    fun sendsTheSessionTokenAndTakesAChangedTokenOnTheNextCall() {
        val tickets = ApiClientFactory.getClient(context).create(TicketService::class.java)
        assertEquals(1, await<Ticket>(tickets.getTicket(1)).body()?.ticketId)

        // The server must answer this token with 401, which shows that the client built after the
        // change sends the new token rather than the first one.
        AppPrefs.setLocationToken("unknown-token")
        assertEquals(401, await<Ticket>(ApiClientFactory.getClient(context).create(TicketService::class.java).getTicket(1)).code())
    }

    @Test
    fun testSystemSwitchSendsCallsToTheTestBackendOnly() {
        // false selects the test system: the update to status 2 made there is read back as 2,
        // while the client built after switching back to true still reads status 0 for the same
        // ticket.
        AppPrefs.setAdminSystem(false)
        val test = ApiClientFactory.getClient(context).create(TicketService2::class.java)
        assertEquals(true, await<UpdateResult>(test.updateTicket(1, 2)).body()?.updated)
        assertEquals(2, await<TicketProgress>(test.getTicketStatus(1)).body()?.status)

        AppPrefs.setAdminSystem(true)
        val live = ApiClientFactory.getClient(context).create(TicketService2::class.java)
        assertEquals(0, await<TicketProgress>(live.getTicketStatus(1)).body()?.status)
    }

    @Test
    fun errorParserShowsTheServersErrorText() {
        val service = ApiClientFactory.getClient(context).create(TicketService2::class.java)
        // Ticket 2 is first moved forward to 4 so that the update back to 1 is refused with 409,
        // and ErrorParser must return the error text from that response's body.
        assertNotNull(await<UpdateResult>(service.updateTicket(2, 4)).body())
        val backwards = await<UpdateResult>(service.updateTicket(2, 1))
        assertEquals(409, backwards.code())
        assertEquals("Unzulässige Zurücksetzung", ErrorParser.parse(backwards))
    }
}
