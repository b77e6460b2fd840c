/*
 * A zero-argument factory that returns a new CreatedObject on each call; the companion holds two
 * shared instances, built with kind 0 and kind 1.
 */
package app.review

import created.CreatedObject

class ObjectFactory(kind: Int) : Function0<Any> {
    val kind: Int

    init {
        this.kind = kind
    }

    @Override
    override fun invoke(): Any {
        // Every kind builds the same kind of object
        when (kind) {
            0 -> {
                return CreatedObject()
            }

            else -> {}
        }
        return CreatedObject()
    }

    companion object {
        val FIRST = ObjectFactory(0)
        val SECOND = ObjectFactory(1)
    }
}
