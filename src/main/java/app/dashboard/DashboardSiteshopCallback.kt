/*
 * Handles the shop auth-token reply for the dashboard shop tile: a successful response opens the
 * shop address with the token as a query parameter in a custom tab; any other response shows the
 * parsed error as a toast.
 */
package app.dashboard

import app.config.AppConfig
import app.model.AuthToken
import app.remote.ErrorParser
import app.ui.CustomTabsLauncher
import app.ui.LoadingDialog
import app.ui.UiSupport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardSiteshopCallback(
    private val fragment: DashboardFragment,
    private val dialog: LoadingDialog
) : Callback<AuthToken> {

    override fun onResponse(call: Call<AuthToken>, response: Response<AuthToken>) {
        if (response.isSuccessful) {
            CustomTabsLauncher.open(fragment.context, AppConfig.siteshopUrl + "?token=" + response.body()?.token)
        } else {
            UiSupport.helper.showToast(ErrorParser.parse(response))
        }
        dialog.dismiss()
    }

    /**
     * A network failure only closes the loading dialog, with no message shown.
     */
    override fun onFailure(call: Call<AuthToken>, t: Throwable) {
        dialog.dismiss()
    }
}
