package app.sequence;

import kotlin.sequences.Sequence;

// The drop part of the Kotlin stdlib's DropTakeSequence, which is internal there.
interface DroppingSequence {
    Sequence drop(int n);
}
