/*
 * Gives subclasses a MutableList that only has to supply count() and get(). Every mutating method
 * is final and throws UnsupportedOperationException. Size, emptiness, search, equality and hashing
 * are built on count() and on iteration through ReadOnlyIterator. List iterators and sub-lists
 * come from ReadOnlyListIterator and ReadOnlySubList, built over this list.
 */
package app.ui.callbacks

import markers.ReadOnlyMarker

abstract class ReadOnlyList : MutableList<Any?>, ReadOnlyMarker {

    /**
     * The single source of the element count: size and isEmpty delegate to it, and the iterator
     * rereads it on each hasNext.
     */
    abstract fun count(): Int

    /**
     * Mutators are final, so no subclass can make the list writable through this interface.
     */
    override final fun add(index: Int, element: Any?) {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
    override final fun addAll(index: Int, elements: Collection<Any?>): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
    override final fun clear() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
    override final fun remove(element: Any?): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
    override final fun removeAll(elements: Collection<Any?>): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
    override final fun retainAll(elements: Collection<Any?>): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
    override final fun set(index: Int, element: Any?): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
    override final val size: Int get() = count()

    override fun contains(element: Any?): Boolean {
        if (isEmpty()) return false
        for (item in this) {
            if (item == element) return true
        }
        return false
    }
    override final fun containsAll(elements: Collection<Any?>): Boolean {
        // An empty collection gives true, since all holds vacuously.
        return elements.all { contains(it) }
    }
    /**
     * Equal to any List, not only another ReadOnlyList, that has the same size and the same
     * elements in order, compared with ==.
     */
    override final fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is List<*>) return false
        // The size check comes first, so the paired loop never calls next on an exhausted other
        // iterator.
        if (size != other.size) return false
        val otherIterator = other.iterator()
        val iterator = iterator()
        while (iterator.hasNext()) {
            if (iterator.next() != otherIterator.next()) return false
        }
        return true
    }
    override final fun hashCode(): Int {
        // Follows the List hash rule so equal lists hash alike: elements 1 and 2 give
        // (1*31+1)*31+2 = 994, and a null element adds 0.
        var result = 1
        for (item in this) {
            result = result * 31 + (item?.hashCode() ?: 0)
        }
        return result
    }
    override fun indexOf(element: Any?): Int {
        var index = 0
        for (item in this) {
            // Returns the first match; null elements can be found because == handles null.
            if (item == element) return index
            index++
        }
        return -1
    }
    override final fun isEmpty(): Boolean {
        return count() == 0
    }
    override final fun iterator(): MutableIterator<Any?> {
        return ReadOnlyIterator(this)
    }
    override fun lastIndexOf(element: Any?): Int {
        // Starts past the last element and walks backwards. After previous(), nextIndex() is the
        // index of the element just returned, so the first hit from the end is the last
        // occurrence.
        val iterator = listIterator(size)
        while (iterator.hasPrevious()) {
            if (iterator.previous() == element) return iterator.nextIndex()
        }
        return -1
    }
    override final fun listIterator(): MutableListIterator<Any?> {
        return ReadOnlyListIterator(this, 0)
    }
    override final fun listIterator(index: Int): MutableListIterator<Any?> {
        return ReadOnlyListIterator(this, index)
    }
    override final fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> {
        return ReadOnlySubList(this, fromIndex, toIndex)
    }
    override final fun toString(): String {
        @Suppress("UNCHECKED_CAST")
        return joinToString(", ", "[", "]", transform = LambdaDispatcher(0, this) as (Any?) -> CharSequence)
    }

    override final fun add(element: Any?): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
    override final fun addAll(elements: Collection<Any?>): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
    override final fun removeAt(index: Int): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
