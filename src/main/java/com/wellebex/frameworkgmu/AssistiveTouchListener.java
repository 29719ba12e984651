package com.wellebex.frameworkgmu;

import android.view.MotionEvent;

/**
 * 悬浮球（辅助点）监听，BaseLayout 把布局、窗口和触摸事件转交给它处理。
 */
public interface AssistiveTouchListener {

    void onLayout(boolean changed, int l, int t, int r, int b);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent event);

    void computeScroll();

    void hiddenDragBall();

    void showDragBall();
}
