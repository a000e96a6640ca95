/*
 * Fetches remote version information asynchronously and, from the reply, either opens an update
 * dialog or reports that the app is current. checkForUpdate builds the API client and enqueues the
 * request, and the private callback handles the result. Every path through the callback records in
 * LocationPrefs whether an update is running. showFeedback controls both the loading dialog and
 * the toasts, so a silent check can still show the update prompt.
 */
package app.ui

import app.model.StsVersionInfos
import app.remote.ApiClientFactory
import app.remote.TicketApi
import com.telvilor.SitemanTicketSystem.R
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps the network request and the prompt logic for checking for updates
 */
class UpdateChecker {
    fun checkForUpdate(context: AppCompatActivity?, showFeedback: Boolean) {
        // Always created so the callback has a dialog to refer to, but it is shown and dismissed
        // only when showFeedback is true.
        val dialog = LoadingDialog(context)
        if (showFeedback) dialog.show()

        val api = ApiClientFactory.getClient(context).create(TicketApi::class.java)
        // Returns at once; the outcome arrives later in UpdateCallback.
        api.getStsVersionInfos().enqueue(UpdateCallback(showFeedback, dialog, context))
    }

    private class UpdateCallback(
        private val showFeedback: Boolean,
        private val loadingDialog: LoadingDialog,
        private val context: AppCompatActivity?
    ) : Callback<StsVersionInfos?> {

        override fun onFailure(call: Call<StsVersionInfos?>, t: Throwable) {
            if (showFeedback) loadingDialog.dismiss()
            // When the update check fails, the user is not notified
            LocationPrefs.setUpdateRunning(false)
        }

        override fun onResponse(
            call: Call<StsVersionInfos?>,
            response: Response<StsVersionInfos?>,
        ) {
            if (showFeedback) loadingDialog.dismissAfter(200L)

            if (response.isSuccessful) {
                val stsVersionInfos = response.body()
                // A missing body or version becomes 0, which never passes the checks below, so
                // that reply counts as up to date.
                val a = stsVersionInfos?.versionA?.version ?: 0
                val b = stsVersionInfos?.versionB?.version ?: 0

                // Prompts for an update when a remote version number is higher than 37
                if (a > 37) {
                    // versionA wins. With a=38 and b=40 this branch runs with true, and b is
                    // checked only when a is at most 37.
                    PermissionDialogs.showUpdateDialog(context, true)
                    LocationPrefs.setUpdateRunning(true)
                } else if (b > 37) {
                    PermissionDialogs.showUpdateDialog(context, false)
                    // The dialog is shown here, but the running flag is still cleared.
                    LocationPrefs.setUpdateRunning(false)
                } else {
                    if (showFeedback) AppSettings
                        .showToast(context?.getString(R.string.app_update_up_to_date))
                    LocationPrefs.setUpdateRunning(false)
                }
            } else {
                // A non-successful HTTP reply puts the response message into the error text.
                if (showFeedback) AppSettings
                    .showToast(
                        context?.getString(
                            R.string.app_update_up_to_date_error,
                            response.message()
                        )
                    )
                LocationPrefs.setUpdateRunning(false)
            }
        }
    }
}
