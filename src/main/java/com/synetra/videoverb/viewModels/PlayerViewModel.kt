package com.synetra.videoverb.viewModels

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.map
import app.audio.extraction.ExtractAudioCoroutine
import com.synetra.videoverb.data.ExtractedAudio
import java.io.ByteArrayOutputStream
import java.nio.ByteOrder
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.export.Result

class PlayerViewModel : ViewModel(), KoinComponent {
    val statusText = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()
    val waveform = MutableLiveData<ByteArray?>(null)
    val isLoading = MutableLiveData<Boolean>(false)
    val exportState = MutableLiveData<Result<Any>?>(null)
    /**
     * Resolved on first access and only once; synchronized so concurrent first reads get the same
     * instance.
     */
    private val context: Context by lazy<Context>(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Context is resolved from the dependency container's scope
        get<Context>()
    }
    /**
     * Stays null until assigned from outside; readers must handle null.
     */
    var scope: Job? = null
    var selectedIndex: Int? = null

    /** Absolute path of the audio extracted from the video; set once, before reverbReady. */
    val audioFilePath = MutableLiveData<String>()
    val reverbReady = MutableLiveData<Boolean>(false)
    var sampleRate: Int? = null

    /**
     * Extracts the video's audio with ExtractAudioCoroutine; each of its results also goes to
     * exportState. Success gives the waveform, the sample rate and the audio path, then
     * reverbReady; an error gives errorMessage.
     */
    fun loadWaveform(videoUri: String) {
        val results = Channel<Result<ExtractedAudio>>(Channel.UNLIMITED)
        viewModelScope.launch {
            ExtractAudioCoroutine(videoUri, results, context)()
            for (result in results) {
                exportState.value = result
                if (result is Result.Success) {
                    waveform.value = withContext(Dispatchers.IO) { readWaveform(result.data.path) }
                    sampleRate = result.data.sampleRate
                    audioFilePath.value = result.data.path
                    reverbReady.value = true
                } else if (result is Result.Error) {
                    errorMessage.value = result.error
                }
                if (result is Result.Success || result is Result.Error) results.close()
            }
        }
    }

    /**
     * Decodes the audio to 16-bit PCM and keeps the peak of each decoded buffer, scaled to 0..127.
     * A file that can't be decoded gives what was read until then (empty: a flat waveform).
     */
    private fun readWaveform(path: String): ByteArray {
        val peaks = ByteArrayOutputStream()
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(path)
            val format = extractor.getTrackFormat(0)
            extractor.selectTrack(0)
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) {
                val input = if (inputDone) -1 else codec.dequeueInputBuffer(10_000)
                if (input >= 0) {
                    val size = extractor.readSampleData(codec.getInputBuffer(input)!!, 0)
                    inputDone = size < 0
                    val flags = if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                    codec.queueInputBuffer(input, 0, size.coerceAtLeast(0), extractor.sampleTime, flags)
                    extractor.advance()
                }
                val output = codec.dequeueOutputBuffer(info, 10_000)
                if (output >= 0) {
                    val pcm = codec.getOutputBuffer(output)!!.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    var peak = 0
                    while (pcm.hasRemaining()) peak = maxOf(peak, abs(pcm.get().toInt()))
                    if (info.size > 0) peaks.write(peak shr 8)
                    codec.releaseOutputBuffer(output, false)
                }
            }
        } catch (e: Exception) {
            AppLogger.error(e)
        } finally {
            codec?.release()
            extractor.release()
        }
        return peaks.toByteArray()
    }

    // The view-binding player's names (ui.player.PlayerFragment) for the same load and results.
    val isReady: androidx.lifecycle.LiveData<Boolean> get() = reverbReady
    val error: androidx.lifecycle.LiveData<String> get() = errorMessage

    /** The extracted audio and its sample rate, once audioFilePath is known. */
    val audioFile = audioFilePath.map { path -> ExtractedAudio(path, sampleRate) }

    fun loadAudioWaveAndInfo(inputUri: String) = loadWaveform(inputUri)

    /** Saves a merged file into the media store; a failure goes to errorMessage. */
    fun saveResult(result: com.synetra.media.MediaFileResult) {
        val mode = if (result.mimeType.startsWith("audio/")) app.audio.extraction.ExtractionMode.AudioOnly
        else app.audio.extraction.ExtractionMode.SameAs
        viewModelScope.launch(Dispatchers.IO) {
            val saved = try {
                app.export.MediaExporter.saveToMediaStore(context, result.file, mode)
            } catch (e: Exception) {
                AppLogger.error(e)
                null
            }
            if (saved == null) errorMessage.postValue("Failed to save ${result.file.name}")
        }
    }

    /** Merges [config] with merger.MediaMerger, reporting through exportState, then saves it. */
    suspend fun export(config: export.ExportConfig) {
        exportState.postValue(Result.Loading)
        merger.MediaMerger(
            context,
            { result -> exportState.postValue(Result.Success(result)); saveResult(result) },
            { message -> exportState.postValue(Result.Error(message)) },
            { progress -> exportState.postValue(Result.InProgress(progress)) }
        ).merge(config.type, config.fileInfo, config.audioFile)
    }

}
