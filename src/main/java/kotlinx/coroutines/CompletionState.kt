/*
 * Converts between Result values and the state objects stored for a completed coroutine. Success
 * values pass through, or are wrapped with a cancellation handler, and failures become
 * CompletedExceptionally. recoverResult reverses this conversion. When RECOVER_STACK_TRACES is on
 * and the continuation is a stack frame, the exception's stack trace is recovered against that
 * frame.
 */
package kotlinx.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.internal.recoverStackTrace

@Suppress("RESULT_CLASS_IN_RETURN_TYPE", "UNCHECKED_CAST")
internal fun <T> recoverResult(state: Any?, continuation: Continuation<T>): Result<T> =
    if (state is CompletedExceptionally)
        Result.failure(if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame)
            recoverStackTrace(state.cause, continuation) else state.cause)
    else
        Result.success(state as T)

internal fun <T> Result<T>.toState(onCancellation: ((cause: Throwable) -> Unit)? = null): Any? {
    return fold(
        onSuccess = { if (onCancellation != null) CompletedWithCancellation(it, onCancellation) else it },
        onFailure = { CompletedExceptionally(it) }
    )
}

public fun <T> Result<T>.toState(caller: CancellableContinuation<*>): Any? {
    return fold(
        onSuccess = { it },
        onFailure = { CompletedExceptionally(if (RECOVER_STACK_TRACES && caller is CoroutineStackFrame) recoverStackTrace(it, caller) else it) }
    )
}
