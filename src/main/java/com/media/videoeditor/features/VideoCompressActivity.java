/*
 * Reads a video URI from the launching intent and fills one CompressSource with the video's
 * bitrates, dimensions, duration, rotation and file size. It then shows a thumbnail with the
 * resolution, size and duration, and sets up three tabs: two preset-quality fragments and a custom
 * one. The tabs page through fragments that are built once, and those fragments can reach the
 * shared parameters through getCompressParams. loadVideoParams must run before the text views are
 * filled, because they read the values it stores.
 */
package com.media.videoeditor.features;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidx.media.MediaUriInfo;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;

import util.VideoInfo;
import app.media.VideoUtils;
import app.media5.MediaMetadataHelper;
import app.media5.TimeFormatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

import video.compress.CompressSource;
import video.compress.CustomCompressFragment;
import video.compress.SimpleCompressFragment;

import util.SizeFormatter;
import app.assets.AssetPaths;

public class VideoCompressActivity extends BaseActivity {

	public static final String TAG = "VideoCompressActivity";

	public ImageView previewView;
	public TextView resolutionView;
	public TextView sizeView;
	public TextView durationView;
	public TabLayout tabLayout;
	public ViewPager viewPager;

	public Uri videoUri;
	public CompressSource compressParams;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_compress);
		setToolbarTitle(getString(R.string.compress_video));

		// Without a URI nothing can be measured, so the activity finishes, and the return stops
		// the rest of setup from running on a closing activity.
		videoUri = getIntent().getParcelableExtra("uri");
		if (videoUri == null) {
			finish();
			return;
		}

		// Created before loadVideoParams, which writes into this object; the tab fragments later
		// read the same instance.
		compressParams = new CompressSource(videoUri);

		previewView = findViewById(R.id.preview);
		resolutionView = findViewById(R.id.tv_resolution);
		sizeView = findViewById(R.id.tv_size);
		durationView = findViewById(R.id.tv_duration);

		tabLayout = findViewById(R.id.tabLayout);
		viewPager = findViewById(R.id.viewpager);

		loadVideoParams();
		String[] title = new String[]{
				getString(R.string.high_quality),
				getString(R.string.low_quality),
				getString(R.string.cl_custom),
		};
		for (int i = 0; i < title.length; i++) {
			TabLayout.Tab tab = tabLayout.newTab()
					.setText(title[i]);
			// Only the first tab starts selected; setupWithViewPager below rebuilds the tabs from
			// the adapter's page titles, so title order must match fragment order.
			tabLayout.addTab(tab, i == 0);
		}

		Glide.with(this).load(videoUri).into(previewView);

		ArrayList<Fragment> fragments = new ArrayList<>();
		// true goes to the first, high-quality tab and false to the second, matching the title
		// array.
		fragments.add(createQualityFragment(true));
		fragments.add(createQualityFragment(false));
		fragments.add(new CustomCompressFragment());

		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@NonNull
			@Override
			public Fragment getItem(int i) {
				// Hands back the prebuilt instances, so index i must line up with title[i].
				return fragments.get(i);
			}

			@Nullable
			@Override
			public CharSequence getPageTitle(int position) {
				return title[position];
			}
		});

		// A limit equal to the page count keeps all three pages attached, so switching tabs does
		// not destroy a page's state.
		viewPager.setOffscreenPageLimit(fragments.size());

		tabLayout.setupWithViewPager(viewPager);

		// Width 1920 and height 1080 display as "1920x1080".
		resolutionView.setText(String.format(Locale.getDefault(),
				"%dx%d",
				compressParams.getWidth(),
				compressParams.getHeight()));
		durationView.setText(TimeFormatter.formatDuration(compressParams.getDuration()));
		sizeView.setText(SizeFormatter.formatSize(compressParams.getFileSize()));
	}

	public final void loadVideoParams() {
		// Index 0 holds the video bitrate and index 1 the audio bitrate; the log divides by
		// 1000.0, so 128000 prints as 128.0.
		double[] bitrates = VideoUtils.getBitrateInfo(this, videoUri);
		compressParams.setVideoBitrate(bitrates[0]);
		compressParams.setAudioBitrate(bitrates[1]);
		Log.d(TAG, "Bitrate video: " + (compressParams.getVideoBitrate() / 1000.0)
				+ " audio: " + (compressParams.getAudioBitrate() / 1000.0));

		VideoInfo videoInfo = MediaMetadataHelper.retrieveMetadata(this, videoUri);
		// If metadata can't be read, the dimensions, duration and rotation are left unset instead
		// of stopping the screen.
		if (videoInfo != null) {
			int[] size = videoInfo.getDimensions();
			compressParams.setWidth(size[0]);
			compressParams.setHeight(size[1]);
			compressParams.setDuration(videoInfo.duration);
			compressParams.setRotation(videoInfo.rotation);
		}
		// File size comes from a separate query; a null result leaves it unset.
		MediaUriInfo info = AssetPaths.queryMediaInfo(this, videoUri);
		if (info != null) {
			compressParams.setFileSize(info.getSize());
		}
	}

	/**
	 * Each call builds a new fragment whose quality flag travels in its arguments bundle, which
	 * the fragment manager keeps when it recreates the fragment.
	 */
	public final SimpleCompressFragment createQualityFragment(boolean quality) {
		SimpleCompressFragment fragment = new SimpleCompressFragment();
		Bundle args = new Bundle();
		args.putBoolean("quality", quality);
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
	public CompressSource getCompressParams() {
		return compressParams;
	}
}
