/*
 * A Job that can hand its child jobs a CancellationException as their cancellation cause.
 */
package kotlinx.coroutines

import java.util.concurrent.CancellationException

/**
 * Adds getChildJobCancellationCause, which returns a CancellationException.
 */
public interface ParentJob : Job {
    public fun getChildJobCancellationCause(): CancellationException
}
