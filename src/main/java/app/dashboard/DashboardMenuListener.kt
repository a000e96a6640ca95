/*
 * Closes the contact-details bottom sheet whenever one of its rows fires an action.
 */
package app.dashboard

import com.google.android.material.bottomsheet.BottomSheetDialog
import app.ui2.ContactDetailsAdapter

class DashboardMenuListener(
    private val dialog: BottomSheetDialog
) : ContactDetailsAdapter.OnActionListener {
    override fun onAction() {
        dialog.dismiss()
    }
}
