/*
 * Sends ticket status changes and single ticket field values to the server through Retrofit
 * services from ApiClientFactory, and passes the outcome back to the caller. The submit methods
 * check the form widgets of the given fragments first. They stop with a toast at the first empty
 * field and only then enqueue the call. Most update calls share responseListener, which hands each
 * reply and the current requestTag to handleStatusUpdate. Results reach the caller through
 * StatusCallback or TicketCallback, whichever callback the chosen constructor stored.
 */
package app.ui

import android.content.Context
import androidx.appcompat.widget.AppCompatSpinner
import com.telvilor.SitemanTicketSystem.R
import app.model.ReloadFlag
import app.model.StatusResult
import app.model.TicketProgress
import app.model.UpdateResult
import app.remote.ApiClientFactory
import app.remote.ErrorParser
import app.remote.TicketMaterialApi
import app.remote.TicketService
import app.remote.TicketService2
import app.remote.TicketSparePartsApi
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ticket.TicketEntstoerungFragment
import app.ticket.TicketStepsFragment
import app.ticket.TicketTaetigkeitFragment

/**
 * The primary constructor leaves context and every callback null, so replies handled by such an
 * instance reach no listener.
 */
class TicketStatusUtil() {

    // ==================================================================================
    // DIESE CALLBACKS SORGEN DAFÜR, DASS DIE AKTIVITÄTEN ÜBER DIE ANTWORT DES SERVERS INFORMIERT WERDEN.
    // HIER KANN MAN SAGEN, WAS DAMIT GEMACHT WERDEN SOLL (ZB EIN TOAST ANZEIGEN)
    // ==================================================================================

    // CALLBACK FÜR INT WERTE. CALLBACK WIRD AUSGELÖST, WENN VOM SERVER EIN INT WERT ZURÜCKGESENDET WIRD
    interface IntCallback {
        fun onIntResult(success: Boolean, value: Int)
    }

    // CALLBACK FÜR TICKET. CALLBACK WIRD AUSGELÖST, WENN VOM SERVER EIN TICKET ZURÜCKGESENDET WIRD
    interface TicketCallback {
        /**
         * On failure, value is -1 and ticket is null. On success, value is the ticket's status, or
         * -1 when the server sent none.
         */
        fun onTicketResult(success: Boolean, value: Int, ticket: TicketProgress?)
    }

    // CALLBACK FÜR UPDATE. CALLBACK WIRD AUSGELÖST, WENN DER SERVER ÜBER ES UPDATE BESCHEID GIBT
    interface StatusCallback {
        /**
         * message is empty for a confirmed update and for a 2xx reply that did not confirm one.
         * Error replies carry text, prefixed with the response code on the test system.
         */
        fun onStatusResult(success: Boolean, message: String)
    }

    /**
     * Used to build the Retrofit client and to load string resources for toasts and error
     * messages.
     */
    private var context: Context? = null

    private var intCallback: IntCallback? = null
    /**
     * Set only by the second secondary constructor, and read only by loadTicket's results.
     */
    private var ticketCallback: TicketCallback? = null
    /**
     * Set only by the first secondary constructor, and used for every reply that arrives through
     * responseListener.
     */
    private var statusCallback: StatusCallback? = null

    // CONSTRUCTOR, FALLS UNSERE KLASSE DIE CALLBACKINTERFACES VERWENDET
    constructor(context: Context?, statusCallback: StatusCallback?) : this() {
        this.context = context
        this.statusCallback = statusCallback
    }

    /**
     * Use this constructor when loadTicket results are wanted. Replies to update calls then find
     * statusCallback null and report nothing.
     */
    constructor(context: Context?, ticketCallback: TicketCallback?) : this() {
        this.context = context
        this.ticketCallback = ticketCallback
    }

    // CALLBACK, WENN DER STATUS VOM SERVER ABGEFRAGT WIRD
    private val statusCallback2: Callback<StatusResult?> = object : Callback<StatusResult?> {
        override fun onResponse(call: Call<StatusResult?>, response: Response<StatusResult?>) {
            handleStatusResponse(response)
        }

        override fun onFailure(call: Call<StatusResult?>, t: Throwable) {
            if (intCallback != null) {
                intCallback!!.onIntResult(false, -1)
            }
        }
    }


    // CALLBACK FÜR STATUS-UPDATES. requestTag GIBT AN, WELCHES UPDATE GESENDET WURDE
    private var requestTag = ""
    /**
     * Shared by every update call in this class. A transport failure reports the text from
     * ErrorParser.parseFailure without a response-code prefix and ignores requestTag.
     */
    private val responseListener: Callback<UpdateResult?> = object : Callback<UpdateResult?> {
        override fun onResponse(call: Call<UpdateResult?>, response: Response<UpdateResult?>) {
            // requestTag is read when the reply arrives, not when the call was enqueued, so it
            // holds whatever value the last submit method assigned.
            handleStatusUpdate(response, requestTag)
        }

        override fun onFailure(call: Call<UpdateResult?>, t: Throwable) {
            if (statusCallback != null) {
                statusCallback!!.onStatusResult(false, ErrorParser.parseFailure(call, t))
            }
        }
    }

    // ERGEBNIS KOMMT AN, WENN STATUS ABGEFRAGT WIRD
    private fun handleStatusResponse(response: Response<StatusResult?>) {
        val result = response.body()
        if (result == null) {
            if (intCallback != null) {
                intCallback!!.onIntResult(false, -1)
            }
            return
        }

        if (intCallback != null) {
            intCallback!!.onIntResult(true, result.status ?: -1)
        }
    }

    // ERGEBNIS KOMMT AN, WENN TICKET VOM SERVER GELADEN WIRD
    private fun handleTicketResponse(response: Response<TicketProgress?>) {
        // body() is null both for a non-2xx reply and for an empty body, and both are reported as
        // failure with -1.
        val result = response.body()
        if (result == null) {
            if (ticketCallback != null) {
                ticketCallback!!.onTicketResult(false, -1, null)
            }
            return
        }

        if (ticketCallback != null) {
            // A ticket without a status still counts as success, so callers can receive success
            // true together with -1.
            ticketCallback!!.onTicketResult(true, result.status ?: -1, result)
        }
    }

    // AUSWERTUNG DER SERVERANTWORT NACH EINEM STATUS-UPDATE
    private fun handleStatusUpdate(response: Response<UpdateResult?>, requestTag: String) {
        // Stays empty unless a 406 error body has a readable error field.
        var errorMessage = ""
        var responseCodeString = ""
        // The code prefix is only built on the test system. Example: a 500 reply there yields
        // "Response Code: 500 | " followed by the parsed error, while the live system shows only
        // the error text.
        if (AppSettings.shouldUseTestSystem()) {
            responseCodeString = "Response Code: " + response.code() + " | "
        }

        // isSuccessful() covers codes 200 to 299, and only then is the body read as UpdateResult.
        if (response.isSuccessful()) {
            val result = response.body()
            // updated must be exactly true. Both null and false fall into the not-changed branch.
            if (result != null && result.updated == true) {
                // STATUS WURDE GEÄNDERT
                when (requestTag) {
                    "ticketResolvedOderWorkaround", "ticketResolved" -> TicketStepsFragment.ticketSolved = true
                    "ticketNotResolved" -> TicketStepsFragment.ticketNotSolved = true
                }

                // Tags other than the three listed, including the initial empty string, leave both
                // TicketStepsFragment flags untouched. The flags are set before the callback runs,
                // so the callback already sees them.
                if (statusCallback != null) {
                    statusCallback!!.onStatusResult(true, "")
                }
                Logger.info("TicketStatusUtil.statusUpdate: Der Status wurde erfolgreich gesendet!")
            } else {
                // STATUS WURDE NICHT GEÄNDERT
                if (statusCallback != null) {
                    // A 2xx reply without a confirmed update reports failure with no message text.
                    statusCallback!!.onStatusResult(false, "")
                }
                Logger.warn("TicketStatusUtil.statusUpdate: Der Status wurde NICHT geändert!")
            }
        } else if (response.code() == 409) {
            // UNZULÄSSIGE ZURÜCKSETZUNG
            if (statusCallback != null) {
                // A 409 reply uses the fixed resource text instead of anything from the server.
                statusCallback!!.onStatusResult(false, responseCodeString + context?.getString(R.string.error_unzulaessige_zuruecksetzung))
            }

            Logger.error("TicketStatusUtil.statusUpdate: Unzulässige Zurücksetzung")
        } else if (response.code() == 406) {
            // For 406 the error body is parsed with Gson as UpdateResult, and runCatching turns
            // unreadable JSON into null. Example: if the error field parses to "X" on the test
            // system, the message becomes "Response Code: 406 | X". Without a readable error
            // field, only the prefix is sent.
            val result = response.errorBody()?.let { body ->
                runCatching { Gson().fromJson(body.charStream(), UpdateResult::class.java) }.getOrNull()
            }
            if (result != null && result.error != null) {
                errorMessage = result.error!!
            }

            if (statusCallback != null) {
                statusCallback!!.onStatusResult(false, responseCodeString + errorMessage)
            }

            Logger.error("TicketStatusUtil.statusUpdate: Es ist ein Fehler aufgetreten! - " + errorMessage)
        } else {
            // Any other non-2xx code, for example 500, gets its text from
            // ErrorParser.parseResponse.
            errorMessage = ErrorParser.parseResponse(response)
            if (statusCallback != null) {
                statusCallback!!.onStatusResult(false, responseCodeString + errorMessage)
            }

            Logger.error("TicketStatusUtil.statusUpdate: Es ist ein Fehler aufgetreten! - " + errorMessage)
        }
    }


    // SETZT DEN STATUS EINES TICKETS, MIT KOMMENTAR, FALLS EINER ANGEGEBEN IST
    private fun sendTicketUpdate(ticketId: Int, status: Int, comment: String?) {
        // A comment that is null, the literal text "null", or only whitespace sends updateTicket
        // without a reason. Example: "  " trims to length 0 and takes the plain branch, while
        // "late" goes to updateTicketWithReason.
        val service = ApiClientFactory.getRetrofit(context).create(
            TicketService2::class.java)

        if (comment != null && comment != "null" && comment.trim().length != 0) {
            service.updateTicketWithReason(ticketId, status, comment)
                .enqueue(responseListener)
        } else {
            service.updateTicket(ticketId, status).enqueue(responseListener)
        }
    }

    // TICKET VOM SERVER LADEN
    fun loadTicket(ticketId: Int) {
        val service = ApiClientFactory.getRetrofit(context).create(
            TicketService2::class.java)

        // Uses its own callback instead of responseListener, so requestTag and statusCallback play
        // no part here.
        service.getTicketStatus(ticketId).enqueue(object : Callback<TicketProgress?> {
            override fun onResponse(call: Call<TicketProgress?>, response: Response<TicketProgress?>) {
                handleTicketResponse(response)
            }

            // A network failure is reported the same way as an empty body: false, -1 and null.
            override fun onFailure(call: Call<TicketProgress?>, t: Throwable) {
                if (ticketCallback != null) {
                    ticketCallback!!.onTicketResult(false, -1, null)
                }
            }
        })
    }

    // GRUND FÜR VERSPÄTUNG DEM SERVER MITTEILEN
    fun sendReason(ticketId: Int, reasonId: Int, reason: String) {
        // No input check here. The reply goes through responseListener and reaches statusCallback.
        ApiClientFactory.getRetrofit(context)
            .create(TicketService::class.java)
            .setReasonForDelay(ticketId, reasonId, reason)
            .enqueue(responseListener)
    }

    // ACCESS
    fun sendAccessStatus(ticketId: Int, convertedValue: Int, typ: String) {
        val service = ApiClientFactory.getRetrofit(context).create(
            TicketService2::class.java)

        // typ must match exactly. Any other value sends nothing, so no callback fires at all.
        if (typ == "AccessPossible") {
            service.setAccessPossible(ticketId, convertedValue)
                .enqueue(responseListener)
        } else if (typ == "AccessClarified") {
            service.setAccessClarified(ticketId, convertedValue)
                .enqueue(responseListener)
        }
    }

    // NEEDED SPAREPARTS
    fun sendNeededSpareParts(ticketId: Int, convertedValue: Int) {
        ApiClientFactory.getRetrofit(context)
            .create(TicketSparePartsApi::class.java)
            .setNeededSpareParts(ticketId, convertedValue)
            .enqueue(responseListener)
    }

    // HILFSMETHODE FÜR BOOLEAN FLAGS
    fun sendBooleanFlags(ticketId: Int, firstAnswer: Boolean, checkboxBem: Boolean) {
        // Both flags go in one request, and the outcome arrives through statusCallback like every
        // other field update.
        ApiClientFactory.getRetrofit(context)
            .create(TicketService::class.java)
            .setTicketFinalAnswerQuestions(ticketId, firstAnswer, checkboxBem)
            .enqueue(responseListener)
    }

    // MATERIAL PROVIDED BY
    fun sendMaterialProvidedBy(ticketId: Int, valueType: Int, value: String) {
        ApiClientFactory.getRetrofit(context)
            .create(TicketService::class.java)
            .setTicketMaterialProvidedBy(ticketId, valueType, value)
            .enqueue(responseListener)
    }

    // MATERIAL COMPLETE
    fun sendMaterialComplete(ticketId: Int, value: Int) {
        // Uses TicketMaterialApi, while the other material-related senders use TicketService.
        ApiClientFactory.getRetrofit(context)
            .create(TicketMaterialApi::class.java)
            .setMaterialComplete(ticketId, value)
            .enqueue(responseListener)
    }

    // HILFSMETHODE FÜR MISSING SPAREPARTS
    fun sendMissingSpareParts(ticketId: Int, missingSpareParts: String) {
        ApiClientFactory.getRetrofit(context)
            .create(TicketService::class.java)
            .setTicketMissingSpareParts(ticketId, missingSpareParts)
            .enqueue(responseListener)
    }

    /**
     * checkTicketReload belongs to no instance, so it needs no callbacks and uses only the context
     * passed in.
     */
    companion object {
        // PRÜFT, OB DAS TICKET NEU GELADEN WERDEN SOLL, UND ZEIGT DANN EINEN HINWEIS AN
        fun checkTicketReload(ticketId: Int, context: Context?) {
            ApiClientFactory.getRetrofit(context).create(
                TicketService::class.java).reloadTicket(ticketId)
                .enqueue(object : Callback<ReloadFlag?> {
                    override fun onResponse(call: Call<ReloadFlag?>, response: Response<ReloadFlag?>) {
                        val reloadFlag = response.body()
                        // A toast appears only when reload is exactly true. False, null, a missing
                        // body and transport failures show nothing.
                        if (reloadFlag != null && reloadFlag.reload != null) {
                            if (reloadFlag.reload == true) {
                                val helper = AppSettings

                                helper.showToastLong(context?.getString(R.string.neu_laden_vodafone_erfolg), 8000)
                            }
                        }
                    }

                    // Failures are ignored, and the user gets no feedback.
                    override fun onFailure(call: Call<ReloadFlag?>, t: Throwable) {
                    }
                })
        }
    }

    // NORMALER TICKET STATUS
    fun sendTicketSimple(ticketId: Int, status: Int) {
        // Passing null makes sendTicketUpdate use updateTicket without a reason.
        sendTicketUpdate(ticketId, status, null)
    }

    // TICKET ALS NICHT GELÖST MELDEN
    // BEI menuItemId == 1 MÜSSEN AUCH DIE DNOC- UND NAVIEW-FELDER AUSGEFÜLLT SEIN
    fun submitTicketResolution(ueberOderEntstoerung: Boolean, menuItemId: Int?, ticketId: Int, beschreibung: String, spinnerList: AppCompatSpinner?, ladenUtil: LoadingDialog, repairFragment: TicketEntstoerungFragment?, activityFragment: TicketTaetigkeitFragment?) {
        val service = ApiClientFactory.getRetrofit(context).create(
            TicketService2::class.java)

        // Each widget is taken from repairFragment when ueberOderEntstoerung is true, and from
        // activityFragment otherwise. If the chosen fragment is null, every widget here is null.
        val anmerkungsEditText = if (ueberOderEntstoerung)
            repairFragment?.getNotResolvedEditText()
        else
            activityFragment?.notResolvedEdit
        val technikerEditText = if (ueberOderEntstoerung)
            repairFragment?.getTechnikerOnSiteSpinner()
        else
            activityFragment?.technikerOnSiteSpinner
        val dnocSpinner = if (ueberOderEntstoerung)
            repairFragment?.getDnocCallSpinner()
        else
            activityFragment?.dnocCallSpinner
        val dnocNameEditText = if (ueberOderEntstoerung)
            repairFragment?.getDnocNameEditText()
        else
            activityFragment?.dnocNameEdit
        val naviewDoneSpinner = if (ueberOderEntstoerung)
            repairFragment?.getNaviewDoneSpinner()
        else
            activityFragment?.naviewDoneSpinner

        val helper = AppSettings

        // PRÜFE, OB SACHEN AUSGEFÜLLT SIND
        if (helper.isBlank(anmerkungsEditText?.text.toString())) {
            helper.showToast(context?.getString(R.string.ticket_status_util_text_6))
            return
        }
        // The extra checks run only for menuItemId 1. A null or any other value goes straight to
        // the request after the note check.
        if (menuItemId == 1) {
            if (helper.getSpinnerText(technikerEditText).trim().length == 0) {
                helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
                return
            }
            if (helper.getSpinnerText(dnocSpinner).trim().length == 0) {
                helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
                return
            }
            // The DNOC name is only required when the spinner text equals the localized yes string
            // exactly.
            if (helper.getSpinnerText(dnocSpinner) == context?.getString(R.string.yes)) {
                if (helper.isBlank(dnocNameEditText?.text.toString())) {
                    helper.showToast(context?.getString(R.string.ticket_status_util_text_5))
                    return
                }
            }
            if (helper.getSpinnerText(naviewDoneSpinner).trim().length == 0) {
                helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
                return
            }
        }

        // The note field is only checked and not sent. The description in the request comes from
        // beschreibung, together with the spinnerList selection and the current time from
        // AppSettings.
        val call = service.setTicketNotResolved(ticketId,
            helper.getCurrentDateTime(),
            helper.getSpinnerText(spinnerList),
            beschreibung)
        // Set before enqueue so the tag is already in place when the response is handled. A
        // successful reply then sets TicketStepsFragment.ticketNotSolved.
        requestTag = "ticketNotResolved"
        call.enqueue(responseListener)

        ladenUtil.show()
    }


    /**
     * Unlike submitTicketResolution, this method always runs the technician, DNOC and NAVIEW
     * checks, with no menuItemId condition.
     */
    fun submitResolvedTicket(ticketId: Int, ladenUtil: LoadingDialog, tetigkeitFragment: TicketTaetigkeitFragment?) {
        val service = ApiClientFactory.getRetrofit(context).create(
            TicketService2::class.java)

        val helper = AppSettings

        val resolvedEditText = tetigkeitFragment?.anmerkungEdit
        if (helper.isBlank(resolvedEditText?.text.toString())) {
            helper.showToast(context?.getString(R.string.ticket_status_util_text_6))
            return
        }
        if (helper.getSpinnerText(tetigkeitFragment?.technikerOnSiteSpinner).trim().length == 0) {
            helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
            return
        }
        if (helper.getSpinnerText(tetigkeitFragment?.dnocCallSpinner).trim().length == 0) {
            helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
            return
        }
        if (helper.getSpinnerText(tetigkeitFragment?.dnocCallSpinner) == context?.getString(R.string.yes)) {
            if (helper.isBlank(tetigkeitFragment?.dnocNameEdit?.text.toString())) {
                helper.showToast(context?.getString(R.string.ticket_status_util_text_5))
                return
            }
        }
        if (helper.getSpinnerText(tetigkeitFragment?.naviewDoneSpinner).trim().length == 0) {
            helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
            return
        }

        ladenUtil.show()
        // If tetigkeitFragment is null, the payload and spare parts fall back to empty strings.
        val call = service.setTicketResolved(ticketId, helper.getCurrentDateTime(),
            helper.getSpinnerText(tetigkeitFragment?.taetigkeitSpinner),
            tetigkeitFragment?.buildPayload() ?: "", tetigkeitFragment?.spareParts ?: "")
        // This tag makes a successful update set TicketStepsFragment.ticketSolved = true. The loader
        // is shown before the call here, while the not-resolved path shows it after enqueueing.
        requestTag = "ticketResolved"
        call.enqueue(responseListener)
    }


    /**
     * isResolved decides between setTicketResolved and setTicketWorkaround. In both branches,
     * ueberOderEntstoerung equal to 1 adds the same four technician, DNOC and NAVIEW checks. Here
     * ueberOderEntstoerung is an Int?, not a Boolean as in submitTicketResolution.
     */
    fun submitWorkaround(ueberOderEntstoerung: Int?, ticketId: Int, isResolved: Boolean, resolveServiceList: AppCompatSpinner?, notResolvedSpinner2: AppCompatSpinner?, howRepaired: String, workaround: String, finalSolution: String, usedSpareParts: String, ladenUtil: LoadingDialog, repairFragment: TicketEntstoerungFragment?) {
        val service = ApiClientFactory.getRetrofit(context).create(
            TicketService2::class.java)

        val helper = AppSettings

        if (isResolved) {
            // Only the resolved text field is checked. The repair text sent to the server comes
            // from the howRepaired parameter.
            val resolvedEditText = repairFragment?.getResolvedEditText()
            if (helper.isBlank(resolvedEditText?.text.toString())) {
                helper.showToast(context?.getString(R.string.ticket_status_util_text_1))
                return
            }
            if (ueberOderEntstoerung == 1) {
                if (helper.getSpinnerText(repairFragment?.getTechnikerOnSiteSpinner()).trim().length == 0) {
                    helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
                    return
                }
                if (helper.getSpinnerText(repairFragment?.getDnocCallSpinner()).trim().length == 0) {
                    helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
                    return
                }
                if (helper.getSpinnerText(repairFragment?.getDnocCallSpinner()) == context?.getString(R.string.yes)) {
                    if (helper.isBlank(repairFragment?.getDnocNameEditText()?.text.toString())) {
                        helper.showToast(context?.getString(R.string.ticket_status_util_text_5))
                        return
                    }
                }
                if (helper.getSpinnerText(repairFragment?.getNaviewDoneSpinner()).trim().length == 0) {
                    helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
                    return
                }
            }
            // The loader is shown only after every check has passed, so a validation toast never
            // leaves a loader open.
            ladenUtil.show()
            val call = service.setTicketResolved(ticketId,
                helper.getCurrentDateTime(),
                helper.getSpinnerText(resolveServiceList),
                howRepaired,
                usedSpareParts)
            // Both resolved and workaround submissions share this tag. Either one, when confirmed,
            // sets TicketStepsFragment.ticketSolved, so a workaround counts as resolved for that flag.
            requestTag = "ticketResolvedOderWorkaround"
            call.enqueue(responseListener)
        } else {
            // The workaround path needs both the notes field (text_2) and the solution field
            // (text_3) before the shared checks.
            val workaroundNotesEditText = repairFragment?.getWorkaroundEditText()
            if (helper.isBlank(workaroundNotesEditText?.text.toString())) {
                helper.showToast(context?.getString(R.string.ticket_status_util_text_2))
                return
            }
            val workaroundSolutionTextEditText = repairFragment?.getWorkaroundSolutionEditText()
            if (helper.isBlank(workaroundSolutionTextEditText?.text.toString())) {
                helper.showToast(context?.getString(R.string.ticket_status_util_text_3))
                return
            }
            if (ueberOderEntstoerung == 1) {
                if (helper.getSpinnerText(repairFragment?.getTechnikerOnSiteSpinner()).trim().length == 0) {
                    helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
                    return
                }
                if (helper.getSpinnerText(repairFragment?.getDnocCallSpinner()).trim().length == 0) {
                    helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
                    return
                }
                if (helper.getSpinnerText(repairFragment?.getDnocCallSpinner()) == context?.getString(R.string.yes)) {
                    if (helper.isBlank(repairFragment?.getDnocNameEditText()?.text.toString())) {
                        helper.showToast(context?.getString(R.string.ticket_status_util_text_5))
                        return
                    }
                }
                if (helper.getSpinnerText(repairFragment?.getNaviewDoneSpinner()).trim().length == 0) {
                    helper.showToast(context?.getString(R.string.ticket_status_util_text_4))
                    return
                }
            }
            ladenUtil.show()
            // Sends the workaround and finalSolution parameters with the notResolvedSpinner2
            // selection, not the texts of the fields checked above.
            val call = service.setTicketWorkaround(ticketId,
                helper.getCurrentDateTime(),
                helper.getSpinnerText(notResolvedSpinner2),
                workaround,
                finalSolution,
                usedSpareParts)
            requestTag = "ticketResolvedOderWorkaround"
            call.enqueue(responseListener)
        }
    }
}
