/*
 * Re-encodes a bitmap into an output stream in the format chosen by its MIME type, and recycles
 * the bitmap on release.
 */
package app.transfer

import android.graphics.Bitmap
import app.media3.AppLogger
import app.media3.ContentTransfer
import app.util.FileHelper
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * 按 MimeType 压缩写入去除元数据的 Bitmap, 注意：此具体实现有文件仅支持 JPEG|PNG|WEBP
 */
class BitmapTransfer (private val bitmap: Bitmap, val mimeType: String, val quality: Int = 100): ContentTransfer<Bitmap>(bitmap) {


    override fun release() {
        bitmap.recycle()
    }

    override fun writeTo(output: OutputStream): Long {
        // PNG ignores quality and is fixed at 100; any type other than PNG or WEBP, such as
        // "image/heic", is written as JPEG.
        if(mimeType == "image/png"){
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        } else if(mimeType == "image/webp"){
            bitmap.compress(Bitmap.CompressFormat.WEBP, quality, output)
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
        }
        // Only a FileOutputStream reports a size, read from its channel after compressing; any
        // other stream returns 0.
        if (output is FileOutputStream) {
            val size = output.channel.size()
            AppLogger.info("RemoveMetadataTransfer channelSize: ${size}, format: ${FileHelper.formatSize(size)}")
            return size
        }
        return 0L
    }
}
