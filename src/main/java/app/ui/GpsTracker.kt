/*
 * Manages one location registration per process. startPeriodicUpdates registers this object with
 * the first enabled provider. Each fix is saved to AppPrefs and posted to the backend, and the
 * listener from setListener is called once that post completes. The running flag in the singleton
 * tells stopUpdates and a repeated start whether a registration exists.
 */
package app.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import app.remote.ApiClientFactory
import app.remote.GpsApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the technician's last position: while running it takes a fix from the location provider
 * every few minutes, stores it (AppPrefs last_gps_update, lat/lon), sends it to the backend and
 * then tells the listener. Does
 * nothing without location permission or provider.
 */
class GpsTracker private constructor(context: Context) : LocationListener {
    /**
     * Holding the application context keeps the singleton from keeping an activity alive.
     */
    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private var listener: OnSendCompleteListener? = null
    private var running = false

    interface OnSendCompleteListener {
        fun onDone()
    }

    companion object {
        private const val INTERVAL_MS = 5 * 60 * 1000L
        private var tracker: GpsTracker? = null

        fun getInstance(context: Context?): GpsTracker? {
            // The first non-null context creates the tracker and later contexts are ignored.
            // Before that, a null context returns null.
            if (tracker == null && context != null) tracker = GpsTracker(context)
            return tracker
        }

        fun instance(context: Context?): GpsTracker? = getInstance(context)
    }

    fun setListener(listener: OnSendCompleteListener?) {
        this.listener = listener
    }

    /**
     * Either fine or coarse location permission is enough to start.
     */
    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun provider(): String? {
        val manager = locationManager ?: return null
        // GPS is tried before the network provider, and a provider whose check throws counts as
        // disabled.
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { try { manager.isProviderEnabled(it) } catch (e: Exception) { false } }
    }

    @SuppressLint("MissingPermission")
    fun startPeriodicUpdates() {
        val manager = locationManager ?: return
        if (!hasPermission()) return
        val name = provider() ?: return
        // The earlier registration is removed, so a repeated start leaves only one registration,
        // for the provider chosen now.
        if (running) manager.removeUpdates(this)
        try {
            // A minimum distance of 0 means fixes come by time alone, at most every five minutes,
            // delivered on the main thread.
            manager.requestLocationUpdates(name, INTERVAL_MS, 0f, this, Looper.getMainLooper())
            running = true
            // The last known fix is handled at once, so a position is stored and sent without
            // waiting for the first interval.
            manager.getLastKnownLocation(name)?.let { onLocationChanged(it) }
        } catch (e: Exception) {
            Logger.warn("GpsTracker: " + e.message)
        }
    }

    fun stopUpdates() {
        if (!running) return
        locationManager?.removeUpdates(this)
        running = false
    }

    override fun onLocationChanged(location: Location) {
        // The coordinates are stored as Float, so the saved values keep fewer digits than the
        // doubles sent below.
        AppPrefs.setLastGpsLat(location.latitude.toFloat())
        AppPrefs.setLastGpsLon(location.longitude.toFloat())
        // The stamp is the device's current time in the pattern day.month.year hour:minute, not
        // the time of the fix.
        AppPrefs.setLastGpsUpdate(SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(Date()))
        // The listener hears of the fix once the backend has answered its sending, whatever the answer
        ApiClientFactory.getClient(appContext).create(GpsApi::class.java)
            .sendPosition(location.latitude, location.longitude)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) { listener?.onDone() }
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    Logger.warn("GpsTracker: " + t.message)
                    listener?.onDone()
                }
            })
    }

    /**
     * Provider changes are ignored: updates stay on the provider chosen at start until
     * startPeriodicUpdates runs again.
     */
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}
