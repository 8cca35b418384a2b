/*
 * Declares two extraction modes, SameAs and AudioOnly, with no fields or methods.
 */
package app.audio.extraction

enum class ExtractionMode {
    SameAs,
    AudioOnly
}
