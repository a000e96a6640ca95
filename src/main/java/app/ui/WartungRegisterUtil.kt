/*
 * Registers and deregisters a maintenance item by id on the server and reports the outcome to a
 * ResultCallback. register and unregister each build a Retrofit service from the stored context
 * and enqueue one of the shared callback objects. Those callbacks pass network failures straight
 * to the listener and hand HTTP responses to a handler that decides success and message. Each
 * handler also logs the outcome. The listener is optional, and with the no-argument constructor
 * results are only logged.
 */
package app.ui

import android.content.Context
import app.model.RegistrationResult
import app.remote.ApiClientFactory
import app.remote.MaintenanceRegistrationApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WartungRegisterUtil {

    // Receives the outcome of a registration request
    interface ResultCallback {
        fun onResult(success: Boolean, message: String)
    }

    /**
     * Stays null with the no-argument constructor and is handed as is to ApiClientFactory.
     */
    private var context: Context? = null
    /**
     * Receives every outcome; when null, the callbacks still run and log but report to nobody.
     */
    private var listener: ResultCallback? = null

    constructor()

    constructor(context: Context?, listener: ResultCallback?) {
        this.context = context
        this.listener = listener
    }

    // Register a maintenance ticket
    fun register(id: Int) {
        val api = ApiClientFactory.getClient(context)
            .create(MaintenanceRegistrationApi::class.java)
        // The request is asynchronous: register returns at once and the result arrives later
        // through registerCallback.
        api.registerMaintenance(id).enqueue(registerCallback)
    }

    // Unregister a maintenance ticket
    fun unregister(id: Int) {
        val api = ApiClientFactory.getClient(context)
            .create(MaintenanceRegistrationApi::class.java)
        api.deregisterMaintenance(id).enqueue(unregisterCallback)
    }

    /**
     * One instance serves every register call made on this object.
     */
    private val registerCallback = object : Callback<RegistrationResult> {
        override fun onFailure(call: Call<RegistrationResult>, t: Throwable) {
            // A throwable without a message produces the text "null" here.
            listener?.onResult(false, "" + t.message)
        }

        override fun onResponse(
            call: Call<RegistrationResult>,
            response: Response<RegistrationResult>
        ) {
            handleRegisterResponse(response)
        }
    }

    private val unregisterCallback = object : Callback<RegistrationResult> {
        override fun onFailure(call: Call<RegistrationResult>, t: Throwable) {
            listener?.onResult(false, "" + t.message)
        }

        override fun onResponse(
            call: Call<RegistrationResult>,
            response: Response<RegistrationResult>
        ) {
            handleUnregisterResponse(response)
        }
    }

    private fun handleRegisterResponse(response: Response<RegistrationResult>) {
        // Success needs a 2xx response whose body has registrated == true; a missing body counts
        // as failure.
        if (response.isSuccessful&&response.body()?.registrated==true) {
            listener?.onResult(true, "")
            Logger.info("WartungRegisterUtil.register: Anmeldung war erfolgreich")
        } else {
            // Retrofit returns no body for non-2xx replies, so a server error text is only found
            // on 2xx bodies. Otherwise the HTTP reason phrase is reported, e.g. "Not Found" for a
            // 404, or "OK" for a 200 with registrated false and no error.
            if (response.body()?.error != null) {
                listener?.onResult(false, response.body()?.error.toString())
                Logger.warn("WartungRegisterUtil.register: Anmeldung war nicht erfolgreich!")
            } else {
                listener?.onResult(false, response.message())
                Logger.error("WartungRegisterUtil.register: Es ist ein Fehler aufgetreten! - " + response + ".message()")
            }
        }
    }

    private fun handleUnregisterResponse(response: Response<RegistrationResult>) {
        // Mirrors handleRegisterResponse but checks deregistrated, so a reply that only sets
        // registrated counts as failure here.
        if (response.isSuccessful&&response.body()?.deregistrated==true) {
            listener?.onResult(true, "")
            Logger.info("WartungRegisterUtil.unRegister: Abmeldung war erfolgreich")
        } else {
            if (response.body()?.error != null) {
                listener?.onResult(false, response.body()?.error.toString())
                Logger.warn("WartungRegisterUtil.unRegister: Abmeldung war nicht erfolgreich!")
            } else {
                listener?.onResult(false, response.message())
                Logger.error("WartungRegisterUtil.unRegister: Es ist ein Fehler aufgetreten! - " + response + ".message()")
            }
        }
    }

    // ---- Check whether a ticket is registered ----

    private val isTicketRegisteredCallback = object : Callback<RegistrationResult> {
        override fun onFailure(call: Call<RegistrationResult>, t: Throwable) {
            listener?.onResult(false, "" + t.message)
        }

        override fun onResponse(
            call: Call<RegistrationResult>,
            response: Response<RegistrationResult>
        ) {
            handleTicketStatusResponse(response)
        }
    }

    private fun handleTicketStatusResponse(response: Response<RegistrationResult>) {
        if (response.isSuccessful&&response.body()?.registered==1) {
            listener?.onResult(true, "")
            Logger.info("WartungRegisterUtil.isTicketRegistered: Anmeldung wurde bereits durchgeführt")
        } else {
            if (response.isSuccessful&&response.body()?.registered==0) {
                listener?.onResult(false, "")
                Logger.info("WartungRegisterUtil.isTicketRegistered: Anmeldung wurde noch nicht durchgeführt")
            } else {
                if (response.body()?.error != null) {
                    listener?.onResult(false, response.body()?.error.toString())
                    Logger.warn("WartungRegisterUtil.isTicketRegistered: Anmeldung Status konnte nicht abgefragt werden! - " + response + ".body()?.error.toString()")
                } else {
                    listener?.onResult(false, response.message())
                    Logger.error("WartungRegisterUtil.isTicketRegistered: Es ist ein Fehler aufgetreten! - " + response + ".message()")
                }
            }
        }
    }
}
