/*
 * Answers a Boolean from the owner's flags, re-read on every call: mode 0 ORs the two or-flags,
 * and any other mode ANDs the two and-flags.
 */
package app.review

import app.review.MainViewModel as FlagsViewModel

class FlagPredicate(val owner: FlagsViewModel, mode: Int) : Function0<Boolean> {
    val mode: Int

    init {
        this.mode = mode
    }

    @Override
    override fun invoke(): Boolean {
        when (mode) {
            0 -> {
                // Comparing with == true makes a null flag count as false, in both branches.
                return owner.orFlagLeft.getValue() == true || owner.orFlagRight.getValue() == true
            }

            else -> {}
        }
        return owner.andFlagLeft.getValue() == true && owner.andFlagRight.getValue() == true
    }
}
