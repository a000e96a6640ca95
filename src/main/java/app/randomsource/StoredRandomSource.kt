package app.randomsource

import java.util.Random

/**
 * RandomSource that takes its generator from a storage holder.
 */
class StoredRandomSource : RandomSource() {
    /**
     * Every getRandom call returns whatever the holder yields.
     */
    private val storage : RandomStorage = RandomStorage()

    @Override
    override fun getRandom(): Random {
        return storage.get()
    }
}
