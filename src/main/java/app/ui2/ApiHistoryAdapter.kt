/*
 * Turns each ApiHistoryEntry into a card holding a nested RecyclerView of ContactDetail rows. On
 * bind, each field of the entry that is set adds one row, in a fixed order: timestamp, task id,
 * function, parameters, success, response code, response message, response time. Rows for task id,
 * function, parameters and response message carry "Kopieren" and an action from
 * TicketHistoryActions.apiHistoryAction, built from that value plus the ticket number, ticketId
 * and projectId. The other rows carry an empty label and no action. An entry with nothing set gets
 * one placeholder row, and the rows are shown through a new ContactDetailsAdapter.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.ApiHistoryEntry
import app.model.ContactDetail
import app.ui.TicketHistoryActions
import app.ui.UiSupport
import com.google.android.material.card.MaterialCardView
import com.telvilor.SitemanTicketSystem.R

class ApiHistoryAdapter(
    private var items: ArrayList<ApiHistoryEntry>,
    private val coordinatorLayout: CoordinatorLayout?,
    private val ticketNumber: String?,
    private val ticketId: String,
    private val projectId: Int?
) : RecyclerView.Adapter<ApiHistoryAdapter.ApiHistoryViewHolder>() {

    class ApiHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view as MaterialCardView
        /**
         * The nested list is nullable; if the layout has no such view, rows are still built but
         * never shown.
         */
        val detailList: RecyclerView? = view.findViewById(R.id.item_recycler_view_api_history_item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ApiHistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_recycler_view_api_history,
            parent,
            false
        )
        return ApiHistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: ApiHistoryViewHolder, position: Int) {
        val context = holder.card.context

        // Vertical margins depend on this position together with itemCount.
        UiSupport.setVerticalMargins(position, holder.card, itemCount)

        // A new list is built on every bind, so a recycled card never shows rows from the entry it
        // held before.
        val data = ArrayList<ContactDetail>()

        // Each field has its own check: hasValue for the text fields, isBooleanSet, isIntSet and
        // isFloatSet for the others. For example, an entry with only timestamp and responseCode
        // set produces two rows, with the timestamp row first.
        if (UiSupport.hasValue(items[position].timestamp)) {
            data.add(
                ContactDetail(
                    "",
                    context?.getString(R.string.api_history_adapter_timestamp),
                    "${items[position].timestamp}",
                    R.drawable.resource_datum_1,
                    null
                )
            )
        }

        // Rows that carry an action get "Kopieren" as the first argument; rows without an action
        // pass "" and null.
        if (UiSupport.hasValue(items[position].taskId)) {
            data.add(
                ContactDetail(
                    "Kopieren",
                    context?.getString(R.string.api_history_adapter_task_id),
                    "${items[position].taskId}",
                    R.drawable.resource_task_id,
                    TicketHistoryActions.apiHistoryAction(
                        ticketNumber, "${items[position].taskId}", ticketId, projectId)
                )
            )
        }

        if (UiSupport.hasValue(items[position].function)) {
            data.add(
                ContactDetail(
                    "Kopieren",
                    context?.getString(R.string.api_history_adapter_function),
                    "${items[position].function}",
                    R.drawable.resource_function,
                    TicketHistoryActions.apiHistoryAction(
                        ticketNumber, "${items[position].function}", ticketId, projectId)
                )
            )
        }

        if (UiSupport.hasValue(items[position].parameters)) {
            data.add(
                ContactDetail(
                    "Kopieren",
                    context?.getString(R.string.api_history_adapter_parameters),
                    "${items[position].parameters}",
                    R.drawable.resource_parameters,
                    TicketHistoryActions.apiHistoryAction(
                        ticketNumber, "${items[position].parameters}", ticketId, projectId
                    )
                )
            )
        }

        // The success flag is turned into text by UiSupport.booleanToText using the context.
        if (UiSupport.isBooleanSet(items[position].successful)) {
            data.add(
                ContactDetail(
                    "",
                    context?.getString(R.string.api_history_adapter_successful),
                    UiSupport.booleanToText(items[position].successful, context),
                    R.drawable.resource_successful,
                    null
                )
            )
        }

        if (UiSupport.isIntSet(items[position].responseCode)) {
            data.add(
                ContactDetail(
                    "",
                    context?.getString(R.string.api_history_adapter_response_code),
                    "${items[position].responseCode}",
                    R.drawable.resource_wartung_stromzaehler,
                    null
                )
            )
        }

        if (UiSupport.hasValue(items[position].responseMessage)) {
            data.add(
                ContactDetail(
                    "Kopieren",
                    context?.getString(R.string.api_history_adapter_response_message),
                    "${items[position].responseMessage}",
                    R.drawable.resource_response_message,
                    TicketHistoryActions.apiHistoryAction(
                        ticketNumber, "${items[position].responseMessage}", ticketId, projectId)
                )
            )
        }

        // responseTime is put into the row through a string template, so it shows the float's
        // default text.
        if (UiSupport.isFloatSet(items[position].responseTime)) {
            data.add(
                ContactDetail(
                    "",
                    context?.getString(R.string.api_history_adapter_response_time),
                    "${items[position].responseTime}",
                    R.drawable.resource_response_time,
                    null
                )
            )
        }

        // This row is added only when none of the checks above added anything; if the context is
        // null its text falls back to "-".
        if (data.isEmpty()) {
            data.add(
                ContactDetail(
                    "",
                    context?.getString(R.string.keine_info_title),
                    context?.getString(R.string.api_history_info_text) ?: "-",
                    R.drawable.resource_empty_details,
                    null
                )
            )
        }

        // A new adapter is set on every bind, which replaces the rows of whatever entry this
        // holder showed before.
        holder.detailList?.adapter = ContactDetailsAdapter(
            data,
            coordinatorLayout
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
