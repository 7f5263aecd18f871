package app.sequence;

// Stands where the Kotlin stdlib's SequencesKt extends its other facade parts; they add nothing here.
abstract class SequenceBase {
}
