package com.wellebex.frameworkgmu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.BaseLayout;

import org.json.JSONObject;

/**
 * 辅助点（悬浮球）：加在页面 BaseLayout 上的可拖动小球，松手后吸附到最近的左右边，
 * 点击时执行 assistivetouch gmu 配置里的 action。
 */
public class AssistiveTouch implements AssistiveTouchListener {

    private static final String TAG = "AssistiveTouch";
    private static final int BALL_SIZE_DP = 50;
    private static final int SNAP_DURATION = 300;

    // 各页面的悬浮球共用最后一次停靠的位置
    private static boolean sAtLeftSide = false;
    private static int sBallTop = -1;

    private final Activity mActivity;
    private final BaseLayout mBaseLayout;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mBallSize;

    private ImageView mBall;
    private String mAction;

    private boolean mAtLeftSide = sAtLeftSide;
    private int mBallLeft;
    private int mBallTop = sBallTop;

    private boolean mTouchOnBall;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private int mDownLeft;
    private int mDownTop;

    public AssistiveTouch(Activity activity, BaseLayout baseLayout) {
        mActivity = activity;
        mBaseLayout = baseLayout;
        mScroller = new Scroller(activity);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mBallSize = GmuUtils.dip2px(activity, BALL_SIZE_DP);
    }

    public void init(JSONObject config) {
        if (mBaseLayout == null || config == null) {
            return;
        }
        mAction = config.optString("action");

        mBall = new ImageView(mActivity);
        mBall.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable icon = null;
        String iconName = config.optString("icon");
        if (!TextUtils.isEmpty(iconName)) {
            icon = GmuUtils.getDrawable(mActivity, GmuManager.getInstance().getGMUIconDirectory(iconName));
        }
        if (icon == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0x99000000);
            circle.setStroke(GmuUtils.dip2px(mActivity, 3), 0xCCFFFFFF);
            icon = circle;
        }
        mBall.setImageDrawable(icon);
        mBaseLayout.addView(mBall, new ConstraintLayout.LayoutParams(mBallSize, mBallSize));
        mBaseLayout.setAssistiveTouchListener(this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mBall == null) {
            return;
        }
        int width = r - l;
        int height = b - t;
        if (!mDragging && mScroller.isFinished()) {
            mBallLeft = mAtLeftSide ? 0 : width - mBallSize;
        }
        if (mBallTop < 0) {
            mBallTop = height * 2 / 3;
        }
        mBallTop = Math.max(0, Math.min(mBallTop, height - mBallSize));
        layoutBall();
    }

    @Override
    public void onAttachedToWindow() {
        if (mBall == null) {
            return;
        }
        mAtLeftSide = sAtLeftSide;
        if (sBallTop >= 0) {
            mBallTop = sBallTop;
        }
        mBall.bringToFront();
    }

    @Override
    public void onDetachedFromWindow() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mTouchOnBall = false;
        mDragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchOnBall = isOnBall(ev.getX(), ev.getY());
            if (mTouchOnBall) {
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDragging = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownLeft = mBallLeft;
                mDownTop = mBallTop;
            }
        }
        return mTouchOnBall;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchOnBall) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDragging = true;
                }
                if (mDragging) {
                    mBallLeft = Math.max(0, Math.min(mDownLeft + (int) dx, mBaseLayout.getWidth() - mBallSize));
                    mBallTop = Math.max(0, Math.min(mDownTop + (int) dy, mBaseLayout.getHeight() - mBallSize));
                    layoutBall();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    snapToSide();
                } else {
                    onBallClick();
                }
                mTouchOnBall = false;
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    snapToSide();
                }
                mTouchOnBall = false;
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mBall != null && mScroller.computeScrollOffset()) {
            mBallLeft = mScroller.getCurrX();
            layoutBall();
            mBaseLayout.postInvalidate();
        }
    }

    @Override
    public void hiddenDragBall() {
        if (mBall != null) {
            mBall.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDragBall() {
        if (mBall != null) {
            mBall.setVisibility(View.VISIBLE);
        }
    }

    private boolean isOnBall(float x, float y) {
        return mBall != null && mBall.getVisibility() == View.VISIBLE
                && x >= mBallLeft && x < mBallLeft + mBallSize
                && y >= mBallTop && y < mBallTop + mBallSize;
    }

    private void layoutBall() {
        mBall.layout(mBallLeft, mBallTop, mBallLeft + mBallSize, mBallTop + mBallSize);
    }

    /**
     * 松手后吸附到最近的左边或右边
     */
    private void snapToSide() {
        int parentWidth = mBaseLayout.getWidth();
        mAtLeftSide = mBallLeft + mBallSize / 2 < parentWidth / 2;
        int targetLeft = mAtLeftSide ? 0 : parentWidth - mBallSize;
        sAtLeftSide = mAtLeftSide;
        sBallTop = mBallTop;
        mScroller.startScroll(mBallLeft, mBallTop, targetLeft - mBallLeft, 0, SNAP_DURATION);
        mBaseLayout.invalidate();
    }

    private void onBallClick() {
        if (TextUtils.isEmpty(mAction)) {
            LogUtils.d(TAG, "assistivetouch config has no action");
            return;
        }
        GmuManager.getInstance().openGmu(mActivity, mAction);
    }
}
