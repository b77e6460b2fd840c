/*
 * Adapts a SourceSequence to Iterable so it can drive for-each loops; each iterator() call wraps
 * the stored source in a new SourceIterator.
 */
package sequences;

import markers.ReadOnlyMarker;

import sources.SourceIterator;
import sources.SourceSequence;

import java.util.Iterator;

public final class IterableSequence implements Iterable, ReadOnlyMarker {
    public final SourceSequence source;

    public IterableSequence(SourceSequence source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        SourceSequence source = this.source;
        return new SourceIterator(source);
    }
}
