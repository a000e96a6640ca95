/*
 * Retrofit callback for one alarm request. onResponse treats an error status, a null body and an
 * empty list the same way and hides both views. Otherwise it installs a new AlarmAdapter, shows
 * the header with the count, wires the header toggle and starts collapsed. onFailure also hides.
 * Either view may be null; calls on it are then skipped.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model.Alarm
import app.ui2.AlarmAdapter
import com.google.android.material.textview.MaterialTextView
import com.telvilor.SitemanTicketSystem.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fills the "current alarms" card of a ticket. The header shows the count and opens or closes the
 * list; without alarms, or when the request fails, header and list are hidden.
 */
class AlarmListCallback(
    private val recyclerView: RecyclerView?,
    private val header: MaterialTextView?,
    private val binder: TicketDetailBinder2
) : Callback<ArrayList<Alarm>> {

    override fun onResponse(call: Call<ArrayList<Alarm>>, response: Response<ArrayList<Alarm>>) {
        // An HTTP error status counts as "no alarms", so the card disappears instead of showing an
        // error.
        val alarms = if (response.isSuccessful) response.body() else null
        if (alarms.isNullOrEmpty()) {
            hide()
            return
        }
        recyclerView?.adapter = AlarmAdapter(alarms)
        header?.text = header?.context?.getString(R.string.ticket_details_aktuelle_alarme, alarms.size)
        header?.visibility = View.VISIBLE
        UiSupport.setToggleListener(header, recyclerView)
        // Every response resets the list to collapsed, even if the user had opened it before.
        UiSupport.setExpandedState(false, header, recyclerView)
    }

    override fun onFailure(call: Call<ArrayList<Alarm>>, t: Throwable) {
        hide()
    }

    private fun hide() {
        header?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }
}
