package com.media.videoeditor.croper.cropwindow.edge;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import geometry.InterpolationUtils;

/**
 * An {@code enum} defining all the methods and properties used/specific to a particular edge (i.e.
 * Left, Top, Right, Bottom) of the crop rectangle.
 */
public enum Edge {

    /**
     * Each constant carries one mutable coordinate, so the four constants together form a single
     * crop rectangle shared by every user of this enum.
     */
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    // Member Variables ////////////////////////////////////////////////////////////////////////////

    public float coordinate;

    // Static Methods //////////////////////////////////////////////////////////////////////////////

    /**
     * Gets all Edges.
     *
     * @return all Edges
     */
    public static Edge[] allEdges() {
        // Returns a new array on each call, so callers may change it without affecting others.
        return new Edge[] {LEFT, TOP, RIGHT, BOTTOM};
    }

    /**
     * Returns the left coordinate for a drag to xLeft. It snaps to bounds.left when within
     * snapRadius of it. Otherwise it stays at least MIN_CROP_LENGTH left of RIGHT and wide enough
     * for the aspect ratio. RIGHT must already hold its final coordinate.
     */
    public static float clampLeft(float xLeft, @NonNull RectF bounds, float snapRadius,
            float aspectRatio) {
        float newXLeft;

        // Adjust the left edge accordingly if the crop window is out of bounds or aspect ratio.
        if (xLeft - bounds.left < snapRadius) {
            // A point left of bounds.left gives a negative difference, so it snaps here too.
            newXLeft = bounds.left;
        } else {
            // Infinity means no limit, so the Math.min below keeps xLeft when neither condition
            // holds.
            float minWidthBound = Float.POSITIVE_INFINITY;
            float aspectBound = Float.POSITIVE_INFINITY;

            float rightEdgeCoord = RIGHT.getCoordinate();
            // Keep the minimum distance to the right edge.
            if (xLeft >= rightEdgeCoord - MIN_CROP_LENGTH) {
                minWidthBound = rightEdgeCoord - MIN_CROP_LENGTH;
            }
            // Keep the minimum size that the aspect ratio gives for the remaining width.
            if ((rightEdgeCoord - xLeft) / aspectRatio <= MIN_CROP_LENGTH) {
                // Example: right 500, aspectRatio 2 gives 420. That keeps the width at 80 or more,
                // a height of 40 at this ratio.
                aspectBound = rightEdgeCoord - (aspectRatio * MIN_CROP_LENGTH);
            }

            // Put the edge bounds together, so that the left edge cannot go past the closest
            // important
            // bound.
            newXLeft =
                    Math.min(xLeft, Math.min(aspectBound, minWidthBound));
        }

        return newXLeft;
    }

    /**
     * Same as clampLeft for the top edge against BOTTOM. Height times aspectRatio gives the
     * matching width.
     */
    public static float clampTop(float yTop, @NonNull RectF bounds, float snapRadius,
            float aspectRatio) {
        float newYTop;

        // Adjust the top edge accordingly if the crop window is out of bounds or aspect ratio.
        if (yTop - bounds.top < snapRadius) {
            newYTop = bounds.top;
        } else {
            float minHeightBound = Float.POSITIVE_INFINITY;
            float aspectBound = Float.POSITIVE_INFINITY;

            float bottomEdgeCoord = BOTTOM.getCoordinate();
            // Keep the minimum distance to the bottom edge.
            if (yTop >= bottomEdgeCoord - MIN_CROP_LENGTH) {
                minHeightBound = bottomEdgeCoord - MIN_CROP_LENGTH;
            }
            // Keep the minimum size that the aspect ratio gives for the remaining height.
            if ((bottomEdgeCoord - yTop) * aspectRatio <= MIN_CROP_LENGTH) {
                // Example: bottom 500, aspectRatio 0.5 gives 420. A height of 80 at this ratio is
                // a width of 40.
                aspectBound = bottomEdgeCoord - (MIN_CROP_LENGTH / aspectRatio);
            }

            // Put the edge bounds together, so that the top edge cannot go past the closest
            // important
            // bound.
            newYTop =
                    Math.min(yTop, Math.min(aspectBound, minHeightBound));
        }

        return newYTop;
    }

    /**
     * Mirror of clampLeft for the right edge against LEFT. It pushes outward, so it uses Math.max
     * and negative infinity as "no limit".
     */
    public static float clampRight(float xRight, @NonNull RectF bounds, float snapRadius,
            float aspectRatio) {
        float newXRight;

        // Adjust the right edge accordingly if the crop window is out of bounds or aspect ratio.
        if (bounds.right - xRight < snapRadius) {
            newXRight = bounds.right;
        } else {
            float minWidthBound = Float.NEGATIVE_INFINITY;
            float aspectBound = Float.NEGATIVE_INFINITY;

            float leftEdgeCoord = LEFT.getCoordinate();
            // Keep the minimum distance to the left edge.
            if (xRight <= leftEdgeCoord + MIN_CROP_LENGTH) {
                minWidthBound = leftEdgeCoord + MIN_CROP_LENGTH;
            }
            // Keep the minimum size that the aspect ratio gives for the remaining width.
            if ((xRight - leftEdgeCoord) / aspectRatio <= MIN_CROP_LENGTH) {
                aspectBound = leftEdgeCoord + (aspectRatio * MIN_CROP_LENGTH);
            }

            // Put the edge bounds together, so that the right edge cannot go past the closest
            // important
            // bound.
            newXRight =
                    Math.max(xRight, Math.max(aspectBound, minWidthBound));
        }

        return newXRight;
    }

    /**
     * Mirror of clampTop for the bottom edge against TOP. It uses Math.max with negative infinity
     * as "no limit".
     */
    public static float clampBottom(float yBottom, @NonNull RectF bounds, float snapRadius,
            float aspectRatio) {
        float newYBottom;

        // Adjust the bottom edge accordingly if the crop window is out of bounds or aspect ratio.
        if (bounds.bottom - yBottom < snapRadius) {
            newYBottom = bounds.bottom;
        } else {
            float minHeightBound = Float.NEGATIVE_INFINITY;
            float aspectBound = Float.NEGATIVE_INFINITY;

            float topEdgeCoord = TOP.getCoordinate();
            // Keep the minimum distance to the top edge.
            if (yBottom <= topEdgeCoord + MIN_CROP_LENGTH) {
                minHeightBound = topEdgeCoord + MIN_CROP_LENGTH;
            }
            // Keep the minimum size that the aspect ratio gives for the remaining height.
            if ((yBottom - topEdgeCoord) * aspectRatio <= MIN_CROP_LENGTH) {
                aspectBound = topEdgeCoord + (MIN_CROP_LENGTH / aspectRatio);
            }

            // Put the edge bounds together, so that the bottom edge cannot go past the closest
            // important bound.
            newYBottom =
                    Math.max(yBottom, Math.max(aspectBound, minHeightBound));
        }

        return newYBottom;
    }

    /**
     * Negative if TOP has been moved below BOTTOM.
     */
    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }

    /**
     * Negative if LEFT has been moved past RIGHT.
     */
    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    // Methods /////////////////////////////////////////////////////////////////////////////////////

    public float adjustToRect(@NonNull RectF rect) {
        // Returns the signed shift. For example, LEFT moving from 10 to 25 returns 15.
        float previousCoordinate = coordinate;

        switch (this) {
            case LEFT:
                coordinate = rect.left;
                break;
            case TOP:
                coordinate = rect.top;
                break;
            case RIGHT:
                coordinate = rect.right;
                break;
            case BOTTOM:
                coordinate = rect.bottom;
                break;
        }

        return coordinate - previousCoordinate;
    }


    /**
     * Replaces only this edge's coordinate, computed from the other three and aspectRatio. All
     * four are read before the write.
     */
    public void fixAspect(float aspectRatio) {
        float otherLeft = Edge.LEFT.getCoordinate();
        float otherTop = Edge.TOP.getCoordinate();
        float otherRight = Edge.RIGHT.getCoordinate();
        float otherBottom = Edge.BOTTOM.getCoordinate();

        switch (this) {
            case LEFT:
                coordinate = InterpolationUtils.calculateLeft(otherTop, otherRight, otherBottom, aspectRatio);
                break;
            case TOP:
                coordinate = InterpolationUtils.calculateTop(otherLeft, otherRight, otherBottom, aspectRatio);
                break;
            case RIGHT:
                coordinate = InterpolationUtils.calculateRight(otherLeft, otherTop, otherBottom, aspectRatio);
                break;
            case BOTTOM:
                coordinate = InterpolationUtils.calculateBottom(otherLeft, otherTop, otherRight, aspectRatio);
                break;
        }
    }

    /**
     * Adjusts this Edge for any bounds it violates.
     */
    public void clampToBounds(float x, float y, @NonNull RectF bounds, float snapRadius,
            float aspectRatio) {
        // x is used only for LEFT and RIGHT, y only for TOP and BOTTOM.
        switch (this) {
            case LEFT:
                coordinate = clampLeft(x, bounds, snapRadius, aspectRatio);
                break;
            case TOP:
                coordinate = clampTop(y, bounds, snapRadius, aspectRatio);
                break;
            case RIGHT:
                coordinate = clampRight(x, bounds, snapRadius, aspectRatio);
                break;
            case BOTTOM:
                coordinate = clampBottom(y, bounds, snapRadius, aspectRatio);
                break;
        }
    }

    public float getCoordinate() {
        return coordinate;
    }

    /**
     * Pins the given edge to its bound and shifts the opposite side by the same distance. It then
     * recomputes this edge for the aspect ratio and reports whether the result leaves bounds.
     */
    public boolean isOutsideWith(@NonNull Edge edge, @NonNull RectF bounds,
            float aspectRatio) {
        // Signed as in distanceTo: positive when the bound lies right of or below the edge.
        float distance = edge.distanceTo(bounds);
        switch (this) {
            case LEFT:
                if (edge.equals(TOP)) {
                    // Top and Left are both out of bounds.
                    float newTop = bounds.top;
                    float newBottom = BOTTOM.getCoordinate() - distance;
                    float newRight = RIGHT.getCoordinate();
                    float newLeft = InterpolationUtils.calculateLeft(newTop, newRight, newBottom, aspectRatio);
                    return isOutside(newTop, newLeft, newBottom, newRight, bounds);

                } else if (edge.equals(BOTTOM)) {
                    // Bottom and Left are both out of bounds.
                    float newBottom = bounds.bottom;
                    float newTop = TOP.getCoordinate() - distance;
                    float newRight = RIGHT.getCoordinate();
                    float newLeft = InterpolationUtils.calculateLeft(newTop, newRight, newBottom, aspectRatio);
                    return isOutside(newTop, newLeft, newBottom, newRight, bounds);
                }
                break;
            case TOP:
                if (edge.equals(LEFT)) {
                    // Top and Left are both out of bounds.
                    float newLeft = bounds.left;
                    float newTop = InterpolationUtils.calculateTop(newLeft,
                            RIGHT.getCoordinate() - distance, BOTTOM.getCoordinate(), aspectRatio);
                    float newRight = RIGHT.getCoordinate() - distance;
                    float newBottom = BOTTOM.getCoordinate();
                    return isOutside(newTop, newLeft, newBottom, newRight, bounds);
                } else if (edge.equals(RIGHT)) {
                    // Right and Top are both out of bounds.
                    float newBottom = BOTTOM.getCoordinate();
                    float newTop = InterpolationUtils.calculateTop(LEFT.getCoordinate() - distance,
                            bounds.right, newBottom, aspectRatio);
                    float newLeft = LEFT.getCoordinate() - distance;
                    float newRight = bounds.right;
                    return isOutside(newTop, newLeft, newBottom, newRight, bounds);
                }
                break;

            case RIGHT:
                if (edge.equals(TOP)) {
                    // Top and Right are both out of bounds.
                    float newTop = bounds.top;
                    float newBottom = BOTTOM.getCoordinate() - distance;
                    float newLeft = LEFT.getCoordinate();
                    float newRight = InterpolationUtils.calculateRight(newLeft, newTop, newBottom, aspectRatio);
                    return isOutside(newTop, newLeft, newBottom, newRight, bounds);
                } else if (edge.equals(BOTTOM)) {
                    // Right and Bottom are both out of bounds.
                    float newBottom = bounds.bottom;
                    float newTop = TOP.getCoordinate() - distance;
                    float newLeft = LEFT.getCoordinate();
                    float newRight = InterpolationUtils.calculateRight(newLeft, newTop, newBottom, aspectRatio);
                    return isOutside(newTop, newLeft, newBottom, newRight, bounds);
                }
                break;
            case BOTTOM:
                if (edge.equals(LEFT)) {
                    // Left and Bottom are both out of bounds.
                    float newLeft = bounds.left;
                    float newBottom = InterpolationUtils.calculateBottom(newLeft, TOP.getCoordinate(),
                            RIGHT.getCoordinate() - distance, aspectRatio);
                    float newTop = TOP.getCoordinate();
                    float newRight = RIGHT.getCoordinate() - distance;
                    return isOutside(newTop, newLeft, newBottom, newRight, bounds);
                } else if (edge.equals(RIGHT)) {
                    // Right and Bottom are both out of bounds.
                    float newBottom = InterpolationUtils.calculateBottom(LEFT.getCoordinate() - distance,
                            TOP.getCoordinate(), bounds.right, aspectRatio);
                    float newRight = bounds.right;
                    float newLeft = LEFT.getCoordinate() - distance;
                    float newTop = TOP.getCoordinate();
                    return isOutside(newTop, newLeft, newBottom, newRight, bounds);
                }
                break;
        }
        // Pairs not handled above, such as an edge with itself or its opposite, count as outside.
        return true;
    }

    /**
     * Parameter order is top, left, bottom, right; callers must match it. Comparisons are strict,
     * so touching a bound counts as inside.
     */
    public final boolean isOutside(float newTop, float newLeft, float newBottom, float newRight,
            @NonNull RectF bounds) {
        return (newTop < bounds.top || newLeft < bounds.left || newBottom > bounds.bottom
                || newRight > bounds.right);
    }

    /**
     * Compares the gap between this edge and the same side of bounds, for horizontal and vertical
     * edges alike. Example: LEFT at 30, bounds.left 0, minHeight 40 gives true.
     */
    public boolean isTooSmall(@NonNull RectF bounds, float minHeight) {
        switch (this) {
            case LEFT:
                return (coordinate - bounds.left < minHeight);
            case TOP:
                return (coordinate - bounds.top < minHeight);
            case RIGHT:
                return (bounds.right - coordinate < minHeight);
            // Covers BOTTOM.
            default:
                return (bounds.bottom - coordinate < minHeight);
        }
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Gets the distance in pixels from this edge's coordinate to the matching side of the given
     * bounds.
     */
    public float distanceTo(@NonNull RectF bounds) {
        float edgeCoordinate = coordinate;
        float boundCoordinate;

        switch (this) {
            case LEFT:
                boundCoordinate = bounds.left;
                break;
            case TOP:
                boundCoordinate = bounds.top;
                break;

            case RIGHT:
                boundCoordinate = bounds.right;
                break;

            default:
                boundCoordinate = bounds.bottom;
                break;
        }
        // Example: LEFT at 30 with bounds.left 10 gives -20.
        return boundCoordinate - edgeCoordinate;
    }

    /**
     * The minimum distance in pixels kept between opposite edges.
     */
    public static final int MIN_CROP_LENGTH = 40;
}
