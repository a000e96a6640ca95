package com.telvilor.sitemanTicketSystem

import com.telvilor.SitemanTicketSystem.R
import app.remote.ErrorParser
import app.ui.LoadingDialog
import app.ui.UiSupport
import mb.b_2
import mb.d_2
import mb.t_2

/**
 * Handles the result of the delete request. The loading dialog is dismissed on every path before
 * anything else is shown.
 */
class DeleteCallback(
    private val dialog: LoadingDialog,
    private val activity: BenachrichtigungenViewActivity
) : d_2<t_2<Void>> {

    override fun a(
        call: b_2<t_2<Void>>,
        t: Throwable
    ) {

        dialog.dismiss()

        UiSupport.helper.showSnackbar(
            activity.coordinatorLayout,
            activity.getString(R.string.benachrichtigungen_loeschen_fehler_2)
        )
    }

    override fun b(
        call: b_2<t_2<Void>>,
        response: t_2<t_2<Void>>
    ) {

        dialog.dismiss()

        // Only a successful response closes the screen. Otherwise the parsed error message appears
        // on this screen, which stays open.
        if (response.e()) {

            // The success message goes to layoutHolder rather than this screen's layout, because
            // closeThen is already leaving this screen.
            activity.closeThen(BenachrichtigungenViewActivity.pendingAction)

            UiSupport.helper.showSnackbar(
                BenachrichtigungenViewActivity.layoutHolder,
                activity.getString(R.string.benachrichtigungen_loeschen)
            )

        } else {

            UiSupport.helper.showSnackbar(
                activity.coordinatorLayout,
                ErrorParser.parse(response)
            )
        }
    }
}
