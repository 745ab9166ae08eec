/*
 * Holds one java.util.Random per thread, created on that thread's first get().
 */
package util.random

import java.util.Random

class RandomStorage : ThreadLocal<Random>() {
    override fun initialValue() = Random()
}
