package app.sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

// The Kotlin stdlib's ConstrainedOnceSequence (internal there): the wrapped sequence can be
// iterated only once.
final class ConstrainedSequence implements Sequence {
    private final AtomicReference<Sequence> sequence;

    ConstrainedSequence(Sequence sequence) {
        this.sequence = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        Sequence source = sequence.getAndSet(null);
        if (source == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return source.iterator();
    }
}
