/*
 * Renders frame gains as a scrolling waveform and forwards touches, flings and redraws to a
 * WaveformListener. setupAudioData fills the height table and the rates used by the pixel and time
 * conversions. setParameters and setPlayback only store the selection, the scroll offset and the
 * cursor, so the owner must invalidate after calling them. Until setupAudioData runs, drawing
 * skips the waveform and every conversion returns 0.
 */
package com.media.videoeditor.audio.waveform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one vertical line per audio frame (one pixel column per frame), the selected range in a
 * brighter colour and the playback cursor. Positions are waveform pixels; the conversions below turn
 * them into time from the sample rate and the samples per frame.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    private WaveformListener listener;
    private final GestureDetector gestureDetector;
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int numFrames;
    private int sampleRate;
    private int samplesPerFrame;
    /**
     * A normalised height from 0 to 1 for each frame.
     */
    private float[] heights;
    private boolean initialized;

    private float selectionStart;
    private float selectionEnd;
    /**
     * The scroll position, meaning the frame index drawn at column 0.
     */
    private float offset;
    /**
     * -1 hides the playback cursor.
     */
    private int playbackPos = -1;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        selectedPaint.setColor(Color.rgb(0, 200, 180));
        unselectedPaint.setColor(Color.rgb(110, 110, 110));
        playbackPaint.setColor(Color.WHITE);
        borderPaint.setColor(Color.rgb(255, 160, 0));
        applyDensity(getResources().getDisplayMetrics().density);
        // Only onFling is overridden. The simple listener's defaults leave down and move events
        // unconsumed, so those still reach the plain touch handling below.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null) {
                    listener.waveformFling(vx);
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the loader's data in the order it fills it. Gains are scaled against the loudest frame,
     * so each frame's line height is its share of the full height.
     */
    public void setupAudioData(int numFrames, int sampleRate, int samplesPerFrame, long durationMs, int[] frameGains) {
        this.numFrames = numFrames;
        this.sampleRate = sampleRate;
        this.samplesPerFrame = samplesPerFrame;
        // The maximum is taken over the whole array, including entries beyond numFrames.
        int maxGain = 0;
        for (int gain : frameGains) {
            maxGain = Math.max(maxGain, gain);
        }
        heights = new float[numFrames];
        for (int i = 0; i < numFrames && i < frameGains.length; i++) {
            // Example: gains 40 and 160 give heights 0.25 and 1. An all-zero list gives zero
            // heights rather than dividing by zero.
            heights[i] = maxGain > 0 ? frameGains[i] / (float) maxGain : 0;
        }
        initialized = true;
        invalidate();
    }

    /**
     * Waveform lines stay one pixel wide to match one frame per column; the cursor and selection
     * borders scale with density.
     */
    public void applyDensity(float density) {
        selectedPaint.setStrokeWidth(1);
        unselectedPaint.setStrokeWidth(1);
        playbackPaint.setStrokeWidth(2 * density);
        borderPaint.setStrokeWidth(1.5f * density);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The width of the whole waveform in pixels: one per frame. */
    public int maxPos() {
        return numFrames;
    }

    public float millisecsToPixels(double millis) {
        if (!initialized) {
            return 0;
        }
        // Pixels are frames, so 1000 ms at 44100 Hz with 1152 samples per frame is 44100 / 1152 ≈
        // 38.3 pixels.
        return (float) (millis * sampleRate / (1000.0 * samplesPerFrame));
    }

    public float pixelsToMillisecs(double pixels) {
        if (!initialized) {
            return 0;
        }
        return (float) (pixels * 1000.0 * samplesPerFrame / sampleRate);
    }

    public double pixelsToSeconds(double pixels) {
        if (!initialized) {
            return 0;
        }
        return pixels * samplesPerFrame / sampleRate;
    }

    public float secondsToFrames(double seconds) {
        if (!initialized) {
            return 0;
        }
        // Gives the same value as millisecsToPixels for the same time, since one frame is one
        // pixel.
        return (float) (seconds * sampleRate / samplesPerFrame);
    }

    public void setParameters(float start, float end, float offset) {
        this.selectionStart = start;
        this.selectionEnd = end;
        this.offset = offset;
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling consumed here is not also reported as a touch end.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initialized) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            float center = height / 2f;
            int start = (int) offset;
            // Draws only the visible columns, stopping at the view's width or at the last frame.
            // Negative frames, from a negative offset, are skipped.
            for (int x = 0; x < width && start + x < numFrames; x++) {
                int frame = start + x;
                if (frame < 0) {
                    continue;
                }
                // The selection is half-open, so the frame at selectionEnd is already drawn as
                // unselected.
                Paint paint = frame >= selectionStart && frame < selectionEnd ? selectedPaint : unselectedPaint;
                // Scaled to half the height minus one pixel and never below 1, so a silent frame
                // still shows a short line.
                float h = Math.max(1, heights[frame] * (center - 1));
                canvas.drawLine(x, center - h, x, center + h, paint);
            }
            // The borders and the cursor are placed in view coordinates by subtracting the scroll
            // offset, even when that puts them off screen.
            canvas.drawLine(selectionStart - offset, 0, selectionStart - offset, height, borderPaint);
            canvas.drawLine(selectionEnd - offset, 0, selectionEnd - offset, height, borderPaint);
            if (playbackPos >= 0) {
                canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);
            }
        }
        if (listener != null) {
            // Called on every draw, including before any data is set.
            listener.waveformDraw();
        }
    }
}
