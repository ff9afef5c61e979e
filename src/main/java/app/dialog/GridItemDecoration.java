/*
 * Adds spacing around the items of a three-column RecyclerView grid and paints divider lines into
 * that spacing. getItemOffsets reserves the gaps for each item. onDraw then draws lines along the
 * right and bottom edges of each attached child, using the same spacing value as the stroke width.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public GridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The adapter position decides the column here: position 6 gives 6 % 3 = 0, so it is
        // treated as a first-column item. A removed item reports -1, and -1 % 3 is -1 in Java, so
        // it falls to the else branch.
        int position = parent.getChildAdapterPosition(view);
        // 列数量
        int column = 3;
        // Only first-column items get a left offset, which gives the grid an outer left margin.
        // Every item gets right and bottom spacing, so no gap is reserved above the first row.
        if (position % column == 0) { //横向间隔
            // left 表示相对于父布局的，距离左边的间隔
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        } else {
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#CCCCCC"));
        // The stroke width equals the reserved offset. Each line is centred on the child's edge,
        // so half of it lies over the gap.
        paint.setStrokeWidth(spacing);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            float left = child.getX();
            float top = child.getY();
            int width = child.getWidth();
            int height = child.getHeight();
            // This column test uses the child's index among attached views, not the adapter
            // position. Children with i % 3 == 2 get only a bottom line and no right-hand line.
            if (i % 3 == 3 - 1) {// 最后一列
                float y = top + height;
                float x = left + width;
                c.drawLine(left, y, x, y, paint);
            } else {
//          第一步画竖线
                float x = left + width;
                float y = top + height;
                c.drawLine(x, top, x, y, paint);
//          第2步画横线
                c.drawLine(left, y, x, y, paint);
            }
        }
        super.onDraw(c, parent, state);
    }

}
