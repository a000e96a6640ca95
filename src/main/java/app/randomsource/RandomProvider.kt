package app.randomsource

import java.io.Serializable
import app.factory.RandomFactory

/**
 * Subclasses only have to provide nextInt.
 */
open abstract class RandomProvider {
    /**
     * Default RandomProvider that delegates to the instance
     * created by the default factory.
     */
    companion object DefaultRandomProvider : RandomProvider(), Serializable {
        /**
         * Created once, when the companion object is first used.
         */
        private val defaultInstance = RandomFactory.defaultFactory.create();

        override fun nextInt(): Int {
            return defaultInstance.nextInt()
        }
    }

    /**
     * Gets the next random integer.
     */
    abstract fun nextInt(): Int
}
