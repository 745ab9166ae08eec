package util.random

import java.util.Random

/**
 * Random source that hands each calling thread its own Random instance.
 */
class ThreadLocalRandomImpl : ThreadLocalRandomSource() {
    private val implStorage = RandomStorage()

    override fun getRandom(): Random = implStorage.get()
}
