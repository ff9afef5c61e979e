/*
 * Hosts a crop screen for one media Uri. startCrop or startCropWithBundle launch it for a result,
 * and onCreate reads the Uri plus an optional earlier CropBundle from the intent and hands both to
 * an ImageCropper bound to the layout's container and list. When the save menu item is picked,
 * saveCrop packs the cropper's current rectangle and settings into a new CropBundle and passes it
 * with the Uri to the shared UI actions. The cropper's pause and resume follow the activity's own
 * lifecycle.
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

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.R;
import com.media.videoeditor.croper.helper.CropBundle;
import com.media.videoeditor.ui.activity.BaseActivity;

import androidx.annotation.Nullable;

import cropper.ImageCropper;

import app.video2.UiActionManager;

public class VideoCropActivity extends BaseActivity
{
	/**
	 * The Uri of media file
	 */
	public static final String EXTRA_PATH = "path";

	/**
	 * Intent key for a CropBundle that restores an earlier crop; it is absent when startCrop was
	 * used, so the read in onCreate then yields null.
	 */
	public static final String EXTRA_CROP_BUNDLE = "CropBundle";

	/**
	 * Request code shared by both launchers; the calling activity matches it in onActivityResult.
	 */
	public static final int REQUEST_CODE_CROP = 4000;

	public static final String TAG_CROP_UI = "CropUi";


	/**
	 * The Uri of the media to crop
	 */
	public Uri mediaUri;

	public ImageCropper cropper;

	public static void startCrop(Activity activity, Uri uri)
	{
		Intent intent = new Intent(activity, VideoCropActivity.class);
		intent.putExtra(EXTRA_PATH, uri);
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	public static void startCropWithBundle(Activity activity, Uri uri, @Nullable CropBundle bundle)
	{
		Intent intent = new Intent(activity, VideoCropActivity.class);
		intent.putExtra(EXTRA_PATH, uri);
		intent.putExtra(EXTRA_CROP_BUNDLE, bundle);
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * Does nothing when the cropper reports no rectangle. Rotation and ratio mode are copied only
	 * while aspect is kept; otherwise both go out as 0, so a free crop carries just its bounds.
	 */
	public final void saveCrop()
	{
		RectF bound = cropper.getCropRect();
		if (bound != null)
		{

			int rotation = 0;
			int ratioMode = 0;
			boolean keepAspect = cropper.isKeepAspect();
			if (keepAspect)
			{
				rotation = cropper.getRotation();
				ratioMode = cropper.getRatioMode();
			}

			CropBundle cropBundle = new CropBundle(bound, rotation, ratioMode, keepAspect);

			UiActionManager.getInstance()
					.getActions()
					.cropVideo(this, mediaUri, cropBundle);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getIntent() != null)
		{
			mediaUri = getIntent().getParcelableExtra(EXTRA_PATH);
		}

		// Without a Uri the screen ends before any view or cropper is created, and returning here
		// keeps the setup below from running.
		if (mediaUri == null)
		{
			Toast.makeText(this, R.string.exception_invalid_media_path, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		setContentView(R.layout.media_activity_crop_ui);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle("");

		FrameLayout container = findViewById(R.id.container);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);

		cropper = new ImageCropper(this);
		cropper.attachViews(container, recyclerView);
		cropper.setCropListener(new ImageCropper.CropListener()
		{
			@Override
			public void onSizeChanged(int visibleWidth, int visibleHeight)
			{
			}

			@Override
			public void onScaleChanged(float imageScale, float cropScale)
			{
			}
		});

		// Order is source, then bundle, then start, so the bundle (null when launched through
		// startCrop) is applied to the loaded source before cropping begins.
		cropper.setSource(mediaUri);

		CropBundle cropBundle = getIntent().getParcelableExtra(EXTRA_CROP_BUNDLE);

		cropper.setBundle(cropBundle);

		cropper.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.media_check, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		int id = menuItem.getItemId();
		// Only the save item triggers saveCrop; any other item, such as the home arrow enabled in
		// onCreate, goes to the default handling.
		if (id == R.id.save)
		{
			saveCrop();
		}
		else
		{
			return super.onOptionsItemSelected(menuItem);
		}
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		cropper.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		cropper.resume();
	}

}
