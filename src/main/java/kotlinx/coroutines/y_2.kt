package kotlinx.coroutines

/**
 * x returns another y_2 with the same S.
 */
public interface y_2<S> : b2_2<S> {
    public fun x(): y_2<S>
}
