/*
 * Shows, in a four-column grid, every entry of the folder whose path comes in the intent, handing
 * their absolute paths to ImageAdapter.
 */
package com.media.videoeditor.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.adapter.ImageAdapter;

import com.media.videoeditor.R;

import androidx.annotation.Nullable;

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
        TextView textView = findViewById(R.id.tvInstruction);
        int spanCount = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // relaying itself out.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        String filepath = getIntent().getStringExtra(EXTRA_FILEPATH);
        ArrayList<String> images = new ArrayList<>();
        // A missing extra lists nothing, as a missing or unreadable folder does.
        File file = new File(filepath == null ? "" : filepath);
        // When the extra is missing, the label shows the text null.
        textView.setText("Images stored at path " + filepath);
        File[] files = file.listFiles();
        // Entries are added in the order listFiles gives, which is not sorted, and any subfolders
        // are included too.
        if (files != null) {
            for (File image : files) {
                images.add(image.getAbsolutePath());
            }
        }
        recyclerView.setAdapter(new ImageAdapter(images));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
