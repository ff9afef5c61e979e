/*
 * Reuses the trimming screen and changes only its title and its saveRange. Saving passes the
 * selected time range and both trim times, with the inherited URI, to the shared makeTrimmedGif
 * action.
 */
package com.media.videoeditor.features;

import android.os.Bundle;

import com.media.videoeditor.R;
import com.media.videoeditor.features.trim.VideoTrimActivity;

import androidx.annotation.Nullable;

import app.video2.UiActionManager;

import timeline.TimeRange;

public class VideoToGifActivity extends VideoTrimActivity {

	@Override
	public void saveRange() {
		TimeRange timeRange = getTimeRange();
		long[] trimTimes = getTrimTimes();
		UiActionManager.getInstance().getActions().makeTrimmedGif(this, videoUri, timeRange, trimTimes[0], trimTimes[1]);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.cl_video_to_gif);
	}
}
