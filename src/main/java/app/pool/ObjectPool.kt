/*
 * Keeps a fixed-capacity stack of reusable objects in an array, with size marking the next free
 * slot. Release pushes onto the top and acquire pops from it, returning null when the pool is
 * empty. Capacity is 256 by default or a positive max.
 */
package app.pool

typealias PooledItem = Any

class ObjectPool {
    @JvmField
    val pool: Array<Any?>

    @JvmField
    var size: Int = 0

    constructor() {
        pool = arrayOfNulls(256)
    }

    constructor(max: Int) {
        if (max <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        pool = arrayOfNulls(max)
    }

    fun acquire(): Any? {
        if (size > 0) {
            --size
            val any = pool[size] as Any
            pool[size] = null
            return any
        }
        return null
    }

    fun release(instance: PooledItem?) {
        if (size < pool.size) {
            pool[size] = instance
            ++size
        }
    }

    /**
     * Before pushing, scans the occupied slots for the same reference and throws on a duplicate.
     * Returns false when the pool is full, where release drops the instance silently.
     */
    fun releaseChecked(instance: Any): Boolean {
        var i = 0
        while (i < size) {
            val any = pool[i]
            if (any === instance) {
                throw IllegalStateException("Already in the pool!")
            }
            i++
        }
        if (size < pool.size) {
            pool[size] = instance
            ++size
            return true
        }
        return false
    }
}
