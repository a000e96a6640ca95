/*
 * Keeps a set of failed routes guarded by the instance lock, so markFailed, forget and isFailed
 * can be called from several threads.
 */
package network.routing

import okhttp3.Route

/**
 * RouteDatabase - remembers the routes that failed to connect.
 */
class RouteDatabase {
    private val failedRoutes: MutableSet<Route> = mutableSetOf()

    @Synchronized
    fun forget(route: Route) {
        failedRoutes.remove(route)
    }

    @Synchronized
    fun markFailed(failedRoute: Route) {
        failedRoutes.add(failedRoute)
    }

    @Synchronized
    fun isFailed(route: Route): Boolean = failedRoutes.contains(route)
}
