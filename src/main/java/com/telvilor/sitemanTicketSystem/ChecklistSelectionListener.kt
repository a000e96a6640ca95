package com.telvilor.sitemanTicketSystem

import android.view.View
import android.widget.AdapterView

import java.util.ArrayList

import app.model.TicketType

import app.ui.UiSupport

/**
 * Presets the priority from the chosen title's default severity level.
 */
class ChecklistSelectionListener(private val ticketTypes: ArrayList<TicketType>, private val activity: MangelticketActivity) :
    AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        // A null or 0 level leaves the priority unchanged. Otherwise level N selects position N-1,
        // so 2 selects priority "2".
        val severityLevel = ticketTypes[position].defaultSeverityLevel ?: 0
        if (severityLevel != 0) {
            UiSupport.helper.setSpinnerSelection(activity.prioritaetSpinner, severityLevel - 1)
        }
    }
}
