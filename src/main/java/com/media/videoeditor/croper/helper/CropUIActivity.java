/*
 * Lets the user pick a crop area on a media Uri and sends it back to the activity that launched
 * this screen. Callers open it with start or startWithBundle, which pass the Uri and, optionally,
 * an earlier CropBundle under REQUEST_CODE. onCreate hands both to ImageCropper, which draws the
 * preview and the ratio list. The save menu item packs the crop rect and offsets into a result.
 * Pause and resume are passed on to the cropper.
 */
package com.media.videoeditor.croper.helper;

import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;

import cropper.ImageCropper;

public class CropUIActivity extends AppCompatActivity {

    public static final String EXTRA_PATH = "path";

    public final static int REQUEST_CODE = 4000;
    public static final String EXTRA_CROP_BUNDLE = "CropBundle";
    public ImageCropper cropper;
    public Uri mediaUri;

    // Hands the selected crop area back to the caller and closes the screen.
    private void returnCropResult() {
        RectF rectF = cropper.getCropRect();
        // With no rect no result is set, so the caller gets RESULT_CANCELED while the screen still
        // closes.
        if (rectF != null) {
            int left = 0;
            int top = 0;
            // Offsets stay 0 unless the user actually changed the crop.
            boolean crop = cropper.isUserCropped();
            if (crop) {
                left = cropper.getOffsetX();
                top = cropper.getOffsetY();
            }
            Intent intent = new Intent();
            CropBundle bundle = new CropBundle(rectF, left, top, crop);
            intent.putExtra(EXTRA_CROP_BUNDLE, bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    public static void start(Activity context, Uri mediaPath) {
        Intent starter = new Intent(context, CropUIActivity.class);
        starter.putExtra(EXTRA_PATH, mediaPath);
        context.startActivityForResult(starter, REQUEST_CODE);
    }

    /**
     * Like start but also passes on an earlier crop, and a null bundle is passed through as is.
     */
    public static void startWithBundle(Activity context, Uri mediaPath, @Nullable CropBundle cropBundle) {
        Intent starter = new Intent(context, CropUIActivity.class);
        starter.putExtra(EXTRA_PATH, mediaPath);
        starter.putExtra(CropUIActivity.EXTRA_CROP_BUNDLE, cropBundle);
        context.startActivityForResult(starter, CropUIActivity.REQUEST_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a Uri the screen shows an error toast and closes before any layout or cropper
        // exists.
        if (getIntent() != null) {
            mediaUri = getIntent().getParcelableExtra(EXTRA_PATH);
        }
        if (mediaUri == null) {
            Toast.makeText(this, R.string.exception_invalid_media_path, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.media_activity_crop_ui);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        FrameLayout previewContainer = findViewById(R.id.container);
        RecyclerView rvCropperRatio = findViewById(R.id.recyclerView);
        cropper = new ImageCropper(this);
        cropper.attachViews(previewContainer, rvCropperRatio);
        cropper.setCropListener(new ImageCropper.CropListener() {
            @Override
            public void onSizeChanged(int openGlWidth, int openGlHeight) {

            }

            @Override
            public void onScaleChanged(float left, float top) {

            }
        });
        cropper.setSource(mediaUri);
        // This is null when the screen was opened with start, so setBundle then receives null.
        CropBundle cropBundle = getIntent().getParcelableExtra(EXTRA_CROP_BUNDLE);
        cropper.setBundle(cropBundle);
        // Runs after the source and bundle are set.
        cropper.start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_check, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the save item returns a crop, and other items, including home-as-up, go to the
        // superclass.
        if (id == R.id.save) {
            returnCropResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the cropper's preview in step with the activity's lifecycle.
        cropper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cropper.resume();
    }
}
