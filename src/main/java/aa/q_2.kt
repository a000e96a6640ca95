package aa

/**
 * Declares no method of its own here, only the three parameter types and R.
 */
interface q_2<P1, P2, P3, R> : Function<R>
