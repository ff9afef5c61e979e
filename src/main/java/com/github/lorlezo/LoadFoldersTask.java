/*
 * Loads the folder list for one media kind off the main thread and hands it to
 * ImageSelectorActivity.onFoldersLoaded. The activity is held through a weak reference, so the
 * task does not keep it alive. Once the activity is collected, the background step returns null
 * and the result step delivers nothing.
 */
package com.github.lorlezo;

import android.content.ContentResolver;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.androidx.picker.MediaFolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.media4.MediaQuery;

public class LoadFoldersTask extends AsyncTask<Void, Void, ArrayList<MediaFolder>> {
    public final int type;
    public WeakReference<ImageSelectorActivity> activityRef;

    public LoadFoldersTask(@NonNull ImageSelectorActivity activity, int type) {
        this.activityRef = new WeakReference<>(activity);
        this.type = type;
    }

    @Override
    public ArrayList<MediaFolder> doInBackground(Void... params) {
        ImageSelectorActivity activity = activityRef.get();
        if (activity == null) return null;
        ContentResolver resolver = activity.getContentResolver();

        String allFolderName = activity.getString(R.string.cl_all);
        // Code 4 selects audio and code 0 selects video; every query labels its all-items folder
        // with the cl_all string.
        if (type == 4) {
            return new MediaQuery.Builder(resolver).audio().queryFolders(allFolderName);
        }
        if (type == 0) {
            return new MediaQuery.Builder(resolver).videos().queryFolders(allFolderName);
        }
        // Every other type is an image query, optionally filtered by GIF
        MediaQuery.Builder builder = new MediaQuery.Builder(resolver).images();
        // Among images, 3 keeps only GIFs, 2 drops GIFs, and 1 or any other value leaves the query
        // unfiltered.
        if (type != 1) {
            if (type == 3) {
                builder.includeMimeTypes(new String[]{"image/gif"});
            } else if (type == 2) {
                builder.excludeMimeTypes(new String[]{"image/gif"});
            }
        }
        return builder.queryFolders(allFolderName);
    }

    @Override
    public void onPostExecute(ArrayList<MediaFolder> folders) {
        super.onPostExecute(folders);
        ImageSelectorActivity activity = activityRef.get();
        // Skips delivery when the activity is gone, so onFoldersLoaded never runs on a collected
        // activity.
        if (activity != null) {
            activity.onFoldersLoaded(folders);
        }
    }
}
