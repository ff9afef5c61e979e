/*
 * Runs a media processing job while showing a circular progress indicator, then swaps to a result
 * panel that previews the output and offers open, detail and share actions. Progress and
 * completion arrive through progressListener, which clamps values and moves work onto the UI
 * thread before updateProgress and onProcessFinished touch views. onProcessFinished stores the
 * output uri in mediaUri and the metadata read from it in mediaInfo. The share grid, play button,
 * preview tap and detail dialog all read these two fields, so until processing succeeds they show
 * a toast or do nothing. From API 30 the processor is started with that callback; on older
 * versions the launching intent is passed to MediaProcessor.handle instead.
 */
package com.media.videoeditor.activity;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uripath.UriPathResolver;
import app.media5.TimeFormatter;
import com.media.videoeditor.features.processing.ShareAdapter;
import share.ShareTarget;
import lib.media.app.process.MediaProcessor;
import app.media3.AppLogger;
import util.VideoInfo;
import util.VideoInfoReader;
import util.FileOpener;
import util.SizeFormatter;
import intents.ShareHelper;
import com.bumptech.glide.Glide;

import com.media.videoeditor.R;
import com.media.videoeditor.intef.ParamsException;
import com.media.videoeditor.intef.UnsupportedIntentException;
import com.media.videoeditor.widget.KVInfoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ProcessingActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ProcessingActivity";

    /**
     * Output of processing, null until onProcessFinished receives a non-null uri; getShareUri
     * derives the uri handed to other apps from it.
     */
    public Uri mediaUri;
    /**
     * Metadata read from mediaUri after a successful finish; it stays null on failure or when the
     * read returns null, and the share, open and detail paths all check for that.
     */
    public VideoInfo mediaInfo;
    public TextView progressText;
    public View progressLayout;
    public ProgressBar progressBar;

    /**
     * Shown in place of progressLayout on success; onBackPressed uses its visibility to decide
     * whether leaving needs confirmation.
     */
    public View resultLayout;
    public ImageView typeView;
    public ImageView previewView;
    public TextView nameView;
    public TextView infoView;

    //region Methods
    public static Intent newIntent(Context context, Uri uri, int action, String fileName) {
        // Sets the extras "action", "uri" and "filename"; onCreate only checks that an intent
        // exists and, below API 30, passes it whole to MediaProcessor.handle.
        Intent intent = new Intent(context, ProcessingActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("uri", uri);
        intent.putExtra("filename", fileName);
        return intent;
    }

    /**
     * Returns null when nothing has been produced yet; uris with other schemes pass through
     * unchanged, and so does a file uri whose path is empty.
     */
    private Uri getShareUri() {
        if (mediaUri == null) return null;

        Uri uri = mediaUri;
        // file:// uris are turned into shareable content uris
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                uri = UriPathResolver.resolve(this, file);
            }
        }

        return uri;
    }

    /**
     * Eight targets that fill two rows of the four-column grid; each pairs an icon, a label and
     * the package name handed to ShareHelper.share, and the last entry has an empty package name.
     */
    private ArrayList<ShareTarget> getShareItems() {
        ArrayList<ShareTarget> items = new ArrayList<>();
        items.add(new ShareTarget(R.drawable.facebook, "Facebook", "com.facebook.katana"));
        items.add(new ShareTarget(R.drawable.facebook_messenger, "Messager", "com.facebook.orca"));
        items.add(new ShareTarget(R.drawable.whatsapp, "WhatsApp", "com.whatsapp"));
        items.add(new ShareTarget(R.drawable.line, "line", "jp.naver.line.android"));
        items.add(new ShareTarget(R.drawable.twttier, "Twitter", "com.twitter.android"));
        items.add(new ShareTarget(R.drawable.telegram, "Telegram", "org.telegram.messenger"));
        items.add(new ShareTarget(R.drawable.kakao_talk, "KakaoTalk", "com.kakao.talk"));
        items.add(new ShareTarget(R.drawable.more_share, getString(R.string.more), ""));
        return items;
    }

    /**
     * Variant list with three additional regional targets ahead of four of the default ones,
     * ending with the same empty-package entry.
     */
    private ArrayList<ShareTarget> getChineseShareItems() {
        ArrayList<ShareTarget> items = new ArrayList<>();
        items.add(new ShareTarget(R.drawable.weixin, "微信", "com.tencent.mm"));
        items.add(new ShareTarget(R.drawable.qq, getString(R.string.qq), "com.tencent.mobileqq"));
        items.add(new ShareTarget(R.drawable.weibo, "微博", "com.sina.weibo"));

        items.add(new ShareTarget(R.drawable.facebook, "Facebook", "com.facebook.katana"));
        items.add(new ShareTarget(R.drawable.whatsapp, "WhatsApp", "com.whatsapp"));
        items.add(new ShareTarget(R.drawable.twttier, "Twitter", "com.twitter.android"));
        items.add(new ShareTarget(R.drawable.telegram, "Telegram", "org.telegram.messenger"));
        items.add(new ShareTarget(R.drawable.more_share, getString(R.string.more), ""));
        return items;
    }

    private void initShareList() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Four columns, matching the eight default entries.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        ArrayList<ShareTarget> list = getShareItems();
        ShareAdapter adapter =
                new ShareAdapter(list, new ShareAdapter.ShareListener() {
                    @Override
                    public void onShare(int position, ShareTarget item) {
                        // mediaInfo is read at tap time, so taps before a successful finish only
                        // show the toast; the mime type and the uri from getShareUri both come
                        // from the finished output.
                        if (mediaInfo == null) {
                            showToast("information error");
                        } else {
                            String mimeType = mediaInfo.getMimeType();
                            ShareHelper.share(
                                    ProcessingActivity.this,
                                    getShareUri(), mimeType, item.getPackageName(), getString(R.string.share));
                        }
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    private void openResult() {
        // Does nothing before a result exists; otherwise a false return from FileOpener.openWith
        // shows a failure toast.
        if (mediaInfo == null) return;
        String mimeType = mediaInfo.getMimeType();
        boolean opened =
                FileOpener.openWith(this,
                        getShareUri(),
                        mimeType,
                        getString(R.string.open_with)
                );
        if (!opened) {
            showToast(getString(R.string.exception_open_failed));
        }
    }

    /**
     * Static so any context can use it; path and size rows always come first, then rows that
     * depend on the media kind, so info that is not video, image or audio shows only path and
     * size.
     */
    public static void showDetailDialog(Context context, VideoInfo info) {
        if (context == null || info == null) return;

        int padding = context.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
        int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.dialog_padding_horizontal);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);

        addInfoRow(context, layout, R.string.path, info.getPath());
        addInfoRow(context, layout, R.string.size,
                Formatter.formatFileSize(context, info.getSize()));
        if (info.isVideo()) {
            // Locale.ENGLISH keeps the resolution digits in ASCII form whatever the device locale
            // is.
            addInfoRow(context, layout, R.string.resolution, String.format(Locale.ENGLISH, "%d x %d",
                    info.getWidth(), info.getHeight()));
            addInfoRow(context, layout, R.string.duration, TimeFormatter.formatDuration(info.getDuration()));
            addInfoRow(context, layout, R.string.bitrate, String.valueOf(info.getBitrate()));

        } else if (info.isImage()) {
            addInfoRow(context, layout, R.string.resolution, String.format(Locale.ENGLISH, "%d x %d",
                    info.getWidth(), info.getHeight()));

            if (info.isAnimated()) {
                long duration = info.getDuration();
                int frameCount = info.getFrameCount();
                // Average per-frame delay using integer division: a duration of 1000 over 3 frames
                // gives 333, shown with the millisecond label.
                int delay = (int) (duration / frameCount);
                addInfoRow(context, layout, R.string.duration, TimeFormatter.formatDuration(duration));
                String delayText = String.format(Locale.getDefault(), "%d %s", delay, context.getString(R.string.millisecond));
                addInfoRow(context, layout, R.string.frame_delay, delayText);
                addInfoRow(context, layout, R.string.frame_count, String.valueOf(frameCount));
            }
        } else if (info.isAudio()) {
            addInfoRow(context, layout, R.string.duration, TimeFormatter.formatDuration(info.getDuration()));
            addInfoRow(context, layout, R.string.bitrate, String.valueOf(info.getBitrate()));
        }


        // The positive button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.detail)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showDetail() {
        showDetailDialog(this, mediaInfo);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Touches views, so it must run on the UI thread; progressListener posts it there. A null uri
     * marks failure, in which case only the title changes and the progress panel stays visible.
     */
    @UiThread
    public void onProcessFinished(final Uri uri) {
        // Skips all work once the activity is closing, so the views of a finishing screen are not
        // updated.
        if (isFinishing()) return;
        this.mediaUri = uri;

        if (mediaUri == null) {
            setTitle(getString(R.string.failure));
            return;
        }

        setTitle(getString(R.string.success));
        // The panels switch before metadata is read, so if reading fails the result panel is shown
        // with empty name and info.
        progressLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        mediaInfo = VideoInfoReader.read(this, mediaUri);
        if (mediaInfo == null) {
            showToast("information error");
            return;
        }
        AppLogger.debug("MediaInformation: " + mediaInfo.toString());
        nameView.setText(mediaInfo.getName());
        // The info line starts with the formatted size and then adds fields by media kind; for a
        // video it reads size, then 1920x1080, then the duration.
        String info = SizeFormatter.formatSize(mediaInfo.getSize());
        if (mediaInfo.isAudio()) {
            String duration = TimeFormatter.formatDuration(mediaInfo.getDuration());
            info = String.format(Locale.getDefault(),"%s %s", info, duration);
            previewView.setImageResource(R.drawable.bg_default_album_art);
        } else if (mediaInfo.isImage()) {
            // Only the first two entries of getDimensions are used, printed as first x second.
            int[] size = mediaInfo.getDimensions();
            info = String.format(Locale.getDefault(),"%s %dx%d", info, size[0], size[1]);
            Glide.with(this)
                    .load(mediaUri)
                    .into(previewView);
        } else if (mediaInfo.isVideo()) {
            int[] size = mediaInfo.getDimensions();
            String duration = TimeFormatter.formatDuration(mediaInfo.getDuration());
            info = String.format(Locale.getDefault(),"%s %dx%d %s", info, size[0], size[1], duration);
            Glide.with(this).load(mediaUri).into(previewView);
        } else {
            // Neither audio, image nor video: a check icon goes in the type view and the preview
            // becomes plain gray.
            typeView.setImageResource(R.drawable.save_check);
            Glide.with(this).load(new ColorDrawable(Color.GRAY)).into(previewView);
        }

        infoView.setText(info);

    }

    /**
     * Adapts processor events to the UI; from API 30 it is registered as the processor's callback.
     */
    public MediaProcessor.Callback progressListener = new MediaProcessor.Callback() {
        @Override
        public void onFinished(final Uri uri, int status, boolean success, String msg) {
            // Checked here and again in onProcessFinished, because the activity can start
            // finishing between posting the runnable and running it.
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProcessFinished(uri);
                }
            });
        }

        @Override
        public void onProgress(int progress) {
            // Clamps to the 0–100 bar range: -5 becomes 0, 130 becomes 100, and 42 stays 42.
            final int value;
            if (progress < 0) {
                value = 0;
            } else if (progress > 100) {
                value = 100;
            } else {
                value = progress;
            }
            updateProgress(value);
        }
    };
    //endregion

    //region Implemented Methods

    @Override
    public void onBackPressed() {
        // Once the result is visible, back exits normally; otherwise the user must confirm leaving
        // without saving.
        boolean resultShown = resultLayout != null && resultLayout.getVisibility() == View.VISIBLE;
        if (resultShown) {
            super.onBackPressed();
        } else {
            // The positive button labeled cancel just dismisses; only the negative exit button
            // finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.exit_without_saving)
                    .setPositiveButton(R.string.cancel, null)
                    .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processing);

        initToolbar(getString(R.string.processing));

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        progressLayout = findViewById(R.id.progress_layout);
        progressBar = findViewById(R.id.progress_circular);
        progressText = findViewById(R.id.tv_progress);

        resultLayout = findViewById(R.id.result_layout);
        typeView = findViewById(R.id.type);
        previewView = findViewById(R.id.preview);
        nameView = findViewById(R.id.tv_name);
        infoView = findViewById(R.id.tv_info);

        // INVISIBLE rather than GONE keeps the result panel's space reserved in the layout until
        // onProcessFinished shows it.
        resultLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);


        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.info).setOnClickListener(this);
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openResult();
            }
        });

        // The share grid is built before processing starts, which relies on the tap-time check of
        // mediaInfo.
        initShareList();

        // From API 30 a MediaProcessor runs with the progress callback, and the launching intent
        // is not passed to it. Older versions hand the intent to MediaProcessor.handle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MediaProcessor processor = new MediaProcessor(this);
            processor.setCallback(progressListener);
            processor.start();
        } else {
            MediaProcessor processor = new MediaProcessor(this);
            try {
                processor.handle(intent);
            } catch (UnsupportedIntentException | ParamsException e) {
                e.printStackTrace();
                // Either exception shows a non-cancelable dialog whose only button closes the
                // activity, so the user is not left on a progress screen that will not advance.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.exception_unknown_error)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Play opens the output in another app, the same as tapping the preview.
        if (id == R.id.play) {
            openResult();
        } else if (id == R.id.info) {
            showDetail();
        }
    }

    //endregion
    public void updateProgress(final int progress) {
        // Ignores updates that arrive before onCreate has bound the views.
        if (progressBar == null || progressText == null) return;
        // Updates directly on the main thread and posts to it otherwise, so callers on any thread
        // may use this.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            progressBar.setProgress(progress);
            // The text shows the bare number with no percent sign.
            progressText.setText(String.format(Locale.getDefault(), "%d", progress));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                    progressText.setText(String.format(Locale.getDefault(), "%d", progress));
                }
            });
        }
    }

    /**
     * Adds one key/value row to the dialog layout, with the key formatted by formatKey.
     */
    public static void addInfoRow(Context context, LinearLayout layout, int stringId, String value) {
        String key = formatKey(context, stringId);
        KVInfoView view = createInfoView(context, key, value);
        layout.addView(view);
    }

    public static KVInfoView createInfoView(Context context, String key, String value) {
        KVInfoView view = new KVInfoView(context);
        view.setKey(key);
        view.setValue(value);
        return view;
    }

    public static String formatKey(Context context, int id) {
        String value = context.getString(id);
        // A label such as Path becomes Path: with a trailing colon.
        return String.format(Locale.getDefault(), "%s:", value);
    }
}
