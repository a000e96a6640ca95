/*
 * Shows one tab of defect tickets as a list built by MangelTicketAdapter. The owner passes the
 * layout, list, item type and event id through the setters before the view is created, because
 * onCreateView hands them to the adapter once. A tap copies the chosen item into
 * MangelticketsViewActivity's static fields and then starts that screen.
 */
package h8

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.model.MgaSummary
import app.ui2.MangelTicketAdapter
import com.telvilor.SitemanTicketSystem.R
import com.telvilor.sitemanTicketSystem.MangelticketsViewActivity

/**
 * One tab of the defect-ticket screen: the defect tickets of one event group. A tap opens the
 * defect-ticket details.
 */
class MgaTabContent : Fragment() {

    private var layout: CoordinatorLayout? = null
    private var mgaList = ArrayList<MgaSummary>()
    private var itemType = ""
    private var eventId: String? = null

    fun setLayout(layout: CoordinatorLayout?) { this.layout = layout }
    fun setMgaList(list: ArrayList<MgaSummary>) { mgaList = list }
    fun setItemType(type: String) { itemType = type }
    fun setEventId(id: String?) { eventId = id }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_mga_tab, container, false)
        // The adapter is built from the values at view creation, so setters called after
        // onCreateView do not reach a list that is already shown.
        val adapter = MangelTicketAdapter(mgaList, itemType, layout)
        adapter.setOnItemClickListener(object : MangelTicketAdapter.OnMangelItemClickListener {
            override fun onItemClick(item: MgaSummary) {
                // The details screen reads these statics.
                MangelticketsViewActivity.ticketId = item.mgaId
                // Missing values get defaults: an empty title, owner 0, severity -1, and an empty
                // event id.
                MangelticketsViewActivity.ticketTitle = item.title ?: ""
                MangelticketsViewActivity.ticketType = itemType
                MangelticketsViewActivity.owner = item.owner ?: 0
                MangelticketsViewActivity.ticketNumber = item.ticketNumber
                MangelticketsViewActivity.severityLevel = item.severityLevel ?: -1
                MangelticketsViewActivity.eventId = eventId ?: ""
                MangelticketsViewActivity.coordinatorLayout = layout
                // The static fields above are written even if the fragment has no context. In that
                // case no screen is started.
                val ctx = context ?: return
                startActivity(Intent(ctx, MangelticketsViewActivity::class.java))
            }
        })
        rootView.findViewById<RecyclerView>(R.id.mga_tab_recycler_view)?.adapter = adapter
        return rootView
    }
}
