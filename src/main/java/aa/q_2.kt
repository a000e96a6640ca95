package aa

import p9.c_2

/**
 * Declares no method of its own here, only the three parameter types and R.
 */
interface q_2<P1, P2, P3, R> : c_2<R>
