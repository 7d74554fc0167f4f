/*
 * Spaces the items of a grid with spanCount columns, splitting each gap between neighbours so all
 * column gaps come out equal, with or without an outer margin on the sides and top.
 */
package com.dalvevel.cloudbrushcore.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 列数
     */
    private final int spanCount;
    /**
     * 内间隔
     */
    private final int spacing;
    /**
     * 是否包含头尾间距
     */
    private final boolean includeEdge;

    /** One column with the spacing on the edges too. */
    public SpaceItemDecoration(int spacing) {
        this(1, spacing, true);
    }

    public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // spanCount must be above zero, since it is used as a divisor.
        int column = position % spanCount;
        if (includeEdge) {
            // Example, spanCount 3 and spacing 30: the columns get left/right of 30/10, 20/20 and
            // 10/30, so every gap and edge is 30, and the first row also gets top 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Same example without edges: 0/20, 10/10, 20/0, still 30 between columns, and only
            // rows after the first get a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }

}
