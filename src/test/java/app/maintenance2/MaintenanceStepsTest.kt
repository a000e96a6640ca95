/*
 * Drives MainActivity under Robolectric against a BackendServer started through StandIn, from the
 * maintenance tab to the accept button of the first maintenance's steps screen. It switches the
 * bottom navigation and waits until the list adapter has items. It lays the list out by hand and
 * clicks the first child row of the first entry. It then presses the step button once it shows the
 * accept label. Finally it checks, through MaintenanceApi2 on the same server, that the stored
 * status and acceptance flag changed and that the title moved to step 2.
 */
package app.maintenance2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.StandIn
import app.remote.ApiClientFactory
import app.remote.MaintenanceApi2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

// Accepting a maintenance: the maintenance tab, its first entry, the steps screen's "Wartung annehmen"
@RunWith(RobolectricTestRunner::class)
class MaintenanceStepsTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // MainActivity and both fragments keep selection and maintenance in members reached
        // through their class names, so each test resets them and no id or item from an earlier
        // test can carry over.
        server = StandIn.start()
        MainActivity.refresh()
        MaintenanceFragment.pendingSelection = -1
        MaintenanceStepsFragment.wartungId = 0
        MaintenanceStepsFragment.wartungItem = null
    }

    @After
    fun tearDown() = StandIn.stop(server)

    @Test
    fun acceptingTheFirstMaintenanceSetsItsStatusAndMovesOn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.main_bottom_navigation).selectedItemId = R.id.menu_wartung
        StandIn.idleUntil { (activity.findViewById<RecyclerView>(R.id.wartung_liste_recycler_view)?.adapter?.itemCount ?: 0) > 0 }
        val list = activity.findViewById<RecyclerView>(R.id.wartung_liste_recycler_view)
        // Without a measure and layout pass the RecyclerView has created no child rows and
        // getChildAt(0) would be null; 720 px wide and at most 4000 px tall is enough room for the
        // first entry.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        list.getChildAt(0).findViewById<RecyclerView>(R.id.wartung_item_child_recycler_view).getChildAt(0).performClick()

        val accept = activity.getString(R.string.ticket_steps_text_wartung_annehmen)
        StandIn.idleUntil { activity.findViewById<MaterialTextView>(R.id.wartung_steps_navigation_button)?.text == accept }
        val button = activity.findViewById<MaterialTextView>(R.id.wartung_steps_navigation_button)
        // Read before the click while the fragment still holds the chosen maintenance; the same id
        // is later used to query the server.
        val id = MaintenanceStepsFragment.wartungId
        button.performClick()
        // Waiting on both the flag and a changed label lets the status query below run only after
        // the screen has reacted to the accept.
        StandIn.idleUntil { MaintenanceStepsFragment.anfahrtAllowed && button.text != accept }

        // A synchronous execute() reads the status straight from the server, independent of what
        // the screen shows.
        val status = ApiClientFactory.getClient(activity).create(MaintenanceApi2::class.java).getMaintenanceStatusSteps(id).execute().body()
        assertEquals(2, status?.status)
        assertEquals(1, status?.maintenanceAccepted)
        assertEquals(activity.getString(R.string.ticket_steps_schritt, 2, "Standortdetails"), activity.findViewById<MaterialTextView>(R.id.wartung_steps_title).text.toString())
    }
}
