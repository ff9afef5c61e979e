package app.media.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.androidx.media.MediaUriInfo;

import app.media3.MediaStoreHelper;
import app.assets.AssetPaths;
import uripath.MediaScanUtils;
import uripath.UriPathResolver;
import output.MediaOutputFile;

import java.io.File;

public class PaletteOutputFile extends MediaOutputFile {

    public static final String paletteFileName = "gif_palette.png";

    public PaletteOutputFile(Context context, String fileName, String destDir, Uri sourceUri) {
        super(context, fileName, destDir, sourceUri);
    }

    @Override
    public File getCacheFile() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new File(MediaStoreHelper.buildMediaPath(getDirPath(), getFileName(), Build.VERSION_CODES.LOLLIPOP));
        } else {
            return super.getCacheFile();
        }
    }

    @Override
    public String getRealPathFromUri(Uri uri) {
        // From Q on, null is returned. Before Q the path resolver is tried first, then the data
        // value from queryMediaInfo, and null comes back when both are empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String realPath = UriPathResolver.getPath(context, uri);
            if (!TextUtils.isEmpty(realPath)) {
                return realPath;
            } else {
                MediaUriInfo mediaInfo = AssetPaths.queryMediaInfo(context, uri);
                if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.getData())) {
                    return mediaInfo.getData();
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    public final boolean isOutsideAppDir(File file) {
        if (context == null) {
            return false;
        }
        String filesAbsPath = context.getFilesDir().getAbsolutePath();
        // A null file or null context counts as inside. The test is a prefix match on the absolute
        // path of the files directory.
        return file != null && !file.getAbsolutePath().startsWith(filesAbsPath);
    }

    @Override
    public Uri getUriForFile(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && isOutsideAppDir(file)) {
            if (file.exists()) {
                MediaScanUtils.scanFile(context, file.getAbsolutePath());
                return Uri.fromFile(file);
            } else {
                return null;
            }
        } else {
            return super.getUriForFile(file);
        }
    }

    public File getPaletteFile() {
        // Every instance uses the same name, so outputs that share a destDir share one palette
        // file.
        return new File(destDir, paletteFileName);
    }
}
