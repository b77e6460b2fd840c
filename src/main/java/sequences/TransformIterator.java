/*
 * Read-only iterator that applies a mapping's mapper to each element of its source as it is
 * pulled; hasNext and next delegate to one SourceIterator.
 */
package sequences;

import app.ui.callbacks.LambdaDispatcher;

import markers.ReadOnlyMarker;

import sources.SourceIterator;
import sources.SourceSequence;

import transform.MappedSequence;

import java.util.Iterator;

public final class TransformIterator implements Iterator, ReadOnlyMarker {
    public final MappedSequence mapping;
    public final Iterator iterator;

    public TransformIterator(MappedSequence mapping) {
        this.mapping = mapping;
        // The source must be a SourceSequence, or the cast throws ClassCastException at
        // construction. The mapper is cast to LambdaDispatcher only when next runs.
        SourceSequence source = (SourceSequence) mapping.source;
        this.iterator = new SourceIterator(source);
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return ((LambdaDispatcher) this.mapping.mapper).invoke(this.iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
