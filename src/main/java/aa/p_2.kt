package aa

/**
 * Two-argument form of Function with result type R.
 */
interface p_2<P1, P2, R> : Function<R> {
    fun f(p: P1, p2: P2): R
}
