/*
 * Gives each cell a share of the gap on its left and right so that every column ends up the same
 * width. Every row except the first gets the full gap above it, and the items of the last row get
 * bottomOffset below them.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid, and extra space under the last row (so a bar over the
 * list's bottom does not cover it).
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;
    private final int bottomOffset;

    public GridSpacingDecoration(int spacing, int spanCount, int bottomOffset) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position (-1) and gets no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Example with spacing 12 and 3 columns: column 0 gets 0 and 8, column 1 gets 4 and 4,
        // column 2 gets 8 and 0. Each gap between cells is then 12, and every cell gives up 8.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = spacing;
        }
        // Example: with 7 items in 3 columns, (7 - 1) / 3 * 3 = 6, so only item 6 is in the last
        // row.
        int lastRowStart = (state.getItemCount() - 1) / spanCount * spanCount;
        if (position >= lastRowStart) {
            outRect.bottom = bottomOffset;
        }
    }
}
