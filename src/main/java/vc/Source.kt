package vc

import okio.Buffer
import okio.Timeout
import java.io.Closeable
import java.io.IOException

/**
 * Supplies a stream of bytes.
 */
interface Source : Closeable {
  /**
   * Removes at least 1, and up to `byteCount` bytes from this source and appends them to
   * `sink`. Returns the number of bytes read, or -1 if this source is exhausted.
   */
  fun read(sink: Buffer, byteCount: Long): Long

  /** Returns the timeout for this source.  */
  fun timeout(): Timeout

  /**
   * Closes this source and releases the resources held by this source.
   */
  @Throws(IOException::class)
  override fun close()
}
