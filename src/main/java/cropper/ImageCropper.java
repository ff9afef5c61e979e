/*
 * Builds a frame view inside the given container, holding the video's first frame with a
 * CropAreaView drawn over it, and sizes that frame to fit the container at the video's shown
 * aspect ratio. A touch on the frame goes through hitTest, which picks a corner or a move;
 * resizeCorner or moveBy then change cropRect, the overlay is redrawn and the listener hears the
 * new scale. attachViews must run before start, because start writes into the image and overlay
 * views. start reads the source and restores a saved box from the CropBundle. getCropRect and the
 * offsets turn the fractional box into pixels of the shown frame.
 */
package cropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.media.videoeditor.croper.AspectView;
import com.media.videoeditor.croper.CropAreaView;
import com.media.videoeditor.croper.helper.CropBundle;

import display.DensityUtils;

/**
 * The crop box over the first frame of a video, with a list of aspect ratios (free, 1:1, 4:3,
 * 3:4, 16:9, 9:16). The box is kept in fractions 0..1 of the frame as shown: drag inside it to
 * move it, drag a corner to resize it. It never leaves the frame, never gets smaller than a tenth
 * of the frame, and keeps the chosen ratio while a fixed ratio is selected.
 */
public class ImageCropper {

    /**
     * onSizeChanged gives the fitted frame size in pixels. onScaleChanged gives the frame's pixels
     * per shown video pixel and the box's width as a fraction of the frame.
     */
    public interface CropListener {
        void onSizeChanged(int visibleWidth, int visibleHeight);

        void onScaleChanged(float imageScale, float cropScale);
    }

    /** Ratio list, index = ratio mode; {0, 0} is free. */
    public static final int[][] RATIOS = {{0, 0}, {1, 1}, {4, 3}, {3, 4}, {16, 9}, {9, 16}};
    /**
     * Smallest side of the box while resizing, as a fraction of the frame.
     */
    private static final float MIN_SIZE = 0.1f;
    /**
     * NONE and MOVE share dragMode with the corner indexes 0 to 3, so they must stay outside that
     * range.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;

    private final Activity activity;
    private FrameLayout container;
    private FrameLayout frameView;
    private ImageView imageView;
    private CropAreaView cropAreaView;
    private RecyclerView ratioList;
    private CropListener listener;
    private Uri source;
    private CropBundle bundle;
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    /**
     * Index into RATIOS; 0 means free.
     */
    private int ratioMode = 0;
    /**
     * Set once the user picks a ratio or drags the box. start never sets it, so a box restored
     * from a bundle still reads as not cropped.
     */
    private boolean userCropped = false;
    /**
     * Fractions of the shown frame (left, top, right, bottom), each within 0..1. It starts as the
     * whole frame.
     */
    private final RectF cropRect = new RectF(0f, 0f, 1f, 1f);
    private int dragMode = NONE;
    /**
     * Last touch point in fractions, used to turn each move into a delta.
     */
    private float lastX;
    private float lastY;

    public ImageCropper(Activity activity) {
        this.activity = activity;
    }

    public void attachViews(FrameLayout container, RecyclerView recyclerView) {
        this.container = container;
        this.ratioList = recyclerView;
        frameView = new FrameLayout(activity);
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.DKGRAY);
        cropAreaView = new CropAreaView(activity);
        frameView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameView.addView(cropAreaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The frame is 0x0 and centred until fitFrame gives it its real size.
        container.addView(frameView, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        frameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onFrameTouch(event);
            }
        });
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Refits only when the container's size actually changes, not on every layout
                // pass.
                if (r - l != or - ol || b - t != ob - ot) {
                    fitFrame();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RatioAdapter());
    }

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    public void setSource(Uri uri) {
        this.source = uri;
    }

    public void setBundle(CropBundle bundle) {
        this.bundle = bundle;
    }

    /** Reads the size, rotation and first frame of the source and shows the box. */
    public void start() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(activity, source);
            // A missing or unreadable value becomes 0 through parse. Then shownWidth or
            // shownHeight is 0, computeFitSize returns null, the frame stays 0x0 and getCropRect
            // returns null.
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // When no frame comes back at time 0, the dark grey background stays.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                imageView.setImageBitmap(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released on every path, and a failure during release is ignored so
            // the box is still shown.
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        // A saved box is restored only when the bundle has one. Its ratio is restored only if it
        // was kept; otherwise ratioMode keeps its current value, 0 on a new cropper.
        if (bundle != null && bundle.getCropRect() != null) {
            cropRect.set(bundle.getCropRect());
            if (bundle.isKeepAspect()) {
                ratioMode = bundle.getRatioMode();
            }
        }
        cropAreaView.setCropRectF(cropRect);
        // The layout listener fires only on a size change, so an already laid-out container needs
        // this direct call.
        fitFrame();
        notifyScale();
    }

    public void pause() {
        // Drops any drag in progress, so a gesture cut off by the pause does not continue later.
        dragMode = NONE;
    }

    public void resume() {
        // Pushes the current box to the overlay again.
        cropAreaView.setCropRectF(cropRect);
    }

    /** The box in fractions of the frame, snapped to even pixels; null before a video is read. */
    public RectF getCropRect() {
        int w = shownWidth();
        int h = shownHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Odd pixel values drop to the even number below. Example: a shown frame 1080 wide with a
        // box from 0.1 to 0.9 gives left = evenDown(108) = 108 and width = evenDown(864.5) = 864,
        // well under the cap 1080 - 108 = 972.
        int left = evenDown(cropRect.left * w);
        int top = evenDown(cropRect.top * h);
        // The +0.5 rounds the size to the nearest pixel before it is made even. The min keeps left
        // plus width inside the frame.
        int width = Math.min(evenDown(cropRect.width() * w + 0.5f), w - left);
        int height = Math.min(evenDown(cropRect.height() * h + 0.5f), h - top);
        return new RectF(left / (float) w, top / (float) h, (left + width) / (float) w, (top + height) / (float) h);
    }

    public boolean isKeepAspect() {
        return ratioMode != 0;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRatioMode() {
        return ratioMode;
    }

    public boolean isUserCropped() {
        return userCropped;
    }

    public int getOffsetX() {
        // Pixel offsets of the box in the shown frame. They are rounded, not snapped to even as in
        // getCropRect, so they can differ from it by a pixel.
        return Math.round(cropRect.left * shownWidth());
    }

    public int getOffsetY() {
        return Math.round(cropRect.top * shownHeight());
    }

    /** Selects a ratio: the largest centred box of that ratio, or the current box for free. */
    private void selectRatio(int mode) {
        ratioMode = mode;
        // Picking free also counts as a user crop, even though the box is left as it is.
        userCropped = true;
        float ratio = fractionRatio();
        if (ratio > 0) {
            // The ratio is in fractions, so width = min(1, ratio) and height = width / ratio fill
            // the frame along one side. Example: 1:1 on a shown 1920x1080 frame gives ratio
            // 0.5625, width 0.5625 and height 1, so the box runs from 0.21875 to 0.78125 across.
            float width = Math.min(1f, ratio);
            float height = width / ratio;
            cropRect.set((1f - width) / 2f, (1f - height) / 2f, (1f + width) / 2f, (1f + height) / 2f);
        }
        cropAreaView.setCropRectF(cropRect);
        // Rebinds the list so the highlight moves to the new mode.
        ratioList.getAdapter().notifyDataSetChanged();
        notifyScale();
    }

    private int shownWidth() {
        // A rotation of 90 or 270 swaps the sides, so the box is measured against the frame as it
        // is displayed.
        return rotation % 180 != 0 ? videoHeight : videoWidth;
    }

    private int shownHeight() {
        return rotation % 180 != 0 ? videoWidth : videoHeight;
    }

    /** Width/height of the chosen ratio measured in fractions of the frame, 0 for free. */
    private float fractionRatio() {
        int[] r = RATIOS[ratioMode];
        // r[0] <= 0 catches the free entry {0, 0} before r[1] is used as a divisor.
        if (r[0] <= 0 || shownWidth() <= 0 || shownHeight() <= 0) {
            return 0f;
        }
        // A pixel ratio w:h becomes a fraction ratio when scaled by the frame's height over its
        // width. Example: 16:9 on a shown 1080x1920 frame gives 16/9 * 1920/1080 = 3.16.
        return (r[0] / (float) r[1]) * shownHeight() / shownWidth();
    }

    private void fitFrame() {
        // Null while the video or the container has no size yet. The frame then keeps its old
        // size, and the layout listener tries again when the container's size changes.
        int[] size = DensityUtils.computeFitSize(shownWidth(), shownHeight(), container.getWidth(), container.getHeight());
        if (size == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameView.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        frameView.setLayoutParams(lp);
        if (listener != null) {
            listener.onSizeChanged(size[0], size[1]);
        }
    }

    private void notifyScale() {
        if (listener != null && shownWidth() > 0) {
            // frameView.getWidth reflects the last layout pass, so right after fitFrame changes
            // the layout params it can still hold the old width.
            listener.onScaleChanged(frameView.getWidth() / (float) shownWidth(), cropRect.width());
        }
    }

    private boolean onFrameTouch(MotionEvent event) {
        float width = frameView.getWidth();
        float height = frameView.getHeight();
        // Before the frame is laid out there is nothing to hit, so the touch is declined.
        if (width <= 0 || height <= 0) {
            return false;
        }
        float x = event.getX() / width;
        float y = event.getY() / height;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // hitTest works in pixels so that its slop is a fixed touch size; the rest of the
                // gesture works in fractions.
                dragMode = hitTest(event.getX(), event.getY(), width, height);
                lastX = x;
                lastY = y;
                // Returning false for a touch outside the box and its corners means the rest of
                // that gesture is not delivered here.
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
            // UP applies the final position just as a MOVE would, before the drag ends.
            case MotionEvent.ACTION_UP:
                if (dragMode == MOVE) {
                    moveBy(x - lastX, y - lastY);
                } else if (dragMode != NONE) {
                    resizeCorner(dragMode, x, y);
                }
                lastX = x;
                lastY = y;
                if (dragMode != NONE) {
                    userCropped = true;
                    cropAreaView.setCropRectF(cropRect);
                    notifyScale();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragMode = NONE;
                }
                return true;
            // Any other action, such as CANCEL, ends the drag without changing the box.
            default:
                dragMode = NONE;
                return true;
        }
    }

    /** Corner 0..3 (left-top, right-top, right-bottom, left-bottom), MOVE inside, or NONE. */
    private int hitTest(float px, float py, float width, float height) {
        // Corners are tested first, within 24 dp on each axis, so near a corner a touch inside the
        // box resizes rather than moves. On a small box where several corners are in reach, the
        // first in the order left-top, right-top, right-bottom, left-bottom wins.
        float slop = DensityUtils.dp2px(activity, 24);
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] * width - px) <= slop && Math.abs(corners[i][1] * height - py) <= slop) {
                return i;
            }
        }
        return cropRect.contains(px / width, py / height) ? MOVE : NONE;
    }

    private void moveBy(float dx, float dy) {
        // The delta is clamped so the box stops at the frame's edges and keeps its size. Example:
        // with left at 0.05, a move of -0.2 becomes -0.05.
        dx = Math.max(-cropRect.left, Math.min(dx, 1f - cropRect.right));
        dy = Math.max(-cropRect.top, Math.min(dy, 1f - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /** Moves one corner to (x, y); the opposite corner stays where it is. */
    private void resizeCorner(int corner, float x, float y) {
        boolean right = corner == 1 || corner == 2;
        boolean bottom = corner == 2 || corner == 3;
        // The corner opposite the dragged one is the anchor. Dragging corner 2 (right-bottom)
        // keeps left and top fixed.
        float fixedX = right ? cropRect.left : cropRect.right;
        float fixedY = bottom ? cropRect.top : cropRect.bottom;
        float maxWidth = right ? 1f - fixedX : fixedX;
        float maxHeight = bottom ? 1f - fixedY : fixedY;
        // The raw size is capped at the space from the anchor to the frame's edge and raised to at
        // least MIN_SIZE. A finger dragged past the anchor therefore gives MIN_SIZE instead of
        // flipping the box.
        float width = Math.max(MIN_SIZE, Math.min(right ? x - fixedX : fixedX - x, maxWidth));
        float height = Math.max(MIN_SIZE, Math.min(bottom ? y - fixedY : fixedY - y, maxHeight));
        float ratio = fractionRatio();
        if (ratio > 0) {
            // With a fixed ratio, the width leads and the height follows. If that height runs past
            // the edge, the height is capped and the width recomputed from it. Example: at ratio
            // 0.5625 with the anchor at top 0.2, a width of 0.6 needs height 1.067, which exceeds
            // 0.8, so the height becomes 0.8 and the width 0.45.
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
            // A box that would fall below MIN_SIZE on either side is not applied at all, and the
            // previous box stays.
            if (height < MIN_SIZE || width < MIN_SIZE) {
                return;
            }
        }
        cropRect.set(right ? fixedX : fixedX - width, bottom ? fixedY : fixedY - height,
                right ? fixedX + width : fixedX, bottom ? fixedY + height : fixedY);
    }

    private static int evenDown(float value) {
        // Clearing bit 0 after truncation gives the even number at or below a non-negative value:
        // 7.9 becomes 7, then 6.
        return ((int) value) & ~1;
    }

    private static int parse(String value) {
        try {
            // Absent or non-numeric metadata reads as 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AspectView view = new AspectView(parent.getContext());
            int size = DensityUtils.dp2px(activity, 56);
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The list position doubles as the ratio mode, so the list order must match RATIOS.
            final int mode = holder.getAdapterPosition();
            AspectView view = (AspectView) holder.itemView;
            // The selected ratio is drawn in amber and the others in white.
            int color = mode == ratioMode ? 0xFFFFC107 : Color.WHITE;
            view.setData(RATIOS[mode][0], RATIOS[mode][1], color, color,
                    DensityUtils.dp2px(activity, 2), DensityUtils.dp2px(activity, 12));
            view.setContentDescription(mode == 0 ? activity.getString(com.media.videoeditor.R.string.free)
                    : RATIOS[mode][0] + ":" + RATIOS[mode][1]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRatio(mode);
                }
            });
            view.redraw();
        }

        @Override
        public int getItemCount() {
            return RATIOS.length;
        }
    }
}
