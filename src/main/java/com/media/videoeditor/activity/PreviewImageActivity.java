/*
 * Shows, in a four-column grid, every entry of the folder whose path comes in the intent, passing
 * each absolute path to ImageAdapter. The up button closes the screen.
 */
package com.media.videoeditor.activity;

import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;
import com.media.videoeditor.adapter.ImageAdapter;

import java.io.File;
import java.util.ArrayList;

public class PreviewImageActivity extends AppCompatActivity {
  public static final String EXTRA_FILEPATH = "filepath";

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    TextView tvInstruction = findViewById(R.id.tvInstruction);
    // With four columns, a folder of 6 files shows one full row of 4 and a second row of 2.
    GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
    RecyclerView recyclerView = findViewById(R.id.recycler_view);
    // Fixed size tells the list that changes to its items never resize the view itself.
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(mLayoutManager);

    String filepath = getIntent().getStringExtra(EXTRA_FILEPATH);
    ArrayList<String> list = new ArrayList<>();
    // A missing extra lists nothing, as a missing folder does.
    File image = new File(filepath == null ? "" : filepath);

    tvInstruction.setText("Images stored at path " + filepath);

    // listFiles() returns null when the path is missing or not a directory
    File[] files = image.listFiles();
    if (files != null) {
      // Every entry is listed, subfolders too, in the order listFiles returns, which the file API
      // does not guarantee.
      for(File file : files) {
        list.add(file.getAbsolutePath());
      }
    }

    ImageAdapter imageAdapter = new ImageAdapter(list);
    recyclerView.setAdapter(imageAdapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up finishes the screen, and the superclass result is still returned.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }
}
