/*
 * Declares a byte destination that takes bytes out of an okio Buffer. It can be flushed, closed,
 * and has a timeout that limits how long it may block.
 */
package vc

import okio.Buffer
import okio.Timeout
import java.io.Closeable
import java.io.Flushable

/**
 * Receives a stream of bytes.
 */
interface Sink : Closeable, Flushable {
  /** Removes `byteCount` bytes from `source` and appends them to this.  */
  fun write(source: Buffer, byteCount: Long)

  /** Pushes all buffered bytes to their final destination.  */
  override fun flush()

  /**
   * Returns the timeout that limits how long operations on this sink may block.
   */
  fun timeout(): Timeout

  /**
   * Pushes all buffered bytes to their final destination and releases the resources held by this
   * sink.
   */
  override fun close()
}
