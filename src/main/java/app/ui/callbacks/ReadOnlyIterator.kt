/*
 * Iterates read-only over one of three sources chosen by the constructor: a ReadOnlyList by index,
 * a sequence's iterator after skipping a leading count, or an array by index. A private tag
 * records which source was given, and remove always throws.
 */
package app.ui.callbacks

import markers.ReadOnlyMarker
import sequences.TakeSequence

open class ReadOnlyIterator private constructor(val kind: Int, val source: Any) : MutableIterator<Any?>, ReadOnlyMarker {

    /**
     * For kinds 0 and 2 this is the next index to return; for kind 1 it is how many elements still
     * have to be skipped.
     */
    var position = 0

    constructor(collection: ReadOnlyList) : this(0, collection)

    /**
     * Stores the sequence's count as the skip total, so count 2 over a, b, c yields only c.
     */
    constructor(sequence: TakeSequence) : this(1, sequence.sequence.iterator()) {
        this.position = sequence.count
    }

    constructor(source: Array<Any?>) : this(2, source)

    final override fun hasNext(): Boolean {
        return when (kind) {
            // Calls count() on every check, so the bound follows the list's current count.
            0 -> position < (source as ReadOnlyList).count()
            1 -> {
                // Skip the leading elements before reporting
                val iter = source as Iterator<*>
                while (position > 0 && iter.hasNext()) {
                    iter.next()
                    position--
                }
                iter.hasNext()
            }
            else -> position < (source as Array<*>).size
        }
    }

    final override fun next(): Any? {
        when (kind) {
            0 -> {
                if (!hasNext()) throw NoSuchElementException()
                return (source as ReadOnlyList).get(position++)
            }
            1 -> {
                val iter = source as Iterator<*>
                while (position > 0 && iter.hasNext()) {
                    iter.next()
                    position--
                }
                // Once skipping is done, the underlying iterator decides what happens when it is
                // exhausted.
                return iter.next()
            }
            else -> {
                try {
                    return (source as Array<*>)[position++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    // Rolls the index back so a failed call leaves position at the array size,
                    // such as 2 for a two-element array, and hasNext keeps returning false.
                    position--
                    throw NoSuchElementException(e.message)
                }
            }
        }
    }

    final override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
