/*
 * Builds a constraint-based container with two vertical LinearLayouts: a content area running from
 * the top down to a footer that is pinned to the bottom and sized to its own height. Callers reach
 * the two areas through getContent and getFooter, and hiding the footer lets the content reach the
 * bottom edge. onMeasure switches the content to MATCH_PARENT when the height isn't exact.
 * dispatchTouchEvent can swallow all touches, or drop an event whose dispatch throws
 * IllegalArgumentException.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.wellebex.gmubase.utils.ResUtil;

/**
 * GMU 基础 Layout，封装 Content，Footer 两个 Layout。
 */
public class GMUBaseLayout extends BaseConstraintLayout {

    /**
     * A GmuBaseLinearLayout, so onMeasure can tell it apart from other children by its type.
     */
    protected final LinearLayout mContent;
    protected final LinearLayout mFooter;
    protected Activity mActivity;

    /**
     * 触屏是否生效，默认生效。
     */
    private boolean mTouchAble = true;

    public GMUBaseLayout(Context context) {
        this(context, null);
    }

    protected GMUBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new GmuBaseLinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        // Ids are generated because ConstraintSet addresses views by id; both must be set before
        // the connections below.
        mContent.setId(ResUtil.generateId());
        mFooter = new LinearLayout(context);
        mFooter.setId(ResUtil.generateId());

        // content 的宽高交由约束决定，footer 宽度由约束决定、高度自适应
        mContent.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
        mFooter.setBackgroundColor(0);
        mFooter.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));
        mFooter.setOrientation(LinearLayout.VERTICAL);

        // Both children must be added before set.clone(this), which copies constraints only for
        // children already in the layout.
        addView(mContent);
        addView(mFooter);

        int footerId = mFooter.getId();
        int contentId = mContent.getId();
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.connect(footerId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(footerId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(footerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(contentId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(contentId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(contentId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        // The content's bottom is tied to the footer's top, so the footer's height, zero when it
        // is gone, decides how far down the content reaches.
        set.connect(contentId, ConstraintSet.BOTTOM, footerId, ConstraintSet.TOP);
        set.applyTo(this);
    }

    final public LinearLayout getContent() {
        return mContent;
    }

    public final LinearLayout getFooter() {
        return mFooter;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 隐藏 Footer
     */
    public void hideFooter() {
        getFooter().setVisibility(GONE);
    }

    /**
     * 设置内容区域是否响应触摸事件，为 false 时拦截全部触摸事件。
     *
     * @param touchAble 是否响应触摸事件
     *
     */
    public void setContentTouchAble(boolean touchAble) {
        mTouchAble = touchAble;
    }

    public boolean getContentTouchAble() {
        return mTouchAble;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 如果不是确切的高度且高度大于零，让内容视图填满父布局。
        if (heightSpecMode != MeasureSpec.EXACTLY && heightSize > 0) {
            final int size = getChildCount();
            for (int i = 0, N = size; i < N; i++) {
                final View child = getChildAt(i);
                if (child instanceof GmuBaseLinearLayout) {
                    child.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                    child.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                    // Only the first GmuBaseLinearLayout child is changed.
                    break;
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 捕获分发触摸事件时的 IllegalArgumentException，避免崩溃。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When touches are off, returning true without calling super consumes every event before
        // any child sees it.
        if (mTouchAble) {
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                // Returning false reports the event as unhandled instead of letting the exception
                // propagate.
                return false;
            }
        }

        return true;
    }
}
