/*
 * Draws a byte waveform as a chain of line segments across the view. setWaveform stores the array
 * and asks for a redraw. onDraw turns each pair of neighbouring samples into one segment in a
 * reused float buffer.
 */
package com.media.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
	public byte[] waveform;
	public float[] lines;
	public Rect bounds;
	public Paint paint;

	public VisualizerView(Context ctx) {
		super(ctx);
		bounds = new Rect();
		paint= new Paint();
		initPaint();
  }

	public final void initPaint() {
		waveform = null;
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0, 128, 255));
  }

	public void setWaveform(byte[] waveform) {
		this.waveform = waveform;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (waveform == null) return;
		// Uses four floats per segment. The buffer is replaced only when it is too small, so later
		// draws with the same or fewer samples reuse it.
		if (lines == null || lines.length < waveform.length * 4) {
			lines = new float[waveform.length * 4];
    }
		bounds.set(0, 0, getWidth(), getHeight());
		// Stops one sample before the end, so n samples give n-1 segments. With a single sample
		// the loop never runs, so nothing divides by zero.
		for (int i = 0; i < waveform.length - 1; i++) {
			// Uses integer math: a width of 300 with 4 samples puts the x points at 0, 100, 200
			// and 300.
			lines[i * 4 + 0] = bounds.width() * i / (waveform.length - 1);
			// Adding 128 and casting back to byte maps each sample onto a signed offset from the
			// middle. With a height of 200, a sample of 0 becomes -128 and lands at y 0, and a
			// sample of -128 becomes 0 and lands at y 100.
			lines[i * 4 + 1] = (bounds.height() / 2)
              + ((((byte) (waveform[i] + 128)) * (bounds.height() / 2)) / 128);
			lines[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
			lines[i * 4 + 3] = (bounds.height() / 2)
              + ((((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2)) / 128);
    }
		canvas.drawLines(lines, paint);
  }

  public VisualizerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    bounds = new Rect();
    paint = new Paint();
    initPaint();
  }

  public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    bounds = new Rect();
    paint = new Paint();
    initPaint();
  }
}
