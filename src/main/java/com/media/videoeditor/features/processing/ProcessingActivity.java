/*
 * Shows the progress and then the result of one media operation described by the launching intent,
 * which IntentProcessor reads in onCreate. Progress arrives through updateProgress from any
 * thread, and onProcessed, on the UI thread, swaps the progress layout for a result layout with a
 * preview, a one-line summary and share targets. The output Uri and mediaInfo stored there are
 * shared state: getContentUri, openWithApp, the share list and the detail dialog all read them and
 * do nothing useful until they are set. An interstitial shown at start suppresses the rate prompt
 * after success.
 */
package com.media.videoeditor.features.processing;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;
import com.media.videoeditor.widget.KVInfoView;

import util.FileOpener;
import util.SizeFormatter;
import util.VideoInfo;
import util.VideoInfoReader;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.media5.TimeFormatter;
import app.common.AdHelper;
import app.common.AdManager;
import app.common.RateManager;
import app.media3.AppLogger;

import uripath.UriPathResolver;
import processor.IntentProcessor;
import intents.ShareHelper;
import share.ShareTarget;

public class ProcessingActivity extends BaseActivity implements View.OnClickListener
{
	public static final String TAG_PROCESSING = "ProcessingActivity";

	public Uri outputUri;

	public VideoInfo mediaInfo;

	public TextView infoView;

	public ImageView previewImage;

	public ProgressBar progressBar;

	public TextView progressText;

	public View resultLayout;

	public View progressLayout;

	/**
	 * Set when an interstitial is shown in onCreate; onProcessed then skips the rate prompt, so
	 * the two never follow each other.
	 */
	public boolean interstitialShown = false;

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.play)
			openWithApp();
		else if (id == R.id.info)
			showMediaInfo();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_processing);

		setupToolbar(getString(R.string.processing));

		Intent intent = getIntent();
		if (intent == null)
		{
			finish();
			return;
		}

		progressLayout = findViewById(R.id.progress_layout);
		progressBar = findViewById(R.id.progress_circular);
		progressText = findViewById(R.id.tv_progress);

		resultLayout = findViewById(R.id.result_layout);
		previewImage = findViewById(R.id.preview);
		infoView = findViewById(R.id.tv_info);

		// The result area starts hidden and stays hidden until a non-null output arrives;
		// onBackPressed uses this visibility to tell an unfinished run from a finished one.
		resultLayout.setVisibility(View.INVISIBLE);

		progressBar.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);

		findViewById(R.id.play).setOnClickListener(this);
		findViewById(R.id.info).setOnClickListener(this);
		previewImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openWithApp();
			}
		});

		setupShareList();

		// Any exception while reading the intent shows a non-cancelable dialog whose only button
		// finishes the screen.
		IntentProcessor processor = new IntentProcessor(this);
		try
		{
			processor.process(intent);
		}
		catch (Exception e)
		{
			AppLogger.d(e.getLocalizedMessage());

			new AlertDialog.Builder(this)
					.setTitle(R.string.exception_unknown_error)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					})
					.show();
		}

		// A ready interstitial is shown at once; otherwise one is requested and nothing is shown
		// on this screen.
		if (AdManager.getInstance().isInterstitialLoaded())
		{
			AppLogger.log("show interstitial success.");

			interstitialShown = true;
			AdManager.getInstance().showInterstitial(this, null);
		}
		else
		{
			AppLogger.log("show interstitial failed.");

			AdManager.getInstance().loadInterstitial(this);
		}

		AdHelper.showNativeAd(this, findViewById(R.id.ad_container));
	}

	private void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT)
				.show();
	}


	public final Uri getContentUri()
	{
		if (outputUri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(outputUri.getScheme()))
		{
			String path = outputUri.getPath();
			if (TextUtils.isEmpty(path))
				return outputUri;
			File file = new File(path);
			return UriPathResolver.resolve(this, file);
		}

		return outputUri;
	}

	/**
	 * Position matters: entry 0 is the saved notice handled locally, the middle entries carry the
	 * package each share is aimed at, and the last carries an empty package name.
	 */
	public final ArrayList<ShareTarget> buildGlobalShareTargets()
	{
		ArrayList<ShareTarget> list = new ArrayList<>();
		list.add(new ShareTarget(R.drawable.ic_check_done, getString(R.string.cl_saved), ""));
		list.add(new ShareTarget(R.drawable.facebook, "Facebook", "com.facebook.katana"));
		list.add(new ShareTarget(R.drawable.facebook_messenger, "Messager", "com.facebook.orca"));
		list.add(new ShareTarget(R.drawable.whatsapp, "WhatsApp", "com.whatsapp"));
		list.add(new ShareTarget(R.drawable.line, "line", "jp.naver.line.android"));
		list.add(new ShareTarget(R.drawable.twttier, "Twitter", "com.twitter.android"));
		list.add(new ShareTarget(R.drawable.telegram, "Telegram", "org.telegram.messenger"));
		list.add(new ShareTarget(R.drawable.more_share, getString(R.string.more), ""));

		return list;
	}

	public final ArrayList<ShareTarget> buildChinaShareTargets()
	{
		ArrayList<ShareTarget> list = new ArrayList<>();
		list.add(new ShareTarget(R.drawable.ic_check_done, getString(R.string.cl_saved), "")); //保存到手机
		list.add(new ShareTarget(R.drawable.weixin, "微信", "com.tencent.mm"));
		list.add(new ShareTarget(R.drawable.qq, getString(R.string.qq), "com.tencent.mobileqq"));
		list.add(new ShareTarget(R.drawable.weibo, "微博", "com.sina.weibo"));
		list.add(new ShareTarget(R.drawable.facebook, "Facebook", "com.facebook.katana"));
		list.add(new ShareTarget(R.drawable.whatsapp, "WhatsApp", "com.whatsapp"));
		list.add(new ShareTarget(R.drawable.twttier, "Twitter", "com.twitter.android"));
		list.add(new ShareTarget(R.drawable.more_share, getString(R.string.more), ""));
		return list;
	}

	/**
	 * Four columns, so the eight targets fill two rows. Every tap first needs mediaInfo; tap 0
	 * shows the saved path, and any other tap passes the target's package name to ShareHelper with
	 * the content Uri.
	 */
	public final void setupShareList()
	{
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(ProcessingActivity.this, 4));

		ArrayList<ShareTarget> targets = buildGlobalShareTargets();

		recyclerView.setAdapter(new ShareAdapter(targets, new ShareAdapter.ShareListener()
		{
			@Override
			public void onShare(int pos, ShareTarget target)
			{
				if (ProcessingActivity.this.mediaInfo == null)
				{
					showToast("information error");
					return;
				}

				// Only position 0 is special, so the first list entry must stay the saved notice.
				if (pos == 0)
				{
					String saved = String.format(Locale.getDefault(), "%s: %s", getString(R.string.cl_saved), ProcessingActivity.this.mediaInfo.getPath());
					Toast.makeText(ProcessingActivity.this, saved, Toast.LENGTH_LONG)
							.show();
				}
				else
				{
					String mimeType = ProcessingActivity.this.mediaInfo.getMimeType();
					ShareHelper.share(ProcessingActivity.this, ProcessingActivity.this.getContentUri(), mimeType, target.getPackageName(), ProcessingActivity.this.getString(R.string.share));
				}
			}
		}));
	}

	/**
	 * Failure only changes the title: the progress layout stays visible and the result layout
	 * stays hidden.
	 */
	@UiThread
	public void onProcessed(Uri outputUri)
	{
		if (isFinishing())
			return;

		this.outputUri = outputUri;

		if (outputUri == null)
		{
			setTitle(getString(R.string.failure));
		}
		else
		{
			setTitle(getString(R.string.success));

			progressLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);

			// Info is read from the stored output. If that read fails, the result layout is still
			// shown but no summary or preview is set.
			mediaInfo = VideoInfoReader.read(this, outputUri);
			if (mediaInfo == null)
			{
				showToast("information error");
			}
			else
			{
				AppLogger.log("MediaInformation: " + mediaInfo.toString());

				// The summary joins fields with two spaces. Audio gets size and duration over a
				// fixed album image, images get size and width x height, and videos get all three,
				// e.g. the size, then 1280x720, then the duration. Other types get only the size
				// over a gray placeholder.
				String size = SizeFormatter.formatSize(mediaInfo.getSize());

				String infoLine = size;
				if (mediaInfo.isAudio())
				{
					String durationString = TimeFormatter.formatDuration(mediaInfo.getDuration());
					infoLine = String.format(Locale.getDefault(), "%s  %s", size, durationString);
					previewImage.setImageResource(R.drawable.bg_default_album_art);
				}
				else if (mediaInfo.isImage())
				{
					int[] dimension = mediaInfo.getDimensions();
					infoLine = String.format(Locale.getDefault(), "%s  %dx%d", size, dimension[0], dimension[1]);
					Glide.with(this)
							.load(outputUri)
							.into(previewImage);
				}
				else if (mediaInfo.isVideo())
				{
					int[] dimension = mediaInfo.getDimensions();
					String durationString = TimeFormatter.formatDuration(mediaInfo.getDuration());
					infoLine = String.format(Locale.getDefault(), "%s  %dx%d  %s", size, dimension[0], dimension[1], durationString);
					Glide.with(this)
							.load(outputUri)
							.into(previewImage);
				}
				else
				{
					Drawable drawable = new ColorDrawable(Color.GRAY);
					Glide.with(this)
							.load(drawable)
							.into(previewImage);
				}

				infoView.setText(infoLine);

				if (!interstitialShown)
					RateManager.maybeShowRateDialog(this);
			}
		}
	}

	/**
	 * Callable from any thread: on the main looper the bar and text update at once, otherwise the
	 * same update is posted with runOnUiThread. The text is the bare number, so 42 shows as "42".
	 * Returns early if called before onCreate found the views.
	 */
	public void updateProgress(final int percent)
	{
		if (progressBar == null || progressText == null)
			return;

		if (Looper.myLooper() == Looper.getMainLooper())
		{
			progressBar.setProgress(percent);
			String progress = String.format(Locale.getDefault(), "%d", percent);
			progressText.setText(progress);
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setProgress(percent);
					String progress = String.format(Locale.getDefault(), "%d", percent);
					progressText.setText(progress);
				}
			});
		}
	}

	/**
	 * Silent when there is no media info yet; a toast appears only when FileOpener reports that
	 * opening the content Uri with its mime type failed.
	 */
	public final void openWithApp()
	{
		if (mediaInfo == null)
			return;

		String mimeType = mediaInfo.getMimeType();

		if (!FileOpener.openWith(this, getContentUri(), mimeType, getString(R.string.open_with)))
		{
			showToast(getString(R.string.exception_open_failed));
		}
	}

	public final void showMediaInfo()
	{
		showDetailDialog(this, mediaInfo);
	}

	/**
	 * Builds one label/value row for the detail dialog; formatLabel appends a colon to the string
	 * resource, so a label Path becomes "Path:".
	 */
	public static KVInfoView createInfoView(Context context, String title, String info)
	{
		KVInfoView view = new KVInfoView(context);
		view.setKey(title);
		view.setValue(info);
		return view;
	}

	public static String formatLabel(Context context, int resId)
	{
		return String.format(Locale.getDefault(), "%s:", context.getString(resId));
	}

	public static void addInfoRow(Context context, LinearLayout layout, int resId, String content)
	{
		KVInfoView view = createInfoView(context, formatLabel(context, resId), content);
		layout.addView(view);
	}

	/**
	 * Stacks label and value rows vertically and shows them in a dialog with only an OK button.
	 * Path and size are always listed. Resolution uses the English locale so digits stay ASCII,
	 * e.g. "1920 x 1080".
	 */
	public static void showDetailDialog(Context context, VideoInfo mediaInfo)
	{
		if (context == null || mediaInfo == null)
			return;

		int padding = context.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
		int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.dialog_padding_horizontal);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);

		addInfoRow(context, layout, R.string.path, mediaInfo.getPath());

		// Size here uses the platform file-size formatter, unlike the SizeFormatter used in the
		// result summary.
		String sizeString = Formatter.formatFileSize(context, mediaInfo.getSize());
		addInfoRow(context, layout, R.string.size, sizeString);

		if (mediaInfo.isVideo())
		{
			String dimension = String.format(Locale.ENGLISH, "%d x %d", mediaInfo.getWidth(), mediaInfo.getHeight());
			addInfoRow(context, layout, R.string.resolution, dimension);

			String durationString = TimeFormatter.formatDuration(mediaInfo.getDuration());
			addInfoRow(context, layout, R.string.duration, durationString);

			String bitrateString = String.valueOf(mediaInfo.getBitrate());
			addInfoRow(context, layout, R.string.bitrate, bitrateString);
		}
		else if (mediaInfo.isImage())
		{
			String dimension = String.format(Locale.ENGLISH, "%d x %d", mediaInfo.getWidth(), mediaInfo.getHeight());
			addInfoRow(context, layout, R.string.resolution, dimension);

			// The frame delay is the integer quotient of duration by frame count, shown in
			// milliseconds; e.g. a duration of 1000 over 8 frames gives 125, and over 3 frames
			// gives 333.
			if (mediaInfo.isAnimated())
			{
				long duration = mediaInfo.getDuration();
				int frameCount = mediaInfo.getFrameCount();
				int delay = (int) (duration / frameCount);

				String durationString = TimeFormatter.formatDuration(duration);
				addInfoRow(context, layout, R.string.duration, durationString);

				String delayString = String.format(Locale.getDefault(), "%d %s", delay, context.getString(R.string.millisecond));
				addInfoRow(context, layout, R.string.frame_delay, delayString);

				String frameCountString = String.valueOf(frameCount);
				addInfoRow(context, layout, R.string.frame_count, frameCountString);

			}
		}
		else if (mediaInfo.isAudio())
		{
			String durationString = TimeFormatter.formatDuration(mediaInfo.getDuration());
			addInfoRow(context, layout, R.string.duration, durationString);

			String bitrateString = String.valueOf(mediaInfo.getBitrate());
			addInfoRow(context, layout, R.string.bitrate, bitrateString);
		}

		new AlertDialog.Builder(context)
				.setTitle(R.string.detail)
				.setView(layout)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * The action code, source Uri and output file name go under "action", "uri" and "filename";
	 * whatever reads the intent must use the same keys.
	 */
	public static Intent createIntent(Context context, Uri sourceUri, int action, String fileName)
	{
		Intent intent = new Intent(context, ProcessingActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("uri", sourceUri);
		intent.putExtra("filename", fileName);
		return intent;
	}

	/**
	 * Until the result layout is visible, including after a failure, back asks for confirmation.
	 * The positive button is Cancel and only closes the dialog, while Exit finishes. After
	 * success, back works normally.
	 */
	@Override
	public void onBackPressed()
	{
		if (resultLayout == null || resultLayout.getVisibility() != View.VISIBLE)
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.exit_without_saving)
					.setPositiveButton(R.string.cancel, null)
					.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					})
					.show();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
