package kotlinx.coroutines

import java.util.concurrent.CancellationException

/**
 * Adds I, which returns a CancellationException.
 */
public interface z1_2 : l1_2 {
    public fun I(): CancellationException
}
