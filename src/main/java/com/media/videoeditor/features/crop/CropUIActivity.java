/*
 * Shows a crop screen for one media Uri passed in the launching intent, using an ImageCropper
 * placed in the layout's container and list views. Callers open it with start or startWithBundle,
 * which both launch it for a result with REQUEST_CODE. The optional CropBundle extra is passed to
 * the cropper as its starting state. onPause and onResume forward to the cropper. Tapping the save
 * menu item packs the cropper's rectangle and offsets into a new CropBundle and passes it, with
 * the Uri, to the cropVideo action from UiActionManager.
 */
package com.media.videoeditor.features.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;
import com.media.videoeditor.croper.helper.CropBundle;

import app.video2.UiActionManager;
import cropper.ImageCropper;

/**
 * 裁切界面
 */

public class CropUIActivity extends AppCompatActivity {

    /**
     * Holds a Uri stored as a Parcelable, not a path string; onCreate reads it with
     * getParcelableExtra.
     */
    public static final String EXTRA_PATH = "path";
    public static final int REQUEST_CODE = 4000;
    public static final String EXTRA_CROP_BUNDLE = "CropBundle";
    /**
     * Set once in onCreate and reused by saveCrop when the result is sent.
     */
    public Uri mediaUri;
    public ImageCropper cropper;
    public static final String TAG = "CropUi";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            mediaUri = getIntent().getParcelableExtra(EXTRA_PATH);
        }
        // Without a Uri the screen closes before any layout or cropper is set up.
        if (mediaUri == null) {
            Toast.makeText(this, R.string.exception_invalid_media_path, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.media_activity_crop_ui);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        FrameLayout container = findViewById(R.id.container);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The cropper is attached to views, given a listener, a source and a bundle, and only then
        // started.
        cropper = new ImageCropper(this);
        cropper.attachViews(container, recyclerView);
        // Both callbacks are empty, so size and scale changes are not acted on here.
        cropper.setCropListener(new ImageCropper.CropListener() {
            @Override
            public void onSizeChanged(int visibleWidth, int visibleHeight) {
            }

            @Override
            public void onScaleChanged(float imageScale, float cropScale) {

            }

        });
        cropper.setSource(mediaUri);

        // When the caller used start(), this extra is absent, so null is passed to setBundle as
        // is.
        CropBundle bundle = getIntent().getParcelableExtra(EXTRA_CROP_BUNDLE);
        cropper.setBundle(bundle);

        cropper.start();
    }

    /**
     * 启动裁切界面
     */
    public static void start(Activity activity, final Uri uri) {
        // Same launch as startWithBundle but without the bundle extra, so onCreate passes null to
        // cropper.setBundle.
        Intent intent = new Intent(activity, CropUIActivity.class);
        intent.putExtra(EXTRA_PATH, uri);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 启动裁切界面
     */
    public static void startWithBundle(Activity activity, final Uri uri, @Nullable CropBundle bundle) {
        Intent intent = new Intent(activity, CropUIActivity.class);
        intent.putExtra(EXTRA_PATH, uri);
        intent.putExtra(EXTRA_CROP_BUNDLE, bundle);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onPause() {
        super.onPause();
        cropper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cropper.resume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_check, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveCrop();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveCrop() {
        RectF cropRect = cropper.getCropRect();
        // A null rectangle means nothing is sent and the screen stays open.
        if (null != cropRect) {
            // Offsets stay 0 unless the user changed the crop; for example, an untouched crop
            // yields CropBundle(rect, 0, 0, false).
            int offsetX = 0;
            int offsetY = 0;
            boolean isUserCrop = cropper.isUserCropped();
            if (isUserCrop) {
                offsetX = cropper.getOffsetX();
                offsetY = cropper.getOffsetY();
            }
            CropBundle bundle = new CropBundle(cropRect, offsetX, offsetY, isUserCrop);
            UiActionManager.getInstance().getActions().cropVideo(this, mediaUri, bundle);
        }
    }
}
