/*
 * Holds a source sequence and a non-negative count, and iterates through a ReadOnlyIterator built
 * from itself.
 */
package sequences;

import app.ui.callbacks.ReadOnlyIterator;

import java.util.Iterator;

public final class TakeSequence implements FlagsViewModel {
    public final FlagsViewModel sequence;
    public final int count;

    public TakeSequence(FlagsViewModel flagsViewModel, int i) {
        this.sequence = flagsViewModel;
        this.count = i;
        // A count of 0 is accepted, while -1 throws IllegalArgumentException "count must be
        // non-negative, but was -1."
        if (i < 0) {
            String message = "count must be non-negative, but was " + i + ".";

            throw new IllegalArgumentException(message.toString());
        }
    }

    @Override
    public final Iterator iterator() {
        return new ReadOnlyIterator(this);
    }
}
