/*
 * Looks up one address for a Location with the platform Geocoder and reports one field of it
 * through AddressCallback. resultType picks the field. doInBackground returns that field or null,
 * and onPostExecute turns null into "-" before calling back.
 */
package app.ui

import android.content.Context
import android.location.Geocoder
import android.location.Location
import app.task.AsyncTaskCoroutine
import java.util.Locale

class ReverseGeocodeTask : AsyncTaskCoroutine<Location, String?> {
    private val callback: AddressCallback?
    private val context: Context?
    private val resultType: Int

    constructor(context: Context?, resultType: Int, callback: AddressCallback?) : super() {
        this.context = context
        this.resultType = resultType
        this.callback = callback
    }

    interface AddressCallback {
        fun onAddressResolved(address: String?)
    }

    /**
     * Only params[0] is read. Each of these yields null: no Geocoder on the device, a null
     * context, an empty result list (locations[0] then throws), or any other exception.
     */
    override fun doInBackground(vararg params: Location): String? {
        return try {
            if (!Geocoder.isPresent()) {
                return null
            }
            val appContext = context ?: return null
            val locations = Geocoder(appContext, Locale.getDefault())
                .getFromLocation(params[0].latitude, params[0].longitude, 1)
            // For example, resultType 1 gives the locality and LOCATION_COUNTRY_CODE gives
            // countryName. LOCATION_ALL (0) and unknown values fall to else, which gives the first
            // address line.
            when (resultType) {
                LOCATION_COUNTRY_CODE -> locations[0].countryName
                LOCATION_CITY_NAME -> locations[0].locality
                LOCATION_ZIP_CODE -> locations[0].postalCode
                LOCATION_ADMIN_AREA -> locations[0].adminArea
                else -> locations[0].getAddressLine(0)
            }
        } catch (ex: Exception) {
            null
        }
    }

    override fun onPostExecute(result: String?) {
        // The literal string "null" is treated like null, so the callback always receives a
        // non-null string.
        val safe = if (result == null || "null" == result) "-" else result
        callback?.onAddressResolved(safe)
    }

    companion object GeocodeCompanion {
        const val LOCATION_ADMIN_AREA: Int = 2
        const val LOCATION_ALL: Int = 0
        const val LOCATION_CITY_NAME: Int = 1
        const val LOCATION_COUNTRY_CODE: Int = 4
        const val LOCATION_ZIP_CODE: Int = 3
    }
}
