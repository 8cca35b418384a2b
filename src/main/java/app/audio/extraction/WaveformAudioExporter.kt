/*
 * Reads the WAV header, then sets up an AAC-LC encoder for that sample rate and channel count. A
 * single loop alternately feeds PCM chunks into the encoder and drains encoded frames, writing
 * each one behind its own header. The loop reads from where readHeader left the file pointer, so
 * header parsing must come first. The codec is stopped and released even when reading or writing
 * throws, and both files are closed by use.
 */
package app.audio.extraction

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Encodes the 16-bit PCM WAV that Reverb.writeToFile renders into an AAC file (ADTS frames, so the
 * .aac opens on its own and in MediaExtractor). Progress is the share of PCM handed to the encoder,
 * from 0 to 1. Runs synchronously; MediaMerger calls it from doInBackground.
 */
class WaveformAudioExporter {

    fun export(input: File, output: File, onProgress: (Float) -> Unit) {
        RandomAccessFile(input, "r").use { wav ->
            val (channels, sampleRate, dataSize) = readHeader(wav)
            // The index into SAMPLE_RATES is what the header stores, e.g. 44100 gives 4; any rate
            // not in the list is refused.
            val sampleRateIndex = SAMPLE_RATES.indexOf(sampleRate)
            if (sampleRateIndex < 0) throw IOException("AAC has no sample rate $sampleRate")

            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels)
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
            // Reads are capped at CHUNK_SIZE anyway, so the chunk array is never overrun, whatever
            // buffer size the codec returns.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, CHUNK_SIZE)
            val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()

            // Bytes per sample frame at 16 bits, e.g. 4 for stereo.
            val frameBytes = channels * 2
            val chunk = ByteArray(CHUNK_SIZE)
            val info = MediaCodec.BufferInfo()
            var consumed = 0L
            var inputDone = false
            var outputDone = false
            try {
                FileOutputStream(output).use { out ->
                    while (!outputDone) {
                        if (!inputDone) {
                            val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                            if (inIndex >= 0) {
                                val buffer = codec.getInputBuffer(inIndex)!!
                                // A negative index means no input buffer was free within the
                                // timeout; the loop then just drains output and tries again.
                                buffer.clear()
                                // Whole sample frames only, so channels never swap between buffers.
                                val size = (minOf(buffer.remaining().toLong(), CHUNK_SIZE.toLong(), dataSize - consumed)
                                    .toInt() / frameBytes) * frameBytes
                                // E.g. stereo with 10 bytes left gives size 8; with only 2 bytes
                                // left, size is 0 and the odd tail is never read.
                                wav.readFully(chunk, 0, size)
                                buffer.put(chunk, 0, size)
                                // Presentation time from the frames already sent, e.g. 16384
                                // stereo bytes at 44100 Hz are 4096 frames, giving 92879 µs.
                                val timeUs = consumed / frameBytes * 1_000_000L / sampleRate
                                consumed += size
                                // An empty read also ends the input, so a trailing partial frame
                                // or an empty data chunk still sends end of stream, in an empty
                                // buffer.
                                inputDone = size == 0 || consumed >= dataSize
                                codec.queueInputBuffer(inIndex, 0, size, timeUs,
                                    if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                                // With zero data bytes, progress reports 1 at once.
                                onProgress(if (dataSize > 0) consumed.toFloat() / dataSize else 1f)
                            }
                        }
                        val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                        if (outIndex >= 0) {
                            // Codec-config buffers are not written, since every frame gets its own
                            // header with the stream parameters.
                            if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                                val encoded = codec.getOutputBuffer(outIndex)!!
                                // Limit and position restrict the buffer to this frame's bytes
                                // before they are copied.
                                encoded.limit(info.offset + info.size)
                                encoded.position(info.offset)
                                val frame = ByteArray(info.size)
                                encoded.get(frame)
                                out.write(adtsHeader(info.size, sampleRateIndex, channels))
                                out.write(frame)
                            }
                            codec.releaseOutputBuffer(outIndex, false)
                            // Output ends only when the encoder passes end of stream back;
                            // negative indices just repeat the loop.
                            outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        }
                    }
                }
            } finally {
                codec.stop()
                codec.release()
            }
        }
    }

    /**
     * Reads the RIFF chunks up to "data" and leaves the file pointer at its first sample.
     * Returns channels, sample rate and the byte length of the samples.
     */
    private fun readHeader(wav: RandomAccessFile): Triple<Int, Int, Long> {
        val riff = ByteArray(12)
        wav.readFully(riff)
        // Offsets 0 and 8 of the 12-byte RIFF header must read RIFF and WAVE.
        if (String(riff, 0, 4, Charsets.US_ASCII) != "RIFF" || String(riff, 8, 4, Charsets.US_ASCII) != "WAVE")
            throw IOException("Not a WAV file")
        var channels = 0
        var sampleRate = 0
        var bits = 0
        val chunkHeader = ByteArray(8)
        while (true) {
            wav.readFully(chunkHeader)
            val id = String(chunkHeader, 0, 4, Charsets.US_ASCII)
            // Read as an unsigned 32-bit value into a Long, so large chunk sizes do not turn
            // negative.
            val size = littleEndian(chunkHeader, 4, 4)
            if (id == "fmt ") {
                val fmt = ByteArray(16)
                wav.readFully(fmt)
                // Channels, sample rate and bits per sample sit at offsets 2, 4 and 14 of the fmt
                // chunk body.
                channels = littleEndian(fmt, 2, 2).toInt()
                sampleRate = littleEndian(fmt, 4, 4).toInt()
                bits = littleEndian(fmt, 14, 2).toInt()
                // Skips any fmt bytes beyond the first 16, plus the pad byte that follows a chunk
                // of odd size.
                wav.seek(wav.filePointer + size - 16 + (size and 1))
            } else if (id == "data") {
                if (bits != 16 || channels < 1) throw IOException("Not a 16-bit PCM WAV file")
                // The size is capped at the bytes actually left in the file, so a truncated file
                // or an oversized data length cannot cause reads past the end.
                return Triple(channels, sampleRate, minOf(size, wav.length() - wav.filePointer))
            } else {
                // Unknown chunks are skipped with their pad byte; running past the end without a
                // data chunk throws EOFException.
                wav.seek(wav.filePointer + size + (size and 1))
            }
        }
    }

    /**
     * Folds from the last byte down to the first, e.g. 44 AC 00 00 gives 0xAC44 = 44100.
     */
    private fun littleEndian(bytes: ByteArray, offset: Int, count: Int): Long =
        (count - 1 downTo 0).fold(0L) { value, i -> (value shl 8) or (bytes[offset + i].toLong() and 0xff) }

    /** The 7-byte ADTS header (AAC LC, no CRC) in front of one encoded frame. */
    private fun adtsHeader(frameSize: Int, sampleRateIndex: Int, channels: Int): ByteArray {
        // The length field counts the 7 header bytes as well, e.g. a 371-byte frame gives 378,
        // which splits into 0 (bits above 11), 47 (the middle 8 bits) and 2 (the low 3 bits,
        // shifted left by 5).
        val length = frameSize + 7
        val profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC
        return byteArrayOf(
            0xFF.toByte(),
            0xF1.toByte(),
            (((profile - 1) shl 6) or (sampleRateIndex shl 2) or (channels shr 2)).toByte(),
            (((channels and 3) shl 6) or (length shr 11)).toByte(),
            ((length shr 3) and 0xFF).toByte(),
            (((length and 7) shl 5) or 0x1F).toByte(),
            0xFC.toByte()
        )
    }

    companion object {
        /**
         * Target encoder bit rate in bits per second.
         */
        private const val BIT_RATE = 128_000
        private const val CHUNK_SIZE = 16 * 1024
        /**
         * Both dequeue calls wait at most 10 ms, so the loop alternates between feeding and
         * draining instead of blocking on either.
         */
        private const val TIMEOUT_US = 10_000L
        /**
         * The order matches the sampling-frequency index table of the ADTS header.
         */
        private val SAMPLE_RATES =
            listOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
    }
}
