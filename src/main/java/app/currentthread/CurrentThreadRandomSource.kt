/*
 * Returns the calling thread's ThreadLocalRandom, giving each thread its own generator.
 */
package app.currentthread

import app.randomsource.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class CurrentThreadRandomSource : RandomSource() {
    @Override
    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
