/*
 * Sends a ticket-state request through a Retrofit client built from the stored context, and
 * reports the outcome to the listener as a success flag plus a message. requestTicketState
 * enqueues the call with callback, whose responses go through register. register checks HTTP
 * success and the body's registrated flag, then falls back to the body's error, then to the HTTP
 * message. Context and listener are set only by the secondary constructor; with the no-argument
 * constructor both stay null, so results reach no one.
 */
package app.ui

import android.content.Context
import app.model.RegistrationResult
import app.remote.ApiClientFactory
import app.remote.TicketRegistrationApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TicketRegisterUtil() {
    private var context: Context? = null
    private var listener: TicketListener? = null

    /**
     * Receives the outcome; the message is empty on success and carries error text or the HTTP
     * status message otherwise.
     */
    interface TicketListener {
        fun onResult(success: Boolean, message: String)
    }

    constructor (context: Context?, listener: TicketListener?) : this() {
        this.context = context
        this.listener = listener
    }

    /**
     * enqueue runs the call asynchronously, so this returns before the listener is called from
     * callback.
     */
    fun requestTicketState(ticketState: Int) {
        ApiClientFactory.getApiClient(context).create(TicketRegistrationApi::class.java).doTicketRegistration(ticketState).enqueue(callback)
    }

    private val isTicketRegisterdCallback = object : Callback<RegistrationResult> {
        override fun onFailure(call: Call<RegistrationResult>, t: Throwable) {
            listener?.onResult(false, "" + t.message)
        }

        override fun onResponse(
            call: Call<RegistrationResult>,
            response: Response<RegistrationResult>
        ) {
            isTicketRegistered(response)
        }
    }

    private val callback = object : Callback<RegistrationResult> {
        // A network or conversion failure reports false; the "" + prefix turns a null throwable
        // message into the text "null" rather than passing null.
        override fun onFailure(call: Call<RegistrationResult>, t: Throwable) {
            listener?.onResult(false, "" + t.message)
        }

        override fun onResponse(
            call: Call<RegistrationResult>,
            response: Response<RegistrationResult>
        ) {
            register(response)
        }

    }

    private val unRegisterCallback = object : Callback<RegistrationResult> {
        override fun onFailure(call: Call<RegistrationResult>, t: Throwable) {
            listener?.onResult(false, "" + t.message)
        }

        override fun onResponse(
            call: Call<RegistrationResult>,
            response: Response<RegistrationResult>
        ) {
            unRegister(response)
        }

    }

    private fun unRegister(response: Response<RegistrationResult>) {
        if (response.isSuccessful && response.body()?.deregistrated == true) {
            listener?.onResult(true, "")
            Logger.info("TicketRegisterUtil.unRegister: Abmeldung war erfolgreich")
        } else if (response.body()?.error != null) {
            listener?.onResult(false, response.body()?.error.toString())
            Logger.warn("TicketRegisterUtil.unRegister: Abmeldung war nicht erfolgreich!")
        } else {
            listener?.onResult(false, response.message())
            Logger.error("TicketRegisterUtil.unRegister: Es ist ein Fehler aufgetreten! - " + response.message())
        }
    }

    /**
     * Outcomes are checked in order: a 2xx response whose body has registrated == true is success;
     * otherwise a non-null body error is reported; otherwise the HTTP status message is used.
     */
    private fun register(response: Response<RegistrationResult>) {
        if (response.isSuccessful && response.body()?.registrated == true) {
            listener?.onResult(true, "")
            Logger.info("TicketRegisterUtil.register: Anmeldung war erfolgreich")
        } else if (response.body()?.error != null) {
            listener?.onResult(false, response.body()?.error.toString())
            Logger.warn("TicketRegisterUtil.register: Anmeldung war nicht erfolgreich!")
        } else {
            // Example: a 500 response has no parsed body, so the listener gets false plus the
            // status message.
            listener?.onResult(false, response.message())
            Logger.error("TicketRegisterUtil.register: Es ist ein Fehler aufgetreten! - " + response.message())
        }
    }

    private fun isTicketRegistered(response: Response<RegistrationResult>) {
        if (response.isSuccessful && response.body()?.registered == 1) {
            listener?.onResult(true, "")
            Logger.info("TicketRegisterUtil.isTicketRegistered: Anmeldung wurde bereits durchgeführt")
        } else if (response.isSuccessful && response.body()?.registered == 0) {
            listener?.onResult(false, "")
            Logger.info("TicketRegisterUtil.isTicketRegistered: Anmeldung wurde noch nicht durchgeführt")
        } else if (response.body()?.error != null) {
            listener?.onResult(false, response.body()?.error.toString())
            Logger.warn("TicketRegisterUtil.isTicketRegistered: Anmeldung Status konnte nicht abgefragt werden! - " + response.body()?.error.toString())
        } else {
            listener?.onResult(false, response.message())
            Logger.error("TicketRegisterUtil.isTicketRegistered: Es ist ein Fehler aufgetreten! - " + response.message())
        }
    }
}
