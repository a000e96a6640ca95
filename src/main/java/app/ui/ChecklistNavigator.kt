/*
 * Starts ChecklistenActivity for one maintenance. The id goes through a static field that is set
 * before the intent is built. The result goes back to MaintenanceChecklistFragment's launcher when
 * one exists. A null context does nothing.
 */
package app.ui

import android.content.Context
import android.content.Intent
import app.maintenance2.MaintenanceChecklistFragment
import com.telvilor.sitemanTicketSystem.ChecklistenActivity

/**
 * Opens the screen that adds a checklist to a maintenance. The id is handed over through
 * ChecklistenActivity's companion, which the screen reads when it sends the new checklist.
 */
class ChecklistNavigator(private val context: Context?) {

    fun openChecklist(maintenanceId: Int) {
        val ctx = context ?: return
        // The static field must be written before launch; a later call overwrites it for every
        // reader.
        ChecklistenActivity.CHECKLIST_ID_ACCESSOR = maintenanceId
        val intent = Intent(ctx, ChecklistenActivity::class.java)
        // The fragment's launcher receives the result; without one the screen is started plainly.
        val launcher = MaintenanceChecklistFragment.resultLauncher
        if (launcher != null) {
            launcher.launch(intent)
        } else {
            ctx.startActivity(intent)
        }
    }
}
