/*
 * This class wraps the extraction library's merger behind three plain callbacks. merge switches to
 * the main thread and builds the merger with a listener that forwards progress, the merged file
 * and errors. It then sets the export kind and starts the merge with the source media and the
 * rendered audio. The call returns as soon as the merge is started; results arrive later through
 * onFinish or onError.
 */
package merger

import android.content.Context
import app.audio.extraction.ExtractionMode
import com.synetra.media.FileInfo
import com.synetra.media.MediaFileResult
import com.synetra.videoverb.data.MediaFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The callback form of the merge step: runs [app.audio.extraction.MediaMerger] on the rendered
 * audio and the source media, and reports progress (0..1), the merged file or the error.
 */
class MediaMerger(
    val context: Context,
    val onFinish: (MediaFileResult) -> Unit,
    val onError: (String) -> Unit,
    val onProgress: (Float) -> Unit
) {
    /**
     * Each kind carries the ExtractionMode that is set as the merger's exportType before it
     * starts.
     */
    enum class Type(val mode: ExtractionMode) {
        VIDEO(ExtractionMode.SameAs),
        AUDIO(ExtractionMode.AudioOnly)
    }

    /** The merge step is an AsyncTask: it is made and started on the main thread. */
    suspend fun merge(type: Type, info: FileInfo, audioFile: File): Unit = withContext(Dispatchers.Main) {
        val merger = app.audio.extraction.MediaMerger(object : app.audio.extraction.MediaMerger.MergeListener {
            override fun onProgress(progress: Float) = this@MediaMerger.onProgress(progress)

            override fun onMergeComplete(mergedFile: File, mode: ExtractionMode) =
                onFinish(MediaFileResult(mergedFile, if (mode == ExtractionMode.AudioOnly) "audio/aac" else "video/mp4"))

            override fun onMergeError(e: Exception) =
                onError(e.localizedMessage ?: context.getString(com.synetra.videoverb.R.string.unknown_error))
        })
        merger.exportType = type.mode
        merger.execute(
            MediaFile(
                originalFile = info.uri,
                resultAudioWaveFile = audioFile,
                fileName = info.name,
                sampleRate = info.sampleRate,
                mimeType = info.mimeType
            )
        )
        Unit
    }
}
