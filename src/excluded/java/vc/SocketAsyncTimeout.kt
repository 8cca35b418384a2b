/*
 * Closes the watched socket when the timer fires, so any read or write blocked on it fails. The
 * timeout error is a SocketTimeoutException, and the original IOException, if there is one, is
 * kept as its cause.
 */
package vc

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

/** Asynchronous timeout that closes a socket when it times out. */
class SocketAsyncTimeout(val socket: Socket) : AsyncTimeout() {
  override fun newTimeoutException(e: IOException?): IOException {
    val ioe = SocketTimeoutException("timeout")
    if (e != null) {
      ioe.initCause(e)
    }
    return ioe
  }

  override fun timedOut() {
    try {
      socket.close()
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
    } catch (e: AssertionError) {
      // An AssertionError flagged by isAndroidGetsocknameError is only logged, like an ordinary
      // close failure; any other AssertionError is rethrown to the caller.
      if (e.isAndroidGetsocknameError) {
        logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
      } else {
        throw e
      }
    }
  }
}
