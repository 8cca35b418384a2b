package export

import com.synetra.media.FileInfo
import java.io.File
import merger.MediaMerger

/** One export: its kind, the source media and the rendered audio to put in it. */
data class ExportConfig(
    val type: MediaMerger.Type,
    val fileInfo: FileInfo,
    val audioFile: File
)
