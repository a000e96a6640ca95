/*
 * Builds Retrofit services whose requests run through one of two shared OkHttp clients. Each
 * client adds an Authorization header per request. create looks up a cached Retrofit for the
 * client kind and the current base address, and builds it on first use with the converters, the
 * interceptor and the main-thread executor.
 */
package app.remote

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.config.AppConfig
import app.ui.AppPrefs
import app.ui.UiSupport
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * One Retrofit per base address and kind of client. The base address (live or test system) is
 * chosen when a service is created, the token when a request is sent, so both changes take effect
 * with the next call. Callbacks run on the main thread.
 */
class ApiClient(private val anonymous: Boolean) {

    fun <T> create(service: Class<T>): T = retrofit().create(service)
    fun <T> createService(service: Class<T>): T = create(service)
    fun <T> service(service: Class<T>): T = create(service)

    private fun retrofit(): Retrofit {
        // This is read on every create, so a service built before a switch to the test system
        // keeps its old address.
        val baseUrl = if (UiSupport.shouldUseTestSystem()) AppConfig.testUrl() else AppConfig.liveUrl()
        // The key is the flag and the address joined by a space. getOrPut on a ConcurrentHashMap
        // may run the builder twice under a race, but it stores and returns only one Retrofit.
        return retrofits.getOrPut("$anonymous $baseUrl") {
            // Retrofit asks the converter factories in this order. Scalars comes before Gson so
            // that String bodies and multipart text parts stay plain text. Gson accepts any type,
            // so it has to come last.
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(if (anonymous) anonymousHttp else sessionHttp)
                .callbackExecutor(mainExecutor)
                .addConverterFactory(EmptyBodyConverterFactory)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }

    // Bodies typed Void or Response<…> carry nothing to read
    private object EmptyBodyConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
            // For Response<Void> the raw type is Response; a plain class such as Void is compared
            // as it is.
            val raw = if (type is ParameterizedType) type.rawType else type
            // Returning null lets Retrofit try Scalars and then Gson. The converter it returns
            // closes the body so the connection is released.
            return if (raw == Void::class.java || raw == Response::class.java) Converter<ResponseBody, Any?> { it.close(); null } else null
        }
    }

    companion object {
        fun getClient(context: Context?): ApiClient = ApiClientFactory.getClient(context)

        private val retrofits = ConcurrentHashMap<String, Retrofit>()

        private val mainExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }

        private fun tokenHeader(header: () -> String?) = Interceptor { chain ->
            val request = chain.request()
            // The header is computed per request, so a token saved after the client was built is
            // still picked up.
            val value = header()
            // If the header is null, or the call already set one (as ProtocolApi does with
            // @Header), the request goes out unchanged.
            chain.proceed(
                if (value == null || request.header("Authorization") != null) request
                else request.newBuilder().header("Authorization", value).build()
            )
        }

        private fun http(header: () -> String?) = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(tokenHeader(header))
            .build()

        // Same form as UiSupport.getAuthHeader, with the session's token
        private val sessionHttp = http { AppPrefs.getLocationToken()?.let { "Token $it" } }

        private val anonymousHttp = http { UiSupport.getAuthHeader() }
    }
}
