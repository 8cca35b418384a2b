package merger

import app.audio.extraction.ExtractionMode

/**
 * The player's name for the export kind; the one enum is [ExtractionMode].
 */
typealias ExportType = ExtractionMode
