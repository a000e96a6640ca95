/*
 * Loads the absence list from AbsenceService into a swipe-refreshable RecyclerView, with a text
 * view that stands in for the list when it is empty, offline or failed, and a FAB for adding.
 * onCreateView inflates the layout once and keeps it. The first onResume wires the views and calls
 * refreshState, which either starts an asynchronous load or shows the offline state. The add
 * button and list entries write static fields on DienstplanAbwesenheitActivity before starting it.
 * Its done callbacks lead back to the success methods, which show a snackbar and call refreshState
 * again.
 */
package app.absence

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.TooltipCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import absence.AbsenceAdapter
import app.remote.AbsenceEntry
import app.remote.AbsenceListItem
import app.remote.AbsenceService
import app.remote.ApiClientFactory
import app.ui.DrawableUtil
import app.ui.UiSupport
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.DienstplanAbwesenheitActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AbsenceFragment : Fragment() {

    private var rootView: View? = null
    /**
     * Set after the first initViews, so later resumes neither add the listeners again nor reload
     * the list.
     */
    private var populated = false

    private var emptyText: MaterialTextView? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var fab: FloatingActionButton? = null

    /**
     * This field is public and is the host for the success snackbars and for the message from
     * handleApiError.
     */
    var coordinatorLayout: CoordinatorLayout? = null

    /**
     * Every lookup goes through rootView, so onCreateView must run first. The closing refreshState
     * is what loads the list on the first resume.
     */
    private fun initViews() {
        emptyText = rootView?.findViewById(R.id.abwesenheit_index_empty)
        rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)
        recyclerView = rootView?.findViewById(R.id.abwesenheit_index_recycler_view)
        swipeRefresh = rootView?.findViewById(R.id.abwesenheit_index_swipe_refresh_layout)
        fab = rootView?.findViewById(R.id.abwesenheit_fab)

        fab?.let {
            TooltipCompat.setTooltipText(
                it,
                context?.getString(R.string.dienstplan_abwesenheit_sub_title_type_1)
            )
        }

        // A tap goes to onAddClick, which prepares the activity in New mode.
        fab?.setOnClickListener { onAddClick(it)

        }

        // Pull-to-refresh takes the same refreshState path as the reload after an add, edit or
        // delete.
        UiSupport.helper.setRefreshAction(swipeRefresh) {
            onRefreshRequested()
        }

        refreshState()
    }

    private fun onRefreshRequested() {
        refreshState()
    }

    /**
     * The FAB stays hidden until an outcome is known. The offline branch, onResponse and onFailure
     * each show it again.
     */
    private fun refreshState() {
        // Hide FAB as default
        fab?.visibility = View.INVISIBLE
        // When offline, no request is made. The text view shows the no-connection message with the
        // warning drawable, and the spinner is stopped.
        if (UiSupport.helper.isOnlineQuiet()) {
            // DIE ANFRAGE STARTEN
            swipeRefresh?.isRefreshing = true
            loadAbsences()
        } else {
            // UI AUF OFFLINE SETZEN
            DrawableUtil.applyDrawable(emptyText, R.drawable.resource_warnung, 2)
            emptyText?.text = context?.getString(R.string.error_no_internet_connection)

            emptyText?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            swipeRefresh?.isRefreshing = false
            fab?.show()
        }
    }

    private fun loadAbsences() {

        // The "no absences" text and drawable are set in advance but kept hidden, so an empty
        // result below only has to make the text visible. This also undoes the warning that an
        // offline or failed pass left behind.
        emptyText?.visibility = View.GONE
        DrawableUtil.applyDrawable(emptyText, R.drawable.resource_empty, 2)
        emptyText?.text = context?.getString(R.string.error_keine_abwesenheiten_gefunden)

        // Dropping the adapter clears the old rows while the new request runs.
        recyclerView?.adapter = null

        // A new client and service are built for each load.
        val retrofit = ApiClientFactory.instance.getClient(context)
        val service = retrofit.create(AbsenceService::class.java)

        // enqueue returns at once. Retrofit on Android delivers onResponse or onFailure on the
        // main thread, so the callbacks can change views directly.
        service.absences.enqueue(object : Callback<ArrayList<AbsenceListItem>> {
            override fun onResponse(
                call: Call<ArrayList<AbsenceListItem>>,
                response: Response<ArrayList<AbsenceListItem>>
            ) {
                // A missing body counts as an empty list. For example, a 204 response with no body
                // shows the "no absences" text.
                val absenceList = response.body() ?: arrayListOf()
                // isSuccessful covers HTTP codes 200 through 299. Any other code goes to the
                // server-error branch, even when a body is present.
                if (response.isSuccessful) {
                    if (absenceList.isEmpty()) {
                        emptyText?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                    } else {
                        emptyText?.visibility = View.GONE
                        recyclerView?.visibility = View.VISIBLE

                        // Adapter wird erstellt
                        val absenceAdapter = absence.AbsenceAdapter(absenceList)
                        // The listener holds this fragment, so a tap on an entry can open the
                        // activity in View mode and route its results back here.
                        absenceAdapter.setOnEntryClickListener(
                            AbsenceEntryListener(this@AbsenceFragment)
                        )
                        recyclerView?.adapter = absenceAdapter
                    }
                } else {
                    // Server-Error
                    emptyText?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE

                    UiSupport.helper.handleApiError(
                        response.message(),
                        context?.getString(R.string.error_abwesenheit),
                        coordinatorLayout
                    )
                }

                // Aufräumen
                swipeRefresh?.isRefreshing = false
                // The post queues show() on the FAB's message queue, so it runs after this
                // callback returns.
                fab?.post { fab?.show()}
            }

            override fun onFailure(call: Call<ArrayList<AbsenceListItem>>, t: Throwable) {
                // A network failure hides the list and shows a warning in the empty text.
                fab?.show()
                // The warning drawable and error text replace the "no absences" setup. The next
                // loadAbsences restores that setup.
                DrawableUtil.applyDrawable(emptyText, R.drawable.resource_warnung, 2)
                emptyText?.text = context?.getString(R.string.error_abwesenheit)
                emptyText?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                swipeRefresh?.isRefreshing = false
            }
        })
    }

    /**
     * The static fields act as arguments for the activity. Every field is assigned, including the
     * nulls and empty strings, so values from an earlier View launch do not carry over into New
     * mode. They are all written before startActivity.
     */
    private fun onAddClick(view: View?) {
        // Set for next activity
        DienstplanAbwesenheitActivity.subTitleArg = ""
        DienstplanAbwesenheitActivity.mode = "New"
        DienstplanAbwesenheitActivity.selectedAbsence = null
        // The closure captures this fragment, so a finished creation leads to onAddSuccess and a
        // reload.
        DienstplanAbwesenheitActivity.onNewDone = {
            onAddSuccess()
        }
        DienstplanAbwesenheitActivity.onEditDone = null
        DienstplanAbwesenheitActivity.onDeleteDone = null
        DienstplanAbwesenheitActivity.dateHint = ""

        // Start next activity
        context?.let { ctx ->
            ctx.startActivity(
                Intent(
                    context,
                    DienstplanAbwesenheitActivity::class.java
                )
            )
        }
    }

    /**
     * The success message is shown first, then refreshState reloads the list so that the new entry
     * appears.
     */
    private fun onAddSuccess() {
        UiSupport.helper.showSnackbar(
            coordinatorLayout,
            context?.getString(R.string.dienstplan_abwesenheit_neuerstellung_erfolg)
        )
        refreshState()
    }

    /**
     * This is a nested class, not an inner one, so it gets the fragment through its constructor.
     * Being inside AbsenceFragment lets it call the fragment's private success methods.
     */
    class AbsenceEntryListener(outerInstance: AbsenceFragment) :
        AbsenceAdapter.OnEntryClickListener {
        val outerInstance: AbsenceFragment

        init {
            this.outerInstance = outerInstance
        }

        /**
         * The entry's title becomes the subtitle and startDatum becomes dateHint. onNewDone is
         * cleared, which mirrors how the add path clears the edit and delete callbacks.
         */
        override fun onEntryClick(abwesenheitEintrag: AbsenceEntry, startDatum: String?) {
            // Set for next activity
            DienstplanAbwesenheitActivity.subTitleArg = abwesenheitEintrag.title
            DienstplanAbwesenheitActivity.mode = "View"
            DienstplanAbwesenheitActivity.selectedAbsence = abwesenheitEintrag
            DienstplanAbwesenheitActivity.onNewDone = null
            DienstplanAbwesenheitActivity.onEditDone = { outerInstance.onEditSuccess() }
            DienstplanAbwesenheitActivity.onDeleteDone = { outerInstance.onDeleteSuccess() }
            DienstplanAbwesenheitActivity.dateHint = startDatum

            // Start next activity
            outerInstance.context?.startActivity(
                Intent(
                    outerInstance.context,
                    DienstplanAbwesenheitActivity::class.java
                )
            )
        }

    }

    /**
     * This and onDeleteSuccess differ only in their message. Both call refreshState so that the
     * list matches the server.
     */
    private fun onEditSuccess() {
        UiSupport.helper.showSnackbar(
            coordinatorLayout,
            context?.getString(R.string.dienstplan_abwesenheit_bearbeitung_erfolg)
        )
        refreshState()
    }
    private fun onDeleteSuccess() {
        UiSupport.helper.showSnackbar(
            coordinatorLayout,
            context?.getString(R.string.dienstplan_abwesenheit_loeschen_erfolg)
        )
        refreshState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated only once per fragment instance, and later calls return the same
        // view.
        if (rootView == null) {
            rootView =
                inflater.inflate(R.layout.fragment_dienstplan_abwesenheit, container, false)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Views are wired and loaded only on the first resume. Later reloads come from refresh or
        // the activity callbacks.
        if (!populated) {
            initViews()
            populated = true
        }
    }

}
