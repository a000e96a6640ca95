/*
 * Runs AppStart through JUnitCore, prints failure traces, and exits 0 on success, otherwise 1.
 */
package start

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/** Entry point of the start command: runs [AppStart] under Robolectric. */
fun main() {
    val result = JUnitCore.runClasses(AppStart::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
