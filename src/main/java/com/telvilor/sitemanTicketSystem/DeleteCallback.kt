/*
 * Handles the result of deleting a notification and dismisses the loading dialog first in every
 * case. On success, it hands pendingAction to closeThen and shows a confirmation in the shared
 * layoutHolder. On an HTTP error, it shows the ErrorParser text in the activity's layout, and on a
 * transport failure it shows a fixed message there.
 */
package com.telvilor.sitemanTicketSystem

import com.telvilor.SitemanTicketSystem.R
import app.remote.ErrorParser
import app.ui.LoadingDialog
import app.ui.UiSupport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteCallback(
    private val dialog: LoadingDialog,
    private val activity: BenachrichtigungenViewActivity
) : Callback<Response<Void>> {

    override fun onFailure(
        call: Call<Response<Void>>,
        t: Throwable
    ) {

        dialog.dismiss()

        UiSupport.helper.showSnackbar(
            activity.coordinatorLayout,
            activity.getString(R.string.benachrichtigungen_loeschen_fehler_2)
        )
    }

    override fun onResponse(
        call: Call<Response<Void>>,
        response: Response<Response<Void>>
    ) {

        dialog.dismiss()

        if (response.isSuccessful) {

            // If pendingAction is null, closeThen returns without leaving the screen, but the
            // confirmation snackbar below is still shown.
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
