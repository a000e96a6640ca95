/*
 * Fills the activity's title spinner whenever an entry is picked in the spinner this listener is
 * attached to. The title spinner is first cleared, then given the names subcategoryNames returns
 * for the fixed category position and the picked position.
 */
package com.telvilor.sitemanTicketSystem

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.telvilor.SitemanTicketSystem.R

import app.ui.UiSupport

class CategorySelectionListener(private val activity: MangelticketActivity, private val context: Context, private val categoryPosition: Int) :
    AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        UiSupport.helper.clearSpinner(activity.titelSpinner)
        val titles = activity.subcategoryNames(categoryPosition, position, activity.ticketCategories)
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, titles)
        adapter.setDropDownViewResource(R.layout.item_spinner)
        activity.titelSpinner?.adapter = adapter
    }
}
