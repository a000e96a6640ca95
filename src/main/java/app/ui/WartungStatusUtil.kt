/*
 * Sends maintenance status changes for an item id to the server and reports the results. Every
 * request builds a Retrofit service from the stored context and is enqueued asynchronously. Most
 * update calls share statusUpdateCallback, which turns the reply into a success flag and message
 * for the StatusCallback. fetchDetail instead reports a status number and ProgressStatus to the
 * DetailCallback. Which callback is set depends on the constructor, and the setters are private,
 * so a request whose callback is unset runs without reporting.
 */
package app.ui

import android.content.Context
import app.model.ProgressStatus
import app.model.StatusResult
import app.model.UpdateResult
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.MaintenanceApi
import app.remote.MaintenanceApi2
import com.google.gson.Gson
import com.telvilor.SitemanTicketSystem.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WartungStatusUtil {

    // ---- Result callbacks ----

    interface StatusCallback {
        fun onResult(success: Boolean, message: String)
    }

    /**
     * Because this is a fun interface, a lambda passed to the constructor can only match this
     * type, not StatusCallback.
     */
    fun interface DetailCallback {
        fun onResult(success: Boolean, status: Int, progressStatus: ProgressStatus?)
    }

    interface CountCallback {
        fun onResult(success: Boolean, count: Int)
    }

    /**
     * Handed to ApiClientFactory for each request and used for the 409 message; stays null with
     * the no-argument constructor.
     */
    private var context: Context? = null
    var listener: StatusCallback? = null
        private set
    var detailCallback: DetailCallback? = null
        private set
    var countCallback: CountCallback? = null
        private set

    constructor()

    constructor(context: Context?, listener: StatusCallback?) {
        this.context = context
        this.listener = listener
    }

    /**
     * Passing a plain null for the callback is ambiguous between this constructor and the
     * StatusCallback one, so it needs a cast.
     */
    constructor(context: Context?, detailCallback: DetailCallback?) {
        this.context = context
        this.detailCallback = detailCallback
    }

    // ---- Maintenance status fetch (API 2) ----

    fun fetchStatus(id: Int) {
        // The argument for setResolved is read from AppSettings on each call, and the outcome goes
        // to the StatusCallback listener.
        val api = ApiClientFactory.getClient(context)
            .create(MaintenanceApi2::class.java)
        api.setResolved(id, AppSettings.getResolveArgument()).enqueue(statusUpdateCallback)
    }

    fun fetchDetail(id: Int) {
        val api = ApiClientFactory.getClient(context)
            .create(MaintenanceApi2::class.java)
        api.getMaintenanceStatusSteps(id).enqueue(object : Callback<ProgressStatus> {
            override fun onFailure(call: Call<ProgressStatus>, t: Throwable) {
                // A network failure reports -1 and no ProgressStatus.
                detailCallback?.onResult(false, -1, null)
            }

            override fun onResponse(
                call: Call<ProgressStatus>,
                response: Response<ProgressStatus>
            ) {
                handleDetailResponse(response)
            }
        })
    }

    // ---- Status update ----

    fun updateAccessStatus(id: Int, status: Int, typ: String) {
        val api = ApiClientFactory.getClient(context)
            .create(MaintenanceApi2::class.java)
        // typ must match exactly, case included; any other value sends nothing and no callback
        // fires.
        if (typ == "AccessPossible") {
            api.setAccessPossible(id, status).enqueue(statusUpdateCallback)
        } else if (typ == "AccessClarified") {
            api.setAccessClarified(id, status).enqueue(statusUpdateCallback)
        }
    }

    fun sendJsonArray(id: Int, jsonArray: JSONArray) {
        val api = ApiClientFactory.getClient(context)
            .create(MaintenanceApi::class.java)
        // The array is sent as its JSON text with a UTF-8 JSON media type, e.g. [{"a":1}] becomes
        // exactly that string as the body.
        val body = jsonArray.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        api.postJson(id, body).enqueue(statusUpdateCallback)
    }

    fun removeItem(id: Int) {
        val api = ApiClientFactory.getClient(context)
            .create(MaintenanceApi::class.java)
        api.deleteItem(id).enqueue(statusUpdateCallback)
    }

    fun finishProtocols(id: Int) {
        val api = ApiClientFactory.getClient(context)
            .create(MaintenanceApi2::class.java)
        api.setProtocolsFinished(id).enqueue(statusUpdateCallback)
    }

    fun postStatus(id: Int, status: Int) {
        // With no text, postStatusText always takes the plain updateStatus path.
        postStatusText(id, status, null)
    }

    private fun postStatusText(id: Int, status: Int, text: String?) {
        val api = ApiClientFactory.getClient(context)
            .create(MaintenanceApi2::class.java)
        // Missing, "null" or blank text is sent as a plain status update
        if (text == null || text == "null" || text.trim().toString().isEmpty()) {
            // For example, "  " or "null" sends updateStatus, while "done" sends
            // updateStatusWithComment.
            api.updateStatus(id, status).enqueue(statusUpdateCallback)
        } else {
            api.updateStatusWithComment(id, status, text).enqueue(statusUpdateCallback)
        }
    }

    // ---- Callbacks ----

    private val statusUpdateCallback = object : Callback<UpdateResult> {
        override fun onFailure(call: Call<UpdateResult>, t: Throwable) {
            // ErrorParser turns the call and throwable into the failure text.
            listener?.onResult(false, ErrorParser.getFailureMessage(call, t))
        }

        override fun onResponse(
            call: Call<UpdateResult>,
            response: Response<UpdateResult>
        ) {
            handleStatusUpdateResponse(response)
        }
    }

    private fun handleStatusUpdateResponse(response: Response<UpdateResult>) {
        var errorMessage = ""
        var responseCodePrefix = ""
        // The prefix, e.g. "Response Code: 409 | ", is only applied to non-2xx messages.
        if (AppSettings.isResponseCodeShown()) {
            responseCodePrefix = "Response Code: " + response.code() + " | "
        }
        if (response.isSuccessful) {
            // A 2xx reply whose body is missing, or whose updated is anything other than true,
            // reports failure with an empty message.
            if (response.body()?.updated == true) {
                listener?.onResult(true, "")
                Logger.info("WartungStatusUtil.statusUpdate: Der Status wurde erfolgreich gesendet!")
            } else {
                listener?.onResult(false, errorMessage)
                Logger.warn("WartungStatusUtil.statusUpdate: Der Status wurde NICHT geändert!")
            }
        } else {
            // A 409 is reported with a localized message from the context's resources rather than
            // with server text.
            if (response.code() == 409) {
                listener?.onResult(false, responseCodePrefix + context?.getString(R.string.error_unzulaessige_zuruecksetzung))
                Logger.error("WartungStatusUtil.statusUpdate: Unzulässige Zurücksetzung")
            } else if (response.code() == 406) {
                // The server's message is read from the error body only for 406; if none is present
                // the message stays empty.
                errorMessage = response.errorBody()?.let { body ->
                    runCatching { Gson().fromJson(body.charStream(), UpdateResult::class.java)?.error }.getOrNull()
                } ?: errorMessage
                // runCatching swallows parse errors, so a malformed 406 body also leaves the
                // message empty.
                listener?.onResult(false, responseCodePrefix + errorMessage)
                Logger.error("WartungStatusUtil.statusUpdate: Es ist ein Fehler aufgetreten! - " + errorMessage)
            } else {
                // Any other non-2xx code gets its text from ErrorParser.
                errorMessage = ErrorParser.getErrorMessage(response)
                listener?.onResult(false, responseCodePrefix + errorMessage)
                Logger.error("WartungStatusUtil.statusUpdate: Es ist ein Fehler aufgetreten! - " + errorMessage)
            }
        }
    }

    private fun handleDetailResponse(response: Response<ProgressStatus>) {
        val result = response.body()
        // Retrofit has no body for non-2xx replies, so those replies and empty 2xx bodies both
        // report failure with -1.
        if (result == null) {
            detailCallback?.onResult(false, -1, null)
        } else {
            // A body without status still reports success, with status -1, so callers cannot rely
            // on -1 meaning failure.
            detailCallback?.onResult(true, result.status ?: -1, result)
        }
    }

    private val countCallback1 = object : Callback<StatusResult> {
        override fun onFailure(call: Call<StatusResult>, t: Throwable) {
            countCallback?.onResult(false, -1)
        }

        override fun onResponse(
            call: Call<StatusResult>,
            response: Response<StatusResult>
        ) {
            handleCountResponse(response)
        }
    }

    private fun handleCountResponse(response: Response<StatusResult>) {
        val result = response.body()
        if (result == null) {
            countCallback?.onResult(false, -1)
        } else {
            countCallback?.onResult(true, result.status ?: -1)
        }
    }

    companion object
}
