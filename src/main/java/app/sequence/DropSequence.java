/*
 * Lazily skips the first count elements of another sequence. The constructor rejects a negative
 * count, and drop stacks more skipping by adding the counts into a single DropSequence. Each call
 * to iterator opens a new source iterator, and the skipped elements are discarded on the first
 * hasNext or next call. Nothing is read from the source until an iterator is used.
 */
package app.sequence;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class DropSequence implements Sequence, DroppingSequence {
    private final Sequence sequence;
    private final int count;

    public DropSequence(Sequence sequence, int count) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequence = sequence;
        this.count = count;
        // Zero is allowed and gives a sequence that skips nothing.
        if (count >= 0) {
            return;
        }
        String s = "count must be non-negative, but was " + count + '.';
        throw new IllegalArgumentException(s.toString());
    }

    /**
     * Static accessors that the local iterator class uses to read the count and the source.
     */
    public static final int getCount(DropSequence sequence) {
        return sequence.count;
    }

    public static final Sequence getSequence(DropSequence sequence) {
        return sequence.sequence;
    }

    @Override
    public Sequence drop(int n) {
        // For example, dropping 3 from a DropSequence of 5 gives one DropSequence of 8 over the
        // same source. A sum past Integer.MAX_VALUE turns negative, so the current sequence is
        // wrapped instead.
        int newCount = count + n;
        // on overflow wrap this sequence instead of merging the counts
        return newCount < 0 ? new DropSequence(this, n) : new DropSequence(sequence, newCount);
    }

    @Override
    public Iterator iterator() {
        final class DropIterator implements Iterator, KMappedMarker {
            private final Iterator source;
            private int remaining;

            DropIterator(DropSequence sequence) {
                this.source = getSequence(sequence).iterator();
                this.remaining = getCount(sequence);
            }

            /**
             * After the first full skip, remaining is 0 and later calls return at once. A source
             * shorter than count is simply exhausted.
             */
            private final void skipFirst() {
                while (this.remaining > 0 && source.hasNext()) {
                    source.next();
                    this.remaining--;
                }
            }

            @Override
            public boolean hasNext() {
                skipFirst();
                return source.hasNext();
            }

            @Override
            public Object next() {
                skipFirst();
                // Once the source is exhausted, source.next fails the same way the source's
                // iterator does.
                return source.next();
            }

            @Override
            public void remove() {
                // The iterator is read-only, so removal always throws.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }

        return new DropIterator(this);
    }
}
