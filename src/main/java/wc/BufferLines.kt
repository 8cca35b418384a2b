/*
 * Holds lowercase hex digit bytes and a Buffer helper that reads one UTF-8 line, dropping its
 * ending whether it is \n or \r\n.
 */
package wc

import okio.Buffer

/** A table of the byte encodings of 0-9 and a-f.  */
val HEX_DIGIT_BYTES = "0123456789abcdef".toByteArray()

/**
 * newlineByteCount is the index of the '\n'. For "ab\r\n" it is 3; byte 2 is '\r', so "ab" is read
 * and 2 bytes are skipped.
 */
fun Buffer.readUtf8Line(newlineByteCount: Long): String {
	return if (newlineByteCount > 0 && this[newlineByteCount - 1] == '\r'.code.toByte()) {
		// Read everything until '\r\n', then skip the '\r\n'.
		val result = readString(newlineByteCount - 1, Charsets.UTF_8)
		skip(2L)
		result
	} else {
		// Read everything until '\n', then skip the '\n'.
		val result = readString(newlineByteCount, Charsets.UTF_8)
		skip(1L)
		result
	}
}
