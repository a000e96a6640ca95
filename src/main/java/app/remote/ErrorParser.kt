/*
 * Every public name, on the instance or the companion, ends in errorText. Network failures, where
 * there is no response, go to parseFailure instead. The same input therefore always yields the
 * same text, whichever name is called.
 */
package app.remote

import com.google.gson.JsonParser
import retrofit2.Call
import retrofit2.Response

/**
 * Turns an unsuccessful answer into the text shown to the user: the "error" field of the JSON
 * error body, else the HTTP message, else the status code.
 */
class ErrorParser {

    fun parse(response: Response<*>?): String = errorText(response)
    fun parseError(response: Response<*>?): String = errorText(response)
    fun getErrorMessage(response: Response<*>?): String = errorText(response)

    companion object {
        @JvmField val instance = ErrorParser()

        fun parse(response: Response<*>?): String = errorText(response)
        fun getErrorMessage(response: Response<*>?): String = errorText(response)
        fun parseError(response: Response<*>?): String = errorText(response)
        fun parseResponse(response: Response<*>?): String = errorText(response)
        fun getMessage(response: Response<*>?): String = errorText(response)
        fun parseErrorNonNull(response: Response<*>?): String = errorText(response)
        fun parseErrorMessage(response: Response<*>?): String = errorText(response)

        // A throwable without a message yields its class's simple name, so the text is never null.
        fun parseFailure(call: Call<*>?, t: Throwable): String = t.message ?: t.javaClass.simpleName
        fun getFailureMessage(call: Call<*>?, t: Throwable): String = parseFailure(call, t)

        // The error body can be read only once. A second call on the same response makes string()
        // throw, and the text falls back to the HTTP message.
        private fun errorText(response: Response<*>?): String {
            if (response == null) return ""
            val fromBody = try {
                val body = response.errorBody()?.string()
                if (body.isNullOrBlank()) null
                else JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject?.get("error")
                    ?.takeIf { !it.isJsonNull }?.asString
            } catch (e: Exception) {
                // A body that is not JSON, or an "error" that is an object or array so that
                // asString throws, ends here, and the message is used instead.
                null
            }
            // For example, {"error":"Closed"} gives Closed. {"error":null} on a 500 with a blank
            // message gives "500".
            return when {
                !fromBody.isNullOrBlank() -> fromBody
                response.message().isNotBlank() -> response.message()
                else -> response.code().toString()
            }
        }
    }
}
