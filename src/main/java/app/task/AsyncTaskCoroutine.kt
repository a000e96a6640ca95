/*
 * Runs onPreExecute on the main dispatcher, then doInBackground on the IO dispatcher, and stores
 * its output in result. It then launches onPostExecute on main with that stored value. execute
 * starts this sequence in a scope bound to Dispatchers.Main.
 */
package app.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AsyncTaskCoroutine<I, O> {
    private var result: O? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    abstract fun doInBackground(vararg input: I): O

    open fun onPreExecute() {}
    open fun onPostExecute(result: O?) {}

    private suspend fun callAsync(vararg input: I) {
        withContext(Dispatchers.IO) {
            setResult(doInBackground(*input))
        }
        // Runs in a new main-thread coroutine after the IO block finishes, so the stored result is
        // already set.
        scope.launch {
            onPostExecute(getResult())
        }
    }

    fun execute(vararg input: I) {
        scope.launch {
            onPreExecute()
            callAsync(*input)
        }
    }

    fun getResult(): O? {
        return result
    }

    fun setResult(result: O?) {
        this.result = result
    }
}
