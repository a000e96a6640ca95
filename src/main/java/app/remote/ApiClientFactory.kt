/*
 * Every getter returns a new ApiClient. That is cheap, because ApiClient keeps its Retrofit
 * objects in a map shared by all instances. Only getAnonymousClient yields the anonymous kind;
 * every other name, on the instance or the companion, ends in getClient.
 */
package app.remote

import android.content.Context

/**
 * Hands out ApiClients. The one for the session sends the location token, the anonymous one
 * sends the header UiSupport.getAuthHeader builds (the simulation token).
 */
class ApiClientFactory {

    fun getClient(context: Context?): ApiClient = ApiClient(false)

    fun getAnonymousClient(context: Context?): ApiClient = ApiClient(true)

    fun getRetrofit(context: Context?): ApiClient = getClient(context)
    fun getApiClient(context: Context?): ApiClient = getClient(context)
    fun get(context: Context?): ApiClient = getClient(context)
    fun forContext(context: Context?): ApiClient = getClient(context)
    fun clientFor(context: Context?): ApiClient = getClient(context)
    fun client(context: Context?): ApiClient = getClient(context)

    companion object {
        // instance, Instance and getInstance all refer to this one object, so Java and Kotlin
        // callers share it.
        @JvmField val instance = ApiClientFactory()
        @JvmField val Instance = instance
        @JvmStatic fun getInstance(): ApiClientFactory = instance

        fun getClient(context: Context?): ApiClient = instance.getClient(context)
        fun getRetrofit(context: Context?): ApiClient = instance.getClient(context)
        fun getApiClient(context: Context?): ApiClient = instance.getClient(context)
        fun get(context: Context?): ApiClient = instance.getClient(context)
    }
}
