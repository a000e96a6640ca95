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
        // A null or 0 level leaves the priority unchanged. Otherwise level N selects the entry
        // showing "N" (the checklist case offers only some numbers); a level not offered is left.
        val severityLevel = ticketTypes[position].defaultSeverityLevel ?: 0
        val spinner = activity.prioritaetSpinner
        val index = (0 until (spinner?.count ?: 0)).indexOfFirst { spinner?.getItemAtPosition(it).toString() == severityLevel.toString() }
        if (severityLevel != 0 && index >= 0) {
            UiSupport.helper.setSpinnerSelection(spinner, index)
        }
    }
}
