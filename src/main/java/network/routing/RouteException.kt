package network.routing

import java.io.IOException

/** An attempt to connect via a route failed.
 *
 * Keeps the first exception; later ones are attached to it as suppressed via [addException].
 */
class RouteException(firstConnectException: IOException) : RuntimeException(firstConnectException) {

    val firstException: IOException = firstConnectException

    var lastException: IOException = firstConnectException
        private set

    fun addException(e: IOException) {
        // The first exception stays the cause; each later one is attached to it as suppressed, so
        // the full chain survives in its stack trace.
        firstException.addSuppressed(e)
        lastException = e
    }
}
