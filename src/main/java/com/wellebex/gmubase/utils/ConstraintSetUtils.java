package com.wellebex.gmubase.utils;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout 子 view 的约束与边距调整
 */
public class ConstraintSetUtils {

    /**
     * 设置 view 的边距，值为 Integer.MIN_VALUE 的一边保持不变
     */
    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        ConstraintLayout.LayoutParams params = getLayoutParams(view);
        if (params == null) {
            return;
        }
        if (left != Integer.MIN_VALUE) {
            params.leftMargin = left;
            params.setMarginStart(left);
        }
        if (top != Integer.MIN_VALUE) {
            params.topMargin = top;
        }
        if (right != Integer.MIN_VALUE) {
            params.rightMargin = right;
            params.setMarginEnd(right);
        }
        if (bottom != Integer.MIN_VALUE) {
            params.bottomMargin = bottom;
        }
        view.setLayoutParams(params);
    }

    /**
     * 设置 view 的底部边距
     */
    public static void setViewMarginBottom(View view, int bottom) {
        setViewMargin(view, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, bottom);
    }

    /**
     * 将 view 的底部约束到父布局底部，并设置底部边距
     */
    public static void setViewMarginBottomToParent(View view, int bottom) {
        ConstraintLayout.LayoutParams params = getLayoutParams(view);
        if (params == null) {
            return;
        }
        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomMargin = bottom;
        view.setLayoutParams(params);
    }

    private static ConstraintLayout.LayoutParams getLayoutParams(View view) {
        if (view == null || !(view.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return null;
        }
        return (ConstraintLayout.LayoutParams) view.getLayoutParams();
    }
}
