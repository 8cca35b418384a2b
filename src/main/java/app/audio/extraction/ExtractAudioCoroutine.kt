/*
 * Starts an audio-only export of a video with the media3 Transformer and reports the outcome
 * through a channel as Result values. invoke builds a composition that drops the video track,
 * starts the export to an AAC file in the external cache directory, and posts a ProgressPoller to
 * the main looper. It returns without waiting for the export to finish. ProgressPoller and
 * ExportListener share one BooleanRef: the listener sets it on completion or error, and the poller
 * then stops sending progress and rescheduling itself. Progress arrives as InProgress fractions,
 * and the end as one Success or Error.
 */
package app.audio.extraction

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import app.export.Result
import com.synetra.videoverb.R
import com.synetra.videoverb.data.ExtractedAudio
import com.google.common.collect.ImmutableList
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.SendChannel
import timber.log.Timber

/**
 * Extract audio from a video.
 */
class ExtractAudioCoroutine(
    private val filePath: String?,
    private val sink: SendChannel<Result<ExtractedAudio>>,
    private val context: Context
) {
    /**
     * Sends an Error itself only for a null path; every other outcome reaches sink later from the
     * listener and poller, after this function has returned.
     */
    suspend operator fun invoke() {
        Timber.d("Extract audio, filePath: $filePath")

        if (filePath == null) {
            sink.send(
                Result.Error(
                    error = context.getString(R.string.file_not_found_error_message)
                )
            )

            return
        }

        // Created here so the listener and the poller share the same object; it starts false.
        val isFinished = Ref.BooleanRef()

        val outputDirectory = context.externalCacheDir
        // Creates the cache directory when it is missing; the result of mkdirs is not checked.
        if (outputDirectory != null && !outputDirectory.exists()) {
            outputDirectory.mkdirs()
        }

        // The file name is fixed, so each run writes to the same path in the cache directory.
        val destinationFilePath = File(
            outputDirectory!!,
            "extracted.aac"
        ).absolutePath

        Timber.d("Extract audio, destinationFilePath: $destinationFilePath")

        val mediaItem = MediaItem.fromUri(filePath)

        // Only the audio track is kept
        val editedMediaItem = EditedMediaItem
            .Builder(mediaItem)
            .setRemoveVideo(true)
            .build()

        val transformer = Transformer
            .Builder(context)
            .setAudioMimeType(
                MimeTypes.AUDIO_AAC
            )
            .addListener(
                ExportListener(
                    isFinished = isFinished,
                    sink = sink,
                    outputPath = destinationFilePath
                )
            )
            .build()

        val sequences = ImmutableList.of(
            EditedMediaItemSequence.withAudioFrom(
                ImmutableList.of(
                    editedMediaItem
                )
            )
        )

        val composition = Composition
            .Builder(
                sequences
            )
            .build()

        // Does not block; the export runs asynchronously and its end is reported to
        // ExportListener.
        transformer.start(
            composition,
            destinationFilePath
        )

        // One holder is reused across polls; getProgress writes the percentage into it, which is
        // how the poller reads progress.
        val progressHolder = ProgressHolder()

        val handler = Handler(
            Looper.getMainLooper()
        )

        // The first poll runs on the main thread, and each later poll reschedules itself through
        // the same handler.
        handler.post(
            ProgressPoller(
                progress = progressHolder,
                transformer = transformer,
                finished = isFinished,
                sink = sink,
                handler = handler
            )
        )
    }

    /**
     * Re-posts itself every 500 ms through handler while the export runs.
     */
    class ProgressPoller(
        private val progress: ProgressHolder,
        private val transformer: Transformer,
        private val finished: Ref.BooleanRef,
        private val sink: SendChannel<Result<ExtractedAudio>>,
        private val handler: Handler
    ) : Runnable {
        override fun run() {
            // The value reported is the one filled in by the previous poll
            val currentProgress = progress.progress

            // Fills the holder and returns the state; with PROGRESS_STATE_AVAILABLE the holder
            // gets a percentage from 0 to 100.
            val progressState = transformer.getProgress(
                progress
            )

            Timber.d("progress: $currentProgress%")

            // Converts percent to a fraction: 42 becomes 0.42, and any value over 100 is clamped
            // to 1.0. trySend does not suspend; a value the channel cannot take is dropped.
            if (!finished.element) {
                sink.trySend(
                    Result.InProgress(
                        progress = (currentProgress / 100f).coerceAtMost(
                            1f
                        )
                    )
                )
            }

            // Stops when the listener has set the flag, or when getProgress reports no export in
            // progress, which is the state both before start and after the export ends.
            if (!finished.element && progressState != Transformer.PROGRESS_STATE_NOT_STARTED)
                handler.postDelayed(this, 500)
        }
    }

    class ExportListener(
        private val isFinished: Ref
            .BooleanRef,
        private val sink: SendChannel<Result<ExtractedAudio>>,
        private val outputPath: String
    ) : Transformer.Listener {

        override fun onCompleted(
            composition: Composition,
            result: ExportResult,
        ) {
            super.onCompleted(composition, result)

            // Set before sending, so the poller sends no InProgress after Success.
            isFinished.element = true

            Timber.d(
                "onCompleted: " +
                        "durationMs=${result.durationMs}"
            )

            // A sample rate equal to C.RATE_UNSET_INT is passed as null instead of the sentinel
            // value.
            val audio = ExtractedAudio(
                outputPath,
                result.sampleRate.takeIf { sampleRate ->
                    sampleRate != C.RATE_UNSET_INT
                }
            )

            sink.trySend(
                Result.Success(
                    data = audio
                )
            )
        }

        override fun onError(
            composition: Composition,
            result: ExportResult,
            exception: ExportException
        ) {
            super.onError(composition, result, exception)

            // Plays the same role as in onCompleted; the exception detail goes only to the log,
            // while sink receives a fixed message.
            isFinished.element = true

            sink.trySend(
                Result.Error(
                    error = "Failed to extract the audio"
                )
            )
            Timber.e(
                exception,
                "Failed to extract the audio"
            )
        }
    }
}
