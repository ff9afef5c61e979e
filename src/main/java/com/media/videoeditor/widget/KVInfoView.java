/*
 * Compound view that shows a key text next to a value text. Each constructor inflates
 * layout_kv_info and looks up its key and value TextViews, and the setters then fill those views.
 */
package com.media.videoeditor.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.videoeditor.R;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class KVInfoView extends LinearLayout {
  public KVInfoView(Context context) {
    super(context);
    initViews();
  }

  public KVInfoView(Context context, @Nullable AttributeSet attributeSet) {
    super(context, attributeSet);
    initViews();
  }

  public KVInfoView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
    initViews();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public KVInfoView(
      Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    super(context, attributeSet, defStyleAttr, defStyleRes);
    initViews();
  }

  public TextView keyView;
  public TextView valueView;

  /**
   * Inflates with this view as the root and attaches the result, so the key and value ids are
   * found among this view's own children. All four constructors call it, so both fields are looked
   * up before any setter runs.
   */
  public final void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_kv_info, this);
    keyView = findViewById(R.id.key);
    valueView = findViewById(R.id.value);
  }

  public TextView getKeyView() {
    return keyView;
  }

  public TextView getValueView() {
    return valueView;
  }

  /**
   * When no key view was found, the call does nothing instead of throwing.
   */
  public void setKey(CharSequence text) {
    if (keyView != null) {
      keyView.setText(text);
    }
  }

  /**
   * Sets the key, then the value. Each half is skipped on its own if its view is missing.
   */
  public void setKeyValue(CharSequence key, CharSequence value) {
    setKey(key);
    setValue(value);
  }

  public void setValue(CharSequence text) {
    if (valueView != null) {
      valueView.setText(text);
    }
  }
}
