/*
 * Lists audio items from the device and opens AudioTrimActivity for the tapped one, passing its
 * Uri under AudioTrimActivity.EXTRA_URI. onCreate wires the adapter and starts LoadFoldersTask.
 * That task runs an AudioPickerLoader query off the main thread and hands the folders back to
 * showFolders on the main thread, which shows only the first folder's items.
 */
package com.media.videoeditor.audio;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import app.audio.AudioListAdapter;

import app.media4.AudioSource;

import app.listener.ItemClickListener;

import com.androidx.picker.MediaFolder;
import com.androidx.picker.MediaItem;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.media3.AppLogger;

public class AudioListActivity extends BaseActivity {
  public RecyclerView recyclerView;
  public AudioListAdapter adapter;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audio_list);
    setTitle(R.string.select_audio);

    recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new AudioListAdapter();
    adapter.setItemClickListener(new ItemClickListener<MediaItem>() {
      @Override
      public void onItemClick(View view, MediaItem item) {
        Uri uri = item.getUri();
        Intent intent = new Intent(AudioListActivity.this, AudioTrimActivity.class);
        intent.putExtra(AudioTrimActivity.EXTRA_URI, uri);
        startActivity(intent);

        String path = item.getPath();
        AppLogger.log("Audio path: " + path);
      }
    });
    recyclerView.setAdapter(adapter);
    loadFolders();
  }

  public final void loadFolders() {
    new LoadFoldersTask(this).execute();
  }

  /**
   * Called from onPostExecute. It drops the result when the activity is finishing or has no
   * adapter. Otherwise it shows the first folder's items and redraws the whole list.
   */
  public final void showFolders(ArrayList<MediaFolder> folders) {
    if (isFinishing()) {
      return;
    }
    if (adapter == null) {
      return;
    }

    MediaFolder pickerFolder = folders.get(0);
    ArrayList<MediaItem> items = pickerFolder.items;
    adapter.setItems(items);
    adapter.notifyDataSetChanged();
  }

  /**
   * Holds the activity through a WeakReference, so a pending load does not keep a closed screen in
   * memory. Both the background step and the result step stop early when the task is cancelled or
   * the activity is gone.
   */
  public static class LoadFoldersTask extends AsyncTask<Void, Void, ArrayList<MediaFolder>> {
    public WeakReference<AudioListActivity> activityRef;

    public LoadFoldersTask(AudioListActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public ArrayList<MediaFolder> doInBackground(Void... voids) {
      // An early null here reaches onPostExecute only when the task was not cancelled, and
      // showFolders then receives that null.
      if (isCancelled()) {
        return null;
      }
      AudioListActivity activity = activityRef.get();
      if (activity == null) {
        return null;
      }
      if (activity.isFinishing()) {
        return null;
      }

      AudioPickerLoader loader = new AudioPickerLoader();
      return loader.loadFolders(activity);
    }

    @Override
    public void onPostExecute(ArrayList<MediaFolder> folders) {
      super.onPostExecute(folders);
      if (isCancelled()) {
        return;
      }
      AudioListActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      activity.showFolders(folders);
    }
  }

  /**
   * Answers null for both the selection and its arguments, so this subclass adds no filter of its
   * own to AudioSource's query.
   */
  public static class AudioPickerLoader extends AudioSource {
    @Override
    public String getSelection() {
      return null;
    }

    @Override
    public String[] getSelectionArgs() {
      return null;
    }
  }
}
