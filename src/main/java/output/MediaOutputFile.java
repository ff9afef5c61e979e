/*
 * Prepares the files around one ffmpeg run. getInputFile supplies a readable input, and
 * getOutputFile empties the cache slot that ffmpeg writes. getResultUri then publishes what was
 * written. getOutputFile must run before getResultUri, because it stores the file that
 * getResultUri later checks and publishes. Publishing deletes the cache copy, so a second call to
 * getResultUri returns null.
 */
package output;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.media3.AppLogger;
import app.media3.MediaStoreHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One output of an ffmpeg job: the input as a readable file, a file for ffmpeg to write, and the
 * Uri of the published result. By default the input is copied from its Uri into the app's cache
 * and the output, written in the cache, is published through MediaStore into the destination
 * directory; subclasses may use real paths instead.
 */
public class MediaOutputFile {
    public final Context context;
    public final String fileName;
    public final String destDir;
    public final Uri sourceUri;
    /**
     * Set only by getOutputFile and read by getResultUri; it stays null until getOutputFile has
     * run.
     */
    private File outputFile;

    public MediaOutputFile(Context context, String fileName, String destDir, Uri sourceUri) {
        this.context = context;
        this.fileName = fileName;
        this.destDir = destDir;
        this.sourceUri = sourceUri;
    }

    public String getDirPath() {
        return destDir;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isValid() {
        // True only when the context and source are present and both the name and the destination
        // directory are non-empty.
        return context != null && sourceUri != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(destDir);
    }

    /** Where ffmpeg writes the output. */
    public File getCacheFile() {
        return new File(new File(context.getCacheDir(), "output"), fileName);
    }

    /** The file path behind a Uri when it can be read directly, else null. */
    public String getRealPathFromUri(Uri uri) {
        // This class always returns null here, so getInputFile always copies unless a subclass
        // overrides this method.
        return null;
    }

    /** The published Uri of a finished output file, or null. */
    public Uri getUriForFile(File file) {
        Uri uri = MediaStoreHelper.copyToMediaStore(context.getContentResolver(), file, destDir, fileName);
        // The cache copy is deleted only after MediaStore returns a Uri; on a failed publish the
        // file stays and null is returned.
        if (uri != null && !file.delete()) {
            AppLogger.warning("MediaOutputFile --> cache file not deleted: " + file);
        }
        return uri;
    }

    /** The input as a file: its real path, or a copy of its content in the cache. */
    public File getInputFile() {
        String path = getRealPathFromUri(sourceUri);
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return new File(path);
        }
        // The copy is named after the Uri's last segment, for example "57" for a Uri ending in
        // /57, or "input" when there is none. A later copy with the same name overwrites the
        // earlier one.
        String name = sourceUri.getLastPathSegment();
        File input = new File(new File(context.getCacheDir(), "input"), TextUtils.isEmpty(name) ? "input" : name);
        File dir = input.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        // Streams the content in 64 KiB chunks. A null stream or a read error lands in the catch
        // below.
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri); OutputStream out = new FileOutputStream(input)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (Exception e) {
            // A failed copy is only logged. The file is still returned, so it may be absent or
            // hold part of the content.
            AppLogger.error("MediaOutputFile --> input copy failed: " + e);
        }
        return input;
    }

    /** An empty place for the output; an earlier file of that name is removed. */
    public File getOutputFile() {
        outputFile = getCacheFile();
        File dir = outputFile.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        // Removes a leftover output of the same name so ffmpeg starts from an empty path.
        if (outputFile.exists()) outputFile.delete();
        return outputFile;
    }

    public Uri getResultUri() {
        // Null when getOutputFile was never called or ffmpeg produced no file.
        if (outputFile == null || !outputFile.exists()) return null;
        return getUriForFile(outputFile);
    }
}
