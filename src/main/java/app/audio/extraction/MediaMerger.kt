/*
 * Encodes a media file's wave audio to AAC off the main thread and, in SameAs mode, copies the
 * original video track and that audio into an MP4, then reports the outcome to a MergeListener.
 * doInBackground runs WaveformAudioExporter first, with its progress going into a
 * ProgressCollector sink, and then picks the output file by exportType. Errors are never thrown
 * out of the task; they are stored in lastError, and onPostExecute picks onMergeError or
 * onMergeComplete from that field. exportType is lateinit and read in the background step, so it
 * must be set before execute.
 */
package app.audio.extraction

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import app.export.ProgressCollector
import com.synetra.videoverb.data.MediaFile
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.nio.ByteBuffer
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import logging.AppLogger

class MediaMerger(val listener: MergeListener) : AsyncTask<MediaFile, Float, File?>(), KoinComponent  {
    /**
     * The Context is looked up through Koin on first use only, and the synchronized lazy gives the
     * background and main threads one shared lookup.
     */
    private val contextHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<Context>() }
    fun getContext(): Context = contextHolder.value
    lateinit var exportType: ExtractionMode
    /**
     * Sink progress goes to publishProgress, which AsyncTask delivers to onProgressUpdate on the
     * main thread.
     */
    private val progressScaler = ProgressCollector {
        publishProgress(it)
    }

    /**
     * Set to the MP4 before muxing in SameAs mode, or to the AAC file in AudioOnly mode;
     * onPostExecute reads it only when lastError is null.
     */
    lateinit var resultMediaFile: File
    var lastError: Exception? = null

    /**
     * Copies encoded samples without re-encoding: every video sample is written first, then every
     * audio sample. Failures are logged and stored in lastError rather than thrown, so the caller
     * keeps running after a failed mux.
     */
    fun muxVideoWithAudio(resultAudioFile: File, mediaFile: MediaFile, outputFile: File) {
        val audioPath = resultAudioFile.absolutePath
        val inputVideoPath = mediaFile.originalFile
        val outputFilePath = outputFile.absolutePath

        val audioExtractor = MediaExtractor()
        val videoExtractor = MediaExtractor()
        val log = AppLogger.tree
        var muxer: MediaMuxer? = null
        try {
            // Parsing originalFile as a Uri lets the extractor open it through the Context.
            videoExtractor.setDataSource(
                getContext(), Uri.parse(inputVideoPath),
                null
            )
            try {
                // The path-based data source is tried first; if it throws, the file is opened
                // again and its descriptor is passed instead.
                audioExtractor.setDataSource(audioPath)
            } catch (e: Exception) {
                val inputStream = FileInputStream(audioPath)
                // The extractor keeps its own copy of the descriptor, so the stream is closed here.
                try {
                    val inputFD: FileDescriptor? = inputStream.fd
                    if (inputFD != null) {
                        audioExtractor.setDataSource(inputFD)
                    }
                } finally {
                    inputStream.close()
                }
            }
            val trackCount = videoExtractor.trackCount
            // Stays 0 when no track has a video MIME type.
            var videoTrackIndex = 0
            var rotation = 0
            var degrees = 0
            // Find the video track and its rotation; rotation stays 0 if it can't be read.
            for (i in 0 until trackCount) {
                val format: MediaFormat = videoExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (!mime.isNullOrEmpty()) {
                    if (mime.startsWith("video/")) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // A missing key or a non-numeric metadata string throws into the
                                // empty catch below, which leaves degrees at 0.
                                degrees = format.getInteger(MediaFormat.KEY_ROTATION)
                            } else {
                                val metaRetriever = MediaMetadataRetriever()
                                metaRetriever.setDataSource(inputVideoPath)
                                val degreesString = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                                degrees = degreesString?.toInt() ?: 0
                            }
                        } catch (e: Exception) {
                        }
                        videoTrackIndex = i
                        rotation = degrees
                        break
                    }
                }
            }

            muxer = MediaMuxer(
                outputFilePath,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
            )
            // Samples are copied unchanged, so the rotation reaches players only through this
            // hint, and it has to be set before start().
            muxer.setOrientationHint(rotation)
            val videoMediaFormat = videoExtractor.getTrackFormat(videoTrackIndex)
            videoExtractor.selectTrack(videoTrackIndex)
            val videoTrack = muxer.addTrack(videoMediaFormat)
            // The audio comes from track 0 of the AAC file written by the exporter.
            val audioMediaFormat = audioExtractor.getTrackFormat(0)
            audioExtractor.selectTrack(0)
            // Both tracks are added before start(); the returned indices are what writeSampleData
            // takes.
            val audioTrack = muxer.addTrack(audioMediaFormat)

            log.debug("____ Video Format $videoMediaFormat")
            log.debug("____ Audio Format $audioMediaFormat")

            var sawEOS = false

            // Each sample is read into a buffer from offset 0, so any single sample must fit in 1
            // MiB.
            val bufferSize = 1024 * 1024
            val videoBuf = ByteBuffer.allocate(bufferSize)
            val audioBuf = ByteBuffer.allocate(bufferSize)
            val videoBufferInfo = MediaCodec.BufferInfo()
            val audioBufferInfo = MediaCodec.BufferInfo()

            // Both extractors start from the first sync sample, so the copy begins at the start of
            // each stream.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

            muxer.start()

            while (!sawEOS) {
                videoBufferInfo.offset = 0
                // readSampleData returns a negative size once no samples remain, which ends this
                // loop.
                videoBufferInfo.size = videoExtractor.readSampleData(videoBuf, 0)

                // audioBufferInfo.size is still 0 from construction here, so only the video size
                // decides when this loop stops.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    sawEOS = true
                    videoBufferInfo.size = 0
                } else {
                    videoBufferInfo.presentationTimeUs = videoExtractor.sampleTime
                    videoBufferInfo.flags = videoExtractor.sampleFlags
                    muxer.writeSampleData(videoTrack, videoBuf, videoBufferInfo)
                    videoExtractor.advance()

                }
            }

            // For Audio data Channels
            var sawAudioEOS = false
            while (!sawAudioEOS) {
                audioBufferInfo.offset = 0
                audioBufferInfo.size = audioExtractor.readSampleData(audioBuf, 0)

                // videoBufferInfo.size was set to 0 when the video loop ended, so only the audio
                // read stops this loop; with three audio samples, three are written and the fourth
                // read ends it.
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    sawAudioEOS = true
                    audioBufferInfo.size = 0

                } else {
                    audioBufferInfo.presentationTimeUs = audioExtractor.sampleTime
                    audioBufferInfo.flags = audioExtractor.sampleFlags
                    muxer.writeSampleData(audioTrack, audioBuf, audioBufferInfo)
                    audioExtractor.advance()

                }
            }
        } catch (e: Throwable) {
            log.error(e)
            // A failed mux is reported as the merge error, not as a completed file.
            lastError = e as? Exception ?: Exception(e)
        } finally {
            // Runs on success and on failure; an IllegalStateException from releasing the muxer is
            // logged and not passed on.
            videoExtractor.release()
            audioExtractor.release()
            try {
                muxer?.release()
            } catch (e: IllegalStateException) {
                log.error(e)
            }
        }
    }

    /**
     * Only the first MediaFile is used, and the return value is null on every path: the output
     * goes out through resultMediaFile and the listener. Progress is published as 1 at the end
     * even after a failure.
     */
    override fun doInBackground(vararg mediaFiles: MediaFile): File? {
        val log = AppLogger.tree
        log.info("____ doInBackground")
        publishProgress(0f)

        try {
            val mediaFile = mediaFiles[0]
            log.debug("____ MEDIAFILE $mediaFile")
            val dir = getContext().externalCacheDir
            // The internal cache is used when externalCacheDir is null.
            val saveDir = dir ?: getContext().cacheDir

            if (!saveDir.exists()) {
                saveDir.mkdirs()
            }

            val resultAudioFile: File = if (exportType == ExtractionMode.AudioOnly) {
                // Finds a free name: for "clip.mov" it tries clip.aac, then clip_1.aac, clip_2.aac
                // and so on. A null fileName makes the !! throw, which ends up in lastError.
                var audioFile = File(saveDir, mediaFile.fileName!!.substringBeforeLast(".") + ".aac")
                if (audioFile.exists()) {
                    var i = 1
                    do {
                        audioFile = File(saveDir, mediaFile.fileName!!.substringBeforeLast(".") + "_" + i++ + ".aac")
                    } while (audioFile.exists())
                }
                audioFile
            } else {
                val appDir = getContext().externalCacheDir
                if (appDir != null && !appDir.exists()) {
                    appDir.mkdirs()
                }
                // The intermediate audio for the mux goes under a fixed name in externalCacheDir;
                // if that directory is null the !! throws and the error is recorded.
                File(appDir!!, "_result_audio.aac")
            }

            val sink = when(exportType) {
                ExtractionMode.SameAs -> progressScaler.addSink(280)
                ExtractionMode.AudioOnly -> progressScaler.addSink(1)
            }
            // The export runs on this background thread, and its callback forwards each progress
            // value to the sink.
            WaveformAudioExporter().export(mediaFile.resultAudioWaveFile, resultAudioFile) {
                sink.setProgress(it)
            }

            when (exportType) {
                ExtractionMode.SameAs -> {

                    // Find a name for result video file
                    val fileName = mediaFile.fileName!!.substringBeforeLast(".") + ".mp4"
                    // This local shadows the field, so the line after the loop copies it into the
                    // field before muxing; that lets onPostExecute find it.
                    var resultMediaFile: File = File(saveDir, fileName)
                    if (resultMediaFile.exists()) {
                        var i = 1
                        do {
                            val numberedName = mediaFile.fileName!!.substringBeforeLast(".") + "_" + i++ + ".mp4"
                            resultMediaFile = File(saveDir, numberedName)
                        } while (resultMediaFile.exists())
                    }
                    this.resultMediaFile = resultMediaFile

                    // Errors inside the mux are stored by muxVideoWithAudio itself and do not
                    // reach the catch below.
                    muxVideoWithAudio(resultAudioFile, mediaFile, resultMediaFile)
                }
                ExtractionMode.AudioOnly -> {
                    // In AudioOnly mode the AAC file is the result, and no muxing happens.
                    resultMediaFile = resultAudioFile
                }
            }
            log.debug("Merging completed: ${resultMediaFile.absolutePath}")
        } catch (e: Exception) {
            log.error(e)
            lastError = e
        }
        publishProgress(1f)
        return null
    }

    override fun onPostExecute(result: File?) {
        val log = AppLogger.tree
        log.info("____ onPostExecute")
        super.onPostExecute(result)
        // lastError alone picks the callback, so a failed mux reports an error even though
        // resultMediaFile is already set.
        if (lastError != null) {
            listener.onMergeError(lastError!!)
        } else {
            listener.onMergeComplete(resultMediaFile, exportType)
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
        val log = AppLogger.tree
        log.info("____ MediaMerger started")
    }

    /**
     * Every callback is invoked from onProgressUpdate or onPostExecute, which AsyncTask runs on
     * the main thread.
     */
    interface MergeListener {
        fun onProgress(progress: Float)
        fun onMergeComplete(mergedFile: File, mode: ExtractionMode)
        fun onMergeError(e: Exception)
    }

    override fun onProgressUpdate(vararg values: Float?) {
        super.onProgressUpdate(*values)
        // Only the first value is passed on; each publishProgress call in this class passes a
        // single value.
        listener.onProgress(values[0]!!)
    }

}
