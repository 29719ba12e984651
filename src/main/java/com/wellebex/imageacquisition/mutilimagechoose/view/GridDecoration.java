/*
 * Spaces the items of a RecyclerView grid. Outer edges get the full space and inner edges get half
 * on each side, so every gap adds up to space. Items wider than one span can wrap early and leave
 * empty cells. To handle this, each adapter position is mapped to the index of the cell it
 * actually starts in, with the running count of extra cells stored under TOTAL_EXTRA. Entries are
 * filled lazily in getItemOffsets and kept until resetActualPositionMap clears them. The running
 * count assumes positions are first seen in ascending order.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class GridDecoration extends RecyclerView.ItemDecoration {
    /**
     * -1 is never an adapter position, so this key can hold the accumulated extra cells.
     */
    private static final int TOTAL_EXTRA = -1;
    private int space;
    private int column;
    private Map<Integer, Integer> actualPositionMap = new HashMap<>();

    public GridDecoration(int space, int column) {
        this.space = space;
        this.column = column;
        resetActualPositionMap();
    }

    /**
     * Clears cached cells and sets the extra count back to zero.
     */
    public void resetActualPositionMap(){
        actualPositionMap.clear();
        actualPositionMap.put(TOTAL_EXTRA, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        int position = parent.getChildLayoutPosition(view);
        int totalCount = parent.getAdapter().getItemCount();
        // The cast requires a GridLayoutManager; any other layout manager throws
        // ClassCastException.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();

        int spanSize = 1;
        if (spanSizeLookup != null) {
            spanSize = spanSizeLookup.getSpanSize(position);
            if (!actualPositionMap.containsKey(position)) {
                Integer extra = actualPositionMap.get(TOTAL_EXTRA);
                // Example with 3 columns and extra 0: position 2 with span 2 gives start 2 and
                // skipPos 1. Because 2 > 1, it moves to cell 3, and extra becomes 0 + 2 - 1 + 1 =
                // 2. Position 3 with span 1 then lands in cell 5.
                if (spanSize > 1) {
                    // spanSize > 1 的 item 若放不下当前行的剩余空间，则移到下一行的第一个位置
                    int start = position + extra;//position是最小均分布局后对应的一个位置
                    int skipPos = column - start % column;//如果start处恰好为一行的首位置，则skipPos = column
                    if (spanSize <= skipPos) {//如果该item所占跨度小于前面的空余量: skipPos
                        actualPositionMap.put(position, start);
                        actualPositionMap.put(TOTAL_EXTRA, extra + spanSize - 1);
                    } else { //如果该item所占跨度大于前面的空余量，对应的start需要添加空余量skipPos
                        actualPositionMap.put(position, start + skipPos);
                        actualPositionMap.put(TOTAL_EXTRA, extra + spanSize - 1 + skipPos);
                    }
                } else {
                    // A one-span item is its position shifted by all extra cells before it.
                    actualPositionMap.put(position, extra + position);
                }
            }
        } else {
            if (!actualPositionMap.containsKey(position)) {
                // Without a span lookup, every item fills one cell, so the cell equals the
                // position.
                actualPositionMap.put(position, position);
            }
        }

        outRect.top = isFirstRow(actualPositionMap.get(position)) ? space : space / 2;
        // The cell count is totalCount plus the extra cells. With 3 columns and 5 cells, cells 3
        // and 4 form the last row.
        outRect.bottom = isLastRow(actualPositionMap.get(position), actualPositionMap.get(TOTAL_EXTRA) + totalCount) ? space : space / 2;
        outRect.left = isFirstColumn(actualPositionMap.get(position)) ? space : space / 2;
        // The right edge is judged by the item's last occupied cell, start + spanSize - 1.
        outRect.right = isLastColumn(actualPositionMap.get(position) + spanSize - 1) ? space : space / 2;

    }

    private boolean isFirstRow(int position) {
        return position < column;
    }

    private boolean isLastRow(int position, int totalCount) {
        // a full last row holds column items
        int lastRowCount = totalCount % column == 0 ? column : totalCount % column;
        return totalCount - position <= lastRowCount;
    }

    private boolean isFirstColumn(int position) {
        return position % column == 0;
    }

    private boolean isLastColumn(int position) {
        return position % column == column - 1;
    }


}
