/*
 * Converts between Uri, File and String; toFile accepts only "file" Uris with a non-null path and
 * throws IllegalArgumentException otherwise.
 */
package app.files

import android.net.Uri
import java.io.File

fun Uri.toFile(): File {
    require(this.scheme == "file") { "Uri lacks 'file' scheme: $this" }
    val path = requireNotNull(this.path) { "Uri path is null: $this" }
    return File(path)
}

fun File.toUri(): Uri{
    return Uri.fromFile(this)
}

fun String.toUri(): Uri{
    return Uri.parse(this)
}
