/*
 * Lazily maps each element of a source sequence through transformer as the element is read. Each
 * iterator call opens a new source iterator, and next applies the function to one element at a
 * time. The function therefore runs once for each element fetched, not in advance.
 */
package app.sequence;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class TransformingSequence implements Sequence {
    private final Sequence sequence;
    private final Function1 transformer;

    public TransformingSequence(Sequence sequence, Function1 transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = sequence;
        this.transformer = transformer;
    }

    public static final Sequence getSequence(TransformingSequence sequence) {
        return sequence.sequence;
    }

    public static final Function1 getTransformer(TransformingSequence sequence) {
        return sequence.transformer;
    }

    @Override
    public Iterator iterator() {
        final class TransformingIterator implements Iterator, KMappedMarker {
            private final Iterator source;

            TransformingIterator() {
                // The local class reads the outer instance's fields through the static accessors.
                this.source = getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public Object next() {
                // The transformer runs on each call to next. hasNext never calls it, so an element
                // that is never fetched is never transformed.
                return getTransformer(TransformingSequence.this).invoke(source.next());
            }

            @Override
            public void remove() {
                // The iterator is read-only, so removal always throws.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }

        return new TransformingIterator();
    }
}
