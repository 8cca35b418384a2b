/*
 * A suspend wrapper: it must be called from a coroutine and returns what the PlayerFragment
 * extension saveExportedFile returns for the file and export type.
 */
package helpers

import com.synetra.videoverb.ui.PlayerFragment
import com.synetra.videoverb.ui.saveExportedFile
import java.io.File
import merger.ExportType

/**
 * Saves an exported file to the gallery through [saveExportedFile], which also shows the result.
 */
object GallerySaver {
    suspend fun save(fragment: PlayerFragment, file: File, type: ExportType) =
        fragment.saveExportedFile(file, type)
}
