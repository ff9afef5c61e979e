/*
 * Copies the wrapped input stream into an output stream, then logs and returns the byte count; the
 * input stream is closed only when release is called.
 */
package app.transfer

import app.media3.AppLogger
import app.media3.ContentTransfer
import app.util.FileHelper
import app.util.IoUtils
import java.io.InputStream
import java.io.OutputStream

class StreamTransfer(private val inputStream: InputStream): ContentTransfer<InputStream>(inputStream) {

    override fun release() {
        IoUtils.closeStream(inputStream)
    }

    override fun writeTo(output: OutputStream): Long {
        val byteCount = IoUtils.copy(inputStream, output)
        AppLogger.info("StreamContentTransfer transfer: $byteCount, format: ${FileHelper.formatSize(byteCount)}")
        return byteCount
    }
}
