/*
 * Wraps an iterator, or any sequence, in a ConstrainedSequence so that it can be iterated only
 * once.
 */
package app.sequence;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.Iterator;

abstract class SequencesKt extends SequenceBase {

    public static Sequence asSequence(Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence() {
            @Override
            public Iterator iterator() {
                // Each call returns the same iterator, which is why the result is limited to one
                // pass.
                return iterator;
            }
        });
    }

    public static final Sequence constrainOnce(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already a ConstrainedSequence is returned unchanged, which avoids a
        // second wrapper.
        return !(sequence instanceof ConstrainedSequence) ? new ConstrainedSequence(sequence) : sequence;
    }
}
