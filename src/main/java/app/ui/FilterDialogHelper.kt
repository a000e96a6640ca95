/*
 * Builds the ETA filter text from the stored value, where 0 means that no ETA filter is set.
 */
package app.ui

import android.content.Context
import com.telvilor.SitemanTicketSystem.R

/**
 * Texts describing the active list filters.
 */
object FilterDialogHelper {
    /** The ETA filter in hours, or "" when none is set. */
    fun getEtaText(context: Context): String {
        val eta = AppPrefs.getFilterEta()
        return if (eta == 0) "" else context.getString(R.string.helpers_eta_filter, eta)
    }
}
