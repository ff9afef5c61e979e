/*
 * Lets the user choose a target format for one audio file, passed as the "uri" extra, and hands
 * the conversion off. onCreate checks the Uri, its media info and the source extension, and
 * finishes early if any check fails. It then shows the title, duration and path, and builds one
 * radio button for each offered format except the source's own. The save button runs
 * performConvert, which reads the checked button's label, builds an output name with that
 * extension and passes the Uri and name to the launcher registered in UiActionManager.
 */
package com.media.videoeditor.audio;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.audio.AudioFormats;

import app.media.editor.OutputFiles;

import app.media5.MediaPaths;

import app.video2.UiActionManager;

import com.androidx.media.MediaUriInfo;
import com.media.videoeditor.R;
import com.media.videoeditor.ui.activity.BaseActivity;

import display.DensityUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.media3.AppLogger;

import app.assets.AssetPaths;

public class AudioConvertActivity extends BaseActivity {
  public Uri uri;
  public MediaUriInfo mediaInfo;

  public RadioGroup formatGroup;
  public Button saveButton;

  public TextView titleView;
  public TextView durationView;
  public TextView pathView;

  public String extension;
  public ArrayList<String> formats;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audio_convert);

    Intent intent = getIntent();
    if (intent != null) {
      // With no intent or no "uri" extra, uri stays null and the screen closes just below.
      uri = intent.getParcelableExtra("uri");
    }
    if (uri == null) {
      finish();
      return;
    }
    // A null result means the Uri could not be read as audio, so a toast explains and the screen
    // closes.
    mediaInfo = AssetPaths.queryMediaInfo(this, uri, "audio/*");
    if (mediaInfo == null) {
      Toast.makeText(this, R.string.exception_invalid_media_path, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    setToolbarTitle(getString(R.string.cl_audio_converter));
    formatGroup = findViewById(R.id.rg_format);
    saveButton = findViewById(R.id.save);

    titleView = findViewById(R.id.title);
    durationView = findViewById(R.id.duration);
    pathView = findViewById(R.id.path);

    titleView.setText(String.format(Locale.getDefault(), "%s:  %s", getString(R.string.title), mediaInfo.getDisplayName()));
    String durationText = MediaPaths.formatDuration(mediaInfo.getDuration());
    durationView.setText(String.format(Locale.getDefault(), "%s:  %s", getString(R.string.duration), durationText));
    pathView.setText(String.format(Locale.getDefault(), "%s:  %s", getString(R.string.path), mediaInfo.getPath()));

    // For "song.MP3" this gives "mp3". That value decides both whether conversion is allowed and
    // which format button is left out.
    extension = getExtension(mediaInfo.getDisplayName()).toLowerCase();
    if (!isSupportedFormat(extension)) {
      Toast.makeText(this, String.format(Locale.getDefault(), "%s: %s", getString(R.string.exception_format_not_supported), extension),
              Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    formats = new ArrayList<>();
    formats.add(getString(R.string.mp3));
    formats.add(getString(R.string.aac));
    formats.add(getString(R.string.m4a));
    formats.add(getString(R.string.wav));

    int height = DensityUtils.dp2px(this, 42.0F);
    // A label equal to the source extension, ignoring case, gets no button. A source matching one
    // of the four labels is therefore offered the other three, each 42dp tall, in list order.
    for (int i = 0; i < formats.size(); i++) {
      String s = formats.get(i);
      if (s.equalsIgnoreCase(extension)) {
        continue;
      }
      RadioButton button = new RadioButton(this);
      button.setTextColor(Color.WHITE);
      button.setBackgroundResource(getSelectableBackgroundResId());
      button.setText(s);
      RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, height);
      formatGroup.addView(button, layoutParams);
    }

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        performConvert();
      }
    });

    // Clicking the first button checks it, so a format is already selected before save can be
    // pressed.
    formatGroup.getChildAt(0).performClick();
  }

  /**
   * Scans the group for the checked RadioButton and takes its label as the output format. If
   * nothing is checked, the format stays empty and an error toast is shown instead of converting.
   */
  public final void performConvert() {
    int childCount = formatGroup.getChildCount();
    String outputFormat = "";
    for (int i = 0; i < childCount; i++) {
      View child = formatGroup.getChildAt(i);
      if (child instanceof RadioButton) {
        RadioButton radioButton = (RadioButton) child;
        if (radioButton.isChecked()) {
          outputFormat = radioButton.getText().toString();
          break;
        }
      }
    }

    if (TextUtils.isEmpty(outputFormat)) {
      Toast.makeText(this, R.string.exception_unknown_error, Toast.LENGTH_SHORT).show();
      return;
    }

    // A checked label of "AAC" becomes the suffix ".aac", and OutputFiles builds the file name
    // around that suffix.
    String outputFile = OutputFiles.buildTimestampFileName("." + outputFormat.toLowerCase());
    AppLogger.log("outputFormat: " + outputFormat + " filename: " + outputFile);
    UiActionManager.getInstance().getActions().convertAudio(this, uri, outputFile);
  }

  /**
   * Returns true only when the extension matches an entry of AudioFormats.getSupportedFormats(),
   * ignoring case. An empty extension is rejected without reading the list.
   */
  public final boolean isSupportedFormat(String extension) {
    if (TextUtils.isEmpty(extension)) {
      return false;
    }

    String[] supportedFormats = AudioFormats.getSupportedFormats();
    for (String format : supportedFormats) {
      if (format.equalsIgnoreCase(extension)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 获取文件后缀名
   */
  public final String getExtension(String filePath) {
    // Takes everything after the last dot. With no dot, lastIndexOf gives -1, so the whole name
    // comes back: "track" stays "track". A null name lands in the catch and yields the empty
    // string.
    try {
      return filePath.substring(filePath.lastIndexOf(".") + 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Resolves the theme's selectableItemBackground attribute to a resource id, giving each
   * generated button the platform's touch feedback.
   */
  public final int getSelectableBackgroundResId() {
    int attrId = android.R.attr.selectableItemBackground;
    TypedValue outValue = new TypedValue();
    getTheme().resolveAttribute(attrId, outValue, true);
    return outValue.resourceId;
  }
}
