/*
 * Lets the user pick a time range on an audio waveform with two draggable markers, and plays the
 * audio from a chosen point. Marker positions and scroll offset are kept in waveform pixels and
 * converted to milliseconds through the WaveformView. updateLayout is the central step: it
 * advances the playback cursor, applies fling or scroll easing, pushes the range to the waveform
 * and places both markers. Marker and waveform listeners change the shared fields and then call
 * updateLayout, and a 100 ms handler loop reports start, end and range changes, rounded to 100 ms,
 * to the WaveRangeListener. setAudioData must run before positions mean anything, and loadAudio's
 * worker thread must finish preparing before playback can start.
 */
package com.media.videoeditor.audio.waveform;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import app.media5.TimeFormatter;

import com.media.videoeditor.R;
import com.media.videoeditor.audio.waveform.view.MarkerView;
import com.media.videoeditor.audio.waveform.view.WaveformView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * 自定义的音频波形范围选择VIEW控件。
 * 拖动滑动范围条等操作。
 * 里面含有两个滑动拖动范围器
 */
public class WaveRangeView extends FrameLayout {
    public static final String TAG = "WaveRangeView";
    /**
     * Length of the loaded audio in milliseconds, set from the player's prepared callback; it
     * stays 0 until then.
     */
    public int duration = 0;
    /**
     * Measured waveform width in pixels, refreshed on each waveform draw; half of it is used to
     * center a position in the view.
     */
    public int waveformWidth;
    /**
     * Largest pixel position on the waveform, and the upper bound used by clampToRange and the
     * offset limits.
     */
    public float maxPos;
    /**
     * Values last reported by updateRunnable; -1 never equals a clamped position, so the first
     * poll reports both markers.
     */
    public float lastStartPos;
    public float lastEndPos;
    /**
     * Fling speed; each updateLayout moves the offset by a thirtieth of it and lowers its size by
     * 80 until it reaches 0.
     */
    public int flingVelocity;
    /**
     * Waveform pixel shown at the left edge of the view; offsetGoal is the target that offset
     * eases toward when no fling is running.
     */
    public float offset;
    public float offsetGoal;
    public boolean touching;
    /**
     * X position where the current touch began, with the offset and marker positions saved at that
     * moment, so moves are applied as deltas from the start of the touch.
     */
    public float touchX;
    public float touchStartOffset;
    public float startPosAtDragStart;
    public float endPosAtDragStart;
    /**
     * Time of the waveform touch-down, used to tell a tap (under 300 ms) from a drag.
     */
    public long touchDownTime;
    /**
     * Mirror the markers' alpha state so that hiding and showing happen only when the state
     * changes.
     */
    public boolean startMarkerVisible;
    public boolean endMarkerVisible;
    /**
     * Range markers in waveform pixels, kept within 0..maxPos by the drag and key handlers.
     */
    public float startPos;
    public float endPos;
    /**
     * Absolute bounds, in milliseconds, of the current playback; updateLayout stops at
     * playEndMillis and the seek methods keep within them.
     */
    public float playStartMillis;
    public float playEndMillis;
    public float playStartOffset; // Number of ms into the song playback started

    /**
     * Pixel gaps that place the start marker near the top and the end marker near the bottom; 10
     * dp each.
     */
    public int markerTopMargin;
    public int markerBottomMargin;


    /**
     * Callbacks fired by the polling loop with values rounded to 100 ms, and by
     * notifyPlayStateChanged for play state.
     */
    public interface WaveRangeListener {

        /**
         * 开始位置（毫秒）已更改
         *
         * @param millis
         */
        void onStartMillisChanged(int millis);

        /**
         * 结束位置（毫秒）已更改
         *
         * @param millis
         */
        void onEndMillisChanged(int millis);

        /**
         * 拖动区间范围长度（毫秒）已更改
         *
         * @param millis
         */
        void onRangeChanged(int millis);

        /**
         * Receives the new playing flag after each start or stop of playback.
         */
        void onPlayingChanged(boolean playing);

    }

    /*-----参数设置-----*/
    public float density;

    /**
     * Null until loadAudio's worker thread has prepared a player; startPlayback returns early
     * while it is null.
     */
    public MediaPlayer mediaPlayer;

    public WaveformView waveform;
    public MarkerView startMarker;
    public MarkerView endMarker;
    public WaveRangeListener listener;
    /**
     * Set by keyboard marker moves; while true, waveformDraw does not chase offsetGoal unless
     * playing or flinging.
     */
    public boolean markerMoving;
    public boolean playing;
    /**
     * Runs the polling loop and the delayed marker updates; release sets it to null, which ends
     * the polling loop.
     */
    public Handler handler;
    public Uri audioUri;

    /**
     * Each constructor passes its arguments to FrameLayout and then builds the children through
     * initView.
     */
    public WaveRangeView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public WaveRangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public WaveRangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public WaveRangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflating the layout into this view must come first, since the findViewById calls below look
     * up the inflated waveform and markers. With density 2.0, both margins become 20 px. The
     * listener is still null during construction, so the play-state notification here reaches no
     * one.
     */
    public final void initView(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_wave_range, this);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        markerTopMargin = (int) (10 * density);
        markerBottomMargin = (int) (10 * density);
        notifyPlayStateChanged();
        //播放波形控件设置，负责计算声音文件生成的波形的左右位置等值
        waveform = findViewById(R.id.waveform);
        waveform.setListener(waveformListener);
        maxPos = 0;
        lastStartPos = -1;
        lastEndPos = -1;

        //左右竖线界限设置
        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(markerListener);
        startMarker.setImageAlpha(255);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        //右侧线，初始化和左绑定都是同一个
        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(markerListener);
        endMarker.setImageAlpha(255);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;
        //负责手势在移动时，同时更新竖线在相应控件的位置等
        updateLayout();
        mediaPlayer = null;
        playing = false;
        markerMoving = false;
        handler = new Handler();
        //延时100ms获取并返回改变后的更新值。
        handler.postDelayed(updateRunnable, 100);
    }


    /**
     * 设置音频文件绘制波形图时的细节设置，
     * 波形，高度，最大位置等
     */
    public void setAudioData(int numFrames, int sampleRate, int samplesPerFrame, long durationMs, int[] frameGains) {
        //设置声音文件波形绘制的数据，总音频的多少帧，帧数等
        waveform.setupAudioData(numFrames, sampleRate, samplesPerFrame, durationMs, frameGains);
        //设置密度值
        waveform.applyDensity(density);

        //设置放置两个滑动条的最后一个位置
        maxPos = waveform.maxPos();

        //重置位置与滑动状态
        lastStartPos = -1;
        lastEndPos = -1;
        touching = false;
        offset = 0;
        offsetGoal = 0;
        flingVelocity = 0;
        resetRange();
        updateLayout();
    }


    /**
     * 用于在最后阶段释放该播放器使用的资源
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler = null;
        waveform = null;
    }


    /**
     * 重置开始-结束范围点
     */
    public void resetRange() {
        // Selects the whole audio, from pixel 0 to maxPos.
        startPos = 0;
        endPos = maxPos;
    }

    /**
     * 设置音频文件的开始位置
     */
    public void setStartPosition(int millis) {
        startPos = waveform.millisecsToPixels(millis); //实时绘制按时间毫校方算的起始线位置
        Log.d(TAG, "设置起点位置1：" + startPos);
        updateLayout();
        Log.d(TAG, "设置起点位置2：" + startPos);
    }

    /**
     * 设置音频文件的结束位置
     */
    public void setEndPosition(int millis) {
        endPos = waveform.millisecsToPixels(millis); //实时绘制按时间毫校方算的结束线位置
        updateLayout();
    }

    /**
     * 获取音频文件的长度
     *
     * @return
     */
    public int getDuration() {
        // Stays 0 until the player started by loadAudio has been prepared.
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 加载音频文件并创建播放器
     *
     * @param uri
     */
    public void loadAudio(Uri uri) {
        // The player of an earlier file is let go before the new one loads.
        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        this.audioUri = uri;
        // loadAudio returns at once; mediaPlayer and duration are assigned later from this worker
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // prepare() blocks, so it runs on this worker thread. duration stays 0 until
                    // onPrepared sets it. The player is handed to the view only once prepared, so
                    // playback cannot reach it before.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(getContext(), audioUri);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            duration = mp.getDuration();
                        }
                    });
                    player.prepare();
                    mediaPlayer = player;
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating media player", e);
                }
            }
        }.start();

    }


    /**
     * 字节偏移不可用，始终返回-1
     */
    public final int secondsToByteOffset(float seconds) {
        return -1;
    }

    /**
     * 播放音频开始，从指定像素位置起始播放
     *
     * @param startPixel
     */
    public synchronized void startPlayback(int startPixel) {
        if (playing) {
            stopPlayback();
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        try {
            playStartMillis = waveform.pixelsToMillisecs(startPixel);
            // A start before the range plays up to the start marker, a start past the range plays
            // to the end of the audio, and any other start plays to the end marker.
            if (startPixel < startPos) {
                playEndMillis = waveform.pixelsToMillisecs(startPos);
            } else if (startPixel > endPos) {
                playEndMillis = waveform.pixelsToMillisecs(maxPos);
            } else {
                playEndMillis = waveform.pixelsToMillisecs(endPos);
            }
            playStartOffset = 0;

            // The 0.001f factor turns milliseconds into seconds. The results are frame counts.
            float startFrame = waveform.secondsToFrames(playStartMillis * 0.001f);
            float endFrame = waveform.secondsToFrames(playEndMillis * 0.001f);

            int startByte = secondsToByteOffset(startFrame);
            int endByte = secondsToByteOffset(endFrame);

            // A byte-range source is used only when both offsets are nonnegative; otherwise the
            // player keeps the source it already holds.
            if (startByte >= 0 && endByte >= 0) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    ParcelFileDescriptor parcelFd = getContext().getContentResolver().openFileDescriptor(audioUri, "r");
                    mediaPlayer.setDataSource(parcelFd.getFileDescriptor(), startByte, endByte - startByte);
                    mediaPlayer.prepare();
                    playStartOffset = playStartMillis;
                } catch (Exception e) {
                    Log.e(TAG, "Exception trying to play file subset", e);
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(getContext(), audioUri);
                    mediaPlayer.prepare();
                    playStartOffset = 0;
                }
            }

            // When the source ends, playback state is cleared the same way as a manual stop.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayback();
                }
            });
            playing = true;
            // playStartOffset is nonzero only when a partial source begins at playStartMillis. Only
            // the whole-file source needs seeking to the start point.
            if (playStartOffset == 0) {
                mediaPlayer.seekTo((int) playStartMillis);
            }
            mediaPlayer.start();
            updateLayout();
            notifyPlayStateChanged();
        } catch (Exception e) {
            Log.e(TAG, "Exception while playing file", e);
        }
    }

    /**
     * 在播放过程中停止
     */
    public synchronized void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveform.setPlayback(-1);
        playing = false;
        notifyPlayStateChanged();
    }


    /**
     * Plays from the start marker to the end marker; if already playing, the call stops playback.
     */
    public void playFromStart() {
        startPlayback((int) startPos);
    }

    /**
     * 播放时把结束标记设置到当前播放位置，并停止播放
     */
    public void markEndAtPlayPosition() {
        if (playing) {
            endPos = waveform.millisecsToPixels(mediaPlayer.getCurrentPosition() + playStartOffset);
            updateLayout();
            stopPlayback();
        }
    }

    /**
     * 播放时把开始标记设置到当前播放位置
     */
    public void markStartAtPlayPosition() {
        if (playing) {
            startPos = waveform.millisecsToPixels(mediaPlayer.getCurrentPosition() + playStartOffset);
            updateLayout();
        }
    }

    /**
     * 负责声音文件的快进,以毫校为单位设置快进跳升时间。
     *
     * @param millis
     */
    public void seekForward(int millis) {
        if (playing) {
            int newPos = mediaPlayer.getCurrentPosition() + millis;
            // The forward seek is limited to playEndMillis.
            if (newPos > playEndMillis) {
                newPos = (int) playEndMillis;
            }
            mediaPlayer.seekTo(newPos);
        } else {
            //未播放时移动起始标记
            startPos = clampToRange(startPos + waveform.millisecsToPixels(getStep() * 1000));
            updateLayout();
            startMarker.requestFocus();
            markerListener.markerFocus(startMarker);
        }
    }

    /**
     * 负责声音文件的快进,间隔时间为5秒单位
     */
    public void fastForward() {
        // Seeks forward by five seconds while playing; when stopped, it moves the start marker one
        // step.
        seekForward(1000 * 5);
    }

    /**
     * 负责声音文件的快退,以毫校为单位设置快退跳降时间。
     *
     * @param millis
     */
    public void seekBackward(int millis) {
        // Mirror of seekForward: a backward seek stops at playStartMillis, and when stopped the
        // start marker moves left by one step, not below 0.
        if (playing) {
            int newPos = mediaPlayer.getCurrentPosition() - millis;
            if (newPos < playStartMillis) {
                newPos = (int) playStartMillis;
            }
            mediaPlayer.seekTo(newPos);
        } else {
            startPos = clampToRange(startPos - waveform.millisecsToPixels(getStep() * 1000));
            updateLayout();
            startMarker.requestFocus();
            markerListener.markerFocus(startMarker);
        }
    }

    /**
     * 负责声音文件的快退,间隔时间为5秒单位
     */
    public void rewind() {
        seekBackward(1000 * 5);
    }

    /**
     * 将像素位置格式化为时间字符串
     *
     * @param pos
     * @return
     */
    public String formatTime(int pos) {
        if (waveform != null && waveform.isInitialized()) {
            return TimeFormatter.formatSeconds(waveform.pixelsToSeconds(pos));
        }
        return "";
    }

    /**
     * 默认动作快进-快退的步长（秒）
     *
     * @return
     */
    public int getStep() {
        int durationSecs = (int) waveform.pixelsToSeconds(waveform.maxPos());

        if (durationSecs / 3600 > 0) {
            //10分钟
            return 600 * 1;
        } else if (durationSecs / 1800 > 0) {
            //5分钟
            return 300 * 1;
        } else if (durationSecs / 300 > 0) {
            //1分钟
            return 60 * 1;
        } else {
            //5秒
            return 5 * 1;
        }
    }

    /**
     * Start marker time, rounded to the nearest 100 ms.
     */
    public int getStartMilliSecs() {
        return pixelToMillisRounded(startPos);
    }

    /**
     * 获取滑动范围条右边
     *
     * @return
     */
    public int getEndMilliSecs() {
        return pixelToMillisRounded(endPos);
    }

    /**
     * 更新拖动范围
     */
    public synchronized void updateLayout() {
        //光波图层更新绘制
        if (playing) {
            //物理获取当前的毫校位置，由此能获取对应的像素位置
            float currentMillis = playStartOffset + mediaPlayer.getCurrentPosition();
            // The cursor is kept centered: with width 1000 and cursor pixel 1700 the offset goal
            // becomes 1200, limited by setOffsetGoalNoUpdate.
            int halfScreenPixelWidth = waveformWidth / 2;
            int start = (int) (waveform.millisecsToPixels(currentMillis) + 0.5f);
            //设置光波当前位置
            waveform.setPlayback(start);
            setOffsetGoalNoUpdate(start - halfScreenPixelWidth);
            // The stop check compares absolute milliseconds with playEndMillis, so playback ends at
            // the range end and not only at the end of the file.
            if (currentMillis >= playEndMillis) {
                stopPlayback();
            }
        }

        if (!touching) {
            if (flingVelocity != 0) {
                // Integer division: velocity 900 moves 30 px this step and drops to 820; any size
                // of 80 or less ends the fling. The offset is then held between 0 and maxPos minus
                // half the width.
                float deltaPixel = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                offset += deltaPixel;
                if (offset + waveformWidth / 2 > maxPos) {
                    offset = maxPos - waveformWidth / 2;
                    flingVelocity = 0;
                }
                if (offset < 0) {
                    offset = 0;
                    flingVelocity = 0;
                }
                offsetGoal = offset;
            } else {
                // Eases toward the goal by a tenth of the gap, at least 1 px each step; a gap of
                // 55 moves 5.5 px, and a gap of 7 moves 1 px.
                float delta = offsetGoal - offset;

                if (delta > 10) {
                    delta = delta / 10;
                } else if (delta > 0) {
                    delta = 1;
                } else if (delta < -10) {
                    delta = delta / 10;
                } else if (delta < 0) {
                    delta = -1;
                } else {
                    delta = 0;
                }
                offset += delta;
            }
        }
        //根据播放条的位置更新定位位置
        waveform.setParameters(startPos, endPos, offset);
        waveform.invalidate();

        // Marker x is its pixel minus the offset, shifted by half its width so it sits centered on
        // the position; it is hidden once it lies wholly left of the view.
        float startX = startPos - offset - (startMarker.getWidth() / 2);
        if (startX + startMarker.getWidth() < 0) {
            if (startMarkerVisible) {
                startMarker.setImageAlpha(0);
                startMarkerVisible = false;
            }
            startX = 0;
        } else {
            if (!startMarkerVisible) {
                // Showing the marker again is posted to the handler rather than applied at once.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setImageAlpha(255);
                    }
                };
                handler.postDelayed(r, 0);
            }
        }

        float endX = endPos - offset - endMarker.getWidth() / 2;
        if (endX + endMarker.getWidth() < 0) {
            if (endMarkerVisible) {
                endMarker.setImageAlpha(0);
                endMarkerVisible = false;
            }
            endX = 0;
        } else {
            if (!endMarkerVisible) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setImageAlpha(255);
                    }
                };
                handler.postDelayed(r, 0);
            }
        }

        AbsoluteLayout.LayoutParams lpStart = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                (int) (startX),
                markerTopMargin);
        startMarker.setLayoutParams(lpStart);

        // The end marker's top is the waveform height minus the marker height and bottom margin,
        // so it sits at the bottom.
        AbsoluteLayout.LayoutParams lpEnd = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                (int) endX,
                waveform.getMeasuredHeight() - endMarker.getHeight() - markerBottomMargin);
        endMarker.setLayoutParams(lpEnd);
    }

    /**
     * Handles touch and key events from both markers; each changes startPos or endPos in pixels
     * and then redraws.
     */
    public MarkerView.MarkerListener markerListener =
            new MarkerView.MarkerListener() {
                public void markerDraw() {
                }

                public void markerKeyUp() {
                    markerMoving = false;
                    updateLayout();
                }

                public void markerEnter(MarkerView marker) {
                }

                // When a marker drag ends, the view scrolls to center the marker just released.
                public void markerTouchEnd(MarkerView marker) {
                    touching = false;
                    if (marker == startMarker) {
                        scrollToStartMarker();
                    } else {
                        scrollToEndMarker();
                    }
                }

                // Dragging the start marker moves the whole range: with 100 and 300 at drag start
                // and delta 50, the range becomes 150 and 350, each clamped to 0..maxPos. Dragging
                // the end marker moves only the end, never below the start.
                public void markerTouchMove(MarkerView marker, float xPos) {
                    float delta = xPos - touchX;

                    if (marker == startMarker) {
                        //设置滚动的范围，在可控范围内
                        startPos = clampToRange((int) (startPosAtDragStart + delta));
                        endPos = clampToRange((int) (endPosAtDragStart + delta));
                    } else {
                        endPos = clampToRange((int) (endPosAtDragStart + delta));
                        if (endPos < startPos) {
                            endPos = startPos;
                        }
                    }

                    updateLayout();
                }


                public void markerLeft(MarkerView marker, int step) {
                    markerMoving = true;

                    if (marker == startMarker) {
                        float oldStartPos = startPos;
                        // The end follows by the distance the start actually moved after clamping,
                        // so the width is kept unless the end itself clamps.
                        startPos = clampToRange(oldStartPos - step);
                        endPos = clampToRange(endPos - (oldStartPos - startPos));
                        scrollToStartMarker();
                    }

                    // When both markers meet, moving the end left pushes the start left with it,
                    // so the end never passes below the start.
                    if (marker == endMarker) {
                        if (endPos == startPos) {
                            startPos = clampToRange(startPos - step);
                            endPos = startPos;
                        } else {
                            endPos = clampToRange(endPos - step);
                        }
                        scrollToEndMarker();
                    }
                    updateLayout();
                }

                // Moves right by step, capped at maxPos. With maxPos 1000, start 990 and step 20,
                // the start stops at 1000 and the end moves only 10.
                public void markerRight(MarkerView marker, int step) {
                    markerMoving = true;
                    if (marker == startMarker) {
                        float oldStartPos = startPos;
                        startPos += step;
                        if (startPos > maxPos) {
                            startPos = maxPos;
                        }
                        endPos += startPos - oldStartPos;
                        if (endPos > maxPos) {
                            endPos = maxPos;
                        }
                        scrollToStartMarker();
                    }

                    if (marker == endMarker) {
                        endPos += step;
                        if (endPos > maxPos) {
                            endPos = maxPos;
                        }
                        scrollToEndMarker();
                    }

                    updateLayout();
                }

                //开始滑动时
                public void markerTouchStart(MarkerView marker, float xPos) {
                    touching = true;
                    touchX = xPos;//起始触摸点
                    startPosAtDragStart = startPos;
                    endPosAtDragStart = endPos;
                }

                // Sets the scroll goal without redrawing, then redraws after 100 ms.
                public void markerFocus(MarkerView marker) {
                    markerMoving = false;
                    if (marker == startMarker) {
                        scrollToStartMarkerNoUpdate();
                    } else {
                        scrollToEndMarkerNoUpdate();
                    }
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            updateLayout();
                        }
                    };
                    handler.postDelayed(r, 100);
                }
            };

    /**
     * 当波形被滑动的时候，会被调用
     */
    public WaveformView.WaveformListener waveformListener =
            new WaveformView.WaveformListener() {
                /*
                 * 波形开始被触摸时的监听
                 */
                public void waveformTouchStart(float x) {
                    // Any fling in progress is cancelled by a new touch.
                    touching = true;
                    touchX = x;
                    touchStartOffset = offset;
                    flingVelocity = 0;
                    touchDownTime = System.currentTimeMillis();
                }

                /*
                 * 波形触摸结束时的监听
                 */
                public void waveformTouchEnd() {
                    touching = false;
                    offsetGoal = offset;
                    long elapsedMsec = System.currentTimeMillis() - touchDownTime;
                    if (elapsedMsec < 300) {
                        if (playing) {
                            float seekMsec = waveform.pixelsToMillisecs(touchX + offset);
                            if (seekMsec >= playStartMillis && seekMsec < playEndMillis) {
                                mediaPlayer.seekTo((int) (seekMsec - playStartOffset));
                            } else {
                                stopPlayback();
                            }
                        } else {
                            // 点击波形
                            startPlayback((int) (touchX + offset));
                        }
                    }
                }

                /**
                 * 波形快速滑动（fling）时的监听
                 *
                 * @param vx 速度值
                 */
                public void waveformFling(float vx) {
                    touching = false;
                    offsetGoal = offset;
                    // The value is negated because a leftward swipe increases the offset.
                    // waveformTouchMove uses the same sign: touchX - x.
                    flingVelocity = (int) (-vx);
                    updateLayout();
                }

                // Keeps the animation going: each draw triggers another updateLayout while the
                // offset is still easing, playback runs or a fling is active.
                public void waveformDraw() {
                    waveformWidth = waveform.getMeasuredWidth();
                    if (offsetGoal != offset && !markerMoving) {
                        updateLayout();
                    } else if (playing) {
                        updateLayout();
                    } else if (flingVelocity != 0) {
                        updateLayout();
                    }
                }

                public void waveformZoomIn() {
                }

                /*
                 * 波形滑动的位置改变的时候
                 */
                public void waveformTouchMove(float x) {
                    // Dragging right lowers the offset, so the content follows the finger; the
                    // result stays within 0..maxPos.
                    offset = clampToRange(touchStartOffset + (touchX - x));
                    updateLayout();
                }

                public void waveformZoomOut() {
                }
            };

    /**
     * 设置定位偏移目的地
     */
    public void setOffsetGoal(float offsetGoal) {
        setOffsetGoalNoUpdate(offsetGoal);
        updateLayout();
    }

    /**
     * 进行定位偏移值
     */
    public void setOffsetGoalNoUpdate(float offsetGoal) {
        if (touching) {
            return;
        }

        this.offsetGoal = offsetGoal;
        if (this.offsetGoal + (waveformWidth / 2) > maxPos) {
            this.offsetGoal = maxPos - (waveformWidth / 2);
        }
        if (this.offsetGoal < 0) {
            this.offsetGoal = 0;
        }
    }


    /**
     * 获取==在限制的范围内，那么它返回好值，否则最大或最小值，
     * 能适应==
     */
    public float clampToRange(float in) {
        float out = in;
        if (in < 0) {
            out = 0;
        } else if (in > maxPos) {
            out = maxPos;
        }
        return out;
    }

    /**
     * 滑动到开始标记
     */
    public void scrollToStartMarker() {
        setOffsetGoal(startPos - waveformWidth / 2);
    }

    /**
     * 滑动到开始标记，无更新
     */
    public void scrollToStartMarkerNoUpdate() {
        setOffsetGoalNoUpdate(startPos - waveformWidth / 2);
    }

    /**
     * 滑动到结束标记
     */
    public void scrollToEndMarker() {
        setOffsetGoal(endPos - waveformWidth / 2);
    }

    /**
     * 滑动到结束标记，无更新
     */
    public void scrollToEndMarkerNoUpdate() {
        setOffsetGoalNoUpdate(endPos - waveformWidth / 2);
    }

    /**
     * Compares the markers with the last reported values every 100 ms, reports each change, and
     * then reports the range length computed from the updated last values.
     */
    public Runnable updateRunnable =
            new Runnable() {
                public void run() {
                    //当用手触摸时，会改变
                    boolean startUpdate = false;
                    //当用手触摸时，会改变的最后一个点
                    boolean endUpdate = false;

                    if (startPos != lastStartPos) {
                        startUpdate = true;
                        if (listener != null) {
                            listener.onStartMillisChanged(
                                    getStartMilliSecs()
                            );
                        }
                        lastStartPos = startPos;
                    }

                    if (endPos != lastEndPos) {
                        endUpdate = true;
                        if (listener != null) {
                            listener.onEndMillisChanged(getEndMilliSecs());
                        }
                        lastEndPos = endPos;
                    }

                    if (listener != null && (startUpdate || endUpdate)) {
                        //当拖动条有任何一点开始或结束时，会进行各种更新
                        //统一刷新范围条长度值
                        listener.onRangeChanged(
                                pixelToMillisRounded((lastEndPos - lastStartPos))
                        );
                    }

                    // The loop reschedules itself only while the handler exists, so release ends
                    // it.
                    if (handler != null) {
                        handler.postDelayed(updateRunnable, 100);
                    }
                }
            };

    /**
     * 像素点换算成毫校-播放的
     *
     * @param pixels 范围点位置
     * @return
     */
    public final float pixelToMillis(float pixels) {
        if (waveform == null || !waveform.isInitialized()) {
            return 0;
        }
        return waveform.pixelsToMillisecs(pixels);
    }

    /**
     * 像素点换算成毫校,拖动范围条的
     *
     * @param pixels 范围点位置
     * @return
     */
    public int pixelToMillisRounded(float pixels) {
        float v = pixelToMillis(pixels);
        return Math.round(v / 100) * 100;
    }

    /**
     * Notifies the listener of the change in playing state.
     */
    public void notifyPlayStateChanged() {
        if (null != listener) {
            listener.onPlayingChanged(playing);
        }
    }

    public void onResetPlayback() {
    }

    /**
     * The polling loop and play-state notifications use this listener; with null, every callback
     * is skipped.
     */
    public void setOnWaveRangeViewListener(WaveRangeListener listener){
        this.listener = listener;
    }
}
