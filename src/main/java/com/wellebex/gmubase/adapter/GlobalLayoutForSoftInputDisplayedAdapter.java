/*
 * Watches every global layout pass of the activity's base layout and reacts to soft keyboard and
 * window-size changes. Each pass reads the window's visible display frame and the real display
 * size. It first reports keyboard-height and window-size changes to the optional listeners, then
 * stores the frame's right and bottom edges for the next pass. It then adjusts the layout around
 * the focused view. For a view whose class name contains "WebView", it shrinks the base layout's
 * height. Otherwise, under adjust-pan, it scrolls an ancestor so the touch point or field clears
 * the visible bottom by 150 px. Under adjust-resize, it shifts the base layout's bottom margin.
 * The scroll amount and previous bottom persist between passes, so undoing a scroll depends on the
 * pass that made it.
 */
package com.wellebex.gmubase.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.wellebex.gmubase.Interface.IKeyBoardHeightChanged;
import com.wellebex.gmubase.Interface.IWindowSizeChanged;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;

public class GlobalLayoutForSoftInputDisplayedAdapter implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Never reassigned, so every scrollBy here moves only vertically.
     */
    private int mOldScrollX = 0;
    private int mOldScrollY = 0;
    /**
     * Scroll-container flag the scrolled ancestor had before this class forced it; written back
     * when the keyboard hides.
     */
    private boolean mOldScrollContainer = true;
    /**
     * Set by the pass that scrolls and cleared by the pass that scrolls back, so only one scroll
     * is applied while the keyboard stays up.
     */
    private boolean mScrolled = false;
    private PageBaseActivity mActivity;

    /**
     * 当前具有焦点的编辑框对象
     */
    private View mSoftInputAttachedWindow = null;
    /**
     * Visible-frame bottom and right from the previous pass; -1 until the first pass has stored
     * them.
     */
    private int mLastActivityBottom = -1;
    private int mLastActivityRight = -1;
    /**
     * Amount of the last adjust-pan scroll, negated to undo it; Integer.MIN_VALUE once undone.
     */
    private int mHeightDifferece = Integer.MIN_VALUE;
    /**
     * Ancestor that received the adjust-pan scroll, or null when nothing is scrolled.
     */
    private View mViewParent = null;
    //键盘状态监听接口
    private IKeyBoardHeightChanged mKeyBoardListener;
    
    //窗口状态变化监听接口
    private IWindowSizeChanged mWindowSizeChanged;
    //键盘高度
    private int mLastKeyBoardHeight = -1;

    /**
     * Display rotation seen on the previous pass that reached the non-WebView branch; -1 before
     * any such pass.
     */
    private int mLastOritation = -1;
    /**
     * Visible bottom remembered by the adjust-pan and adjust-resize branches; 0 means the resize
     * branch has not seeded it yet.
     */
    private int mPreviousBottom;

    /**
     * Holds a single listener; a later call replaces it, and null stops keyboard notifications.
     */
    public void setKeyBoardStateListener(IKeyBoardHeightChanged listener) {
        mKeyBoardListener = listener;
    }

    /**
     * Holds a single listener; a later call replaces it, and null stops window-size notifications.
     */
    public void setWindowSizeChangedListener(IWindowSizeChanged listener) {
        mWindowSizeChanged = listener;
    }

    //布局
    private FrameLayout.LayoutParams frameLayoutParams;

    //触发键盘切换时的焦点视图
    private View oldFocusView = null;

    /**
     * The base layout's params must be FrameLayout.LayoutParams or the cast throws. The cached
     * params object is later edited in place (height, bottomMargin). Registering on the base
     * layout's tree makes onGlobalLayout run after each of its layout passes.
     */
    public GlobalLayoutForSoftInputDisplayedAdapter(PageBaseActivity activity) {
        this.mActivity = activity;
        BaseLayout layout = mActivity.getBaseLayout();
        frameLayoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
        layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (mActivity == null) {
            return;
        }
        // Only softInputMode is read from these attributes, to choose between the pan and resize
        // handling.
        final WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
        Rect rect = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // Below API 17 the point stays (0,0), so both listener checks get zero screen dimensions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        }

        //键盘检测
        sendKeyBoardListener(rect.right, rect.bottom, point.x, point.y);
        //窗口变化检测
        sendWindowChangedListener(rect.right, rect.bottom, point.x, point.y);

        mLastActivityRight = rect.right;
        mLastActivityBottom = rect.bottom;

        //重置touch位置
        int orientation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        // A rotation change invalidates the stored touch-down position; -1 skips this on the first
        // recorded rotation.
        if (mLastOritation != orientation && mLastOritation != -1) {
            mActivity.resetTouchDown();
        }

        //获取有最后的touch position
        int lastDownPosition = mActivity.getLastTouchDownY();
        View currentFocus = mActivity.getCurrentFocus();
        // With no focused view, nothing is adjusted and the rotation is not recorded for this
        // pass.
        if (currentFocus == null) {
            return;
        }
        // Compared by class name, so a focus move between views of one class keeps the new view.
        if (oldFocusView != null && !oldFocusView.getClass().getName().equals(currentFocus.getClass().getName())) {
            // 焦点视图类型变化时，沿用上次的焦点视图
            currentFocus = oldFocusView;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Remembers the focused view while the input method is active, so hideSoftInputWindow can
        // use its window token.
        if (imm.isActive()) {
            mSoftInputAttachedWindow = currentFocus;
        }
        location = new int[2];
        currentFocus.getLocationOnScreen(location);
        locationY = location[1];
        //webview使用不同的处理方式
        if (currentFocus.getClass().getName().contains("WebView")) {
            //处理webView
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                if (frameLayoutParams != null) {
                    int height = mActivity.getBaseLayout().getHeight();
                    int heightDiff = height - usableHeightNow;

                    // A drop of more than a quarter of the layout height counts as a keyboard. For
                    // example, height 1920 and usable 1100 give a diff of 820, which exceeds 480,
                    // so the height becomes 1100.
                    if (heightDiff > (height / 4)) {
                        // keyboard probably just became visible
                        frameLayoutParams.height = height - heightDiff;

                        oldFocusView = currentFocus;
                    } else {
                        // keyboard probably just became hidden
                        frameLayoutParams.height = -1;
                        oldFocusView = null;
                    }

                    mActivity.getBaseLayout().requestLayout();
                    usableHeightPrevious = usableHeightNow;
                }

            }

        } else {//处理非webView

            // Bitwise test of the window's soft-input mode; adjust-pan takes precedence over
            // adjust-resize here.
            if ((attributes.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {

                View parent = (View) currentFocus.getParent();
                // A field placed directly in the decor view has no ancestor to scroll, so the pass
                // ends without updating mPreviousBottom.
                if (parent == mActivity.getWindow().getDecorView()) {
                    return;
                }

                View windowDecorView = mActivity.getWindow().getDecorView();

                if (parent != null) {
                    int windowDecorViewHeight = windowDecorView.getHeight();
                    // 可见区域底部小于windowDecorView高度的4/5时，视为输入法键盘已弹出
                    boolean rootViewScalePer5 = rect.bottom < (windowDecorViewHeight * 4 / 5);

                    if (rootViewScalePer5) {

                        //非WXEditText时，按最后的touch位置偏移
                        if (!mScrolled && ((lastDownPosition + 150) > rect.bottom && !currentFocus.getClass().getName().contains("WXEditText"))) {

                            // isScrollContainer is not available below API 16, so the parent is
                            // assumed to already be a scroll container.
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                mOldScrollContainer = true;
                            } else {
                                mOldScrollContainer = parent.isScrollContainer();
                            }
                            boolean scrollContainer = mOldScrollContainer;

                            //向上遍历，找到申明是scroller的view
                            while (!scrollContainer) {

                                scrollContainer = parent.isScrollContainer();
                                if (parent == mActivity.getmLayout().getContent() || parent == mActivity.getBaseLayout()) {
                                    parent.setScrollContainer(true);
                                    mViewParent = parent;
                                    break;
                                }

                                if (parent == mActivity.getWindow().getDecorView()) {
                                    return;
                                }

                                if (!scrollContainer) {
                                    parent = (View) parent.getParent();
                                }

                            }

                            // Reached when the climb ended on an existing scroll container, which
                            // is remembered with true as the flag to restore.
                            if (mViewParent == null) {
                                mViewParent = parent;
                                mOldScrollContainer = true;
                            }
                            mScrolled = true;
                            // Positive amount that lifts the last touch point to 150 px above the
                            // visible bottom.
                            int scrollHeight = lastDownPosition + 150 - rect.bottom;
                            parent.scrollBy(mOldScrollX, scrollHeight);
                            mHeightDifferece = scrollHeight;
                            parent.requestLayout();

                        } else if (!mScrolled && (locationY + 150) > rect.bottom && currentFocus.getClass().getName().contains("WXEditText")) {

                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                mOldScrollContainer = true;
                            } else {
                                mOldScrollContainer = parent.isScrollContainer();
                            }

                            boolean scrollContainer = mOldScrollContainer;

                            //向上遍历，找到申明是scroller的view
                            while (!scrollContainer) {

                                scrollContainer = parent.isScrollContainer();
                                if (parent == mActivity.getmLayout().getContent() || parent == mActivity.getBaseLayout()) {
                                    parent.setScrollContainer(true);

                                    mViewParent = parent;
                                    break;
                                }
                                if (parent == mActivity.getWindow().getDecorView()) {
                                    return;
                                }
                                if (!scrollContainer) {
                                    parent = (View) parent.getParent();
                                }
                            }

                            if (mViewParent == null) {
                                mViewParent = parent;
                                mOldScrollContainer = true;
                            }
                            mScrolled = true;
                            int scrollHeight = locationY + 150 - rect.bottom;
                            parent.scrollBy(mOldScrollX, scrollHeight);
                            mHeightDifferece = scrollHeight;
                            parent.requestLayout();
                        }
                        // Kept while the keyboard is up, so a later focus on a different view
                        // class still adjusts for this one.
                        oldFocusView = currentFocus;
                    } else {
                        // Keyboard gone: scrolls back by exactly the stored amount and restores
                        // the ancestor's original scroll-container flag.
                        if (mScrolled) {
                            mScrolled = false;
                            if (mViewParent != null) {

                                mViewParent.scrollBy(mOldScrollX, 0 - mHeightDifferece);
                                mViewParent.setScrollContainer(mOldScrollContainer);
                                mHeightDifferece = Integer.MIN_VALUE;
                                mViewParent = null;
                            }
                        }

                        oldFocusView = null;
                    }

                }
                mPreviousBottom = rect.bottom;

            } else if ((attributes.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {

                // The first resize pass only seeds the baseline, and the equality check below then
                // ends it.
                if (mPreviousBottom == 0) {
                    mPreviousBottom = rect.bottom;
                }

                if (mPreviousBottom == rect.bottom) {
                    return;
                }

                // Screen-relative bottom of the base layout, compared with the visible bottom to
                // see whether any margin change is needed.
                int scrollerHeight = mActivity.getBaseLayout().getBottom() + rect.top;
                int heightDelta = mPreviousBottom - rect.bottom;

                // The visible area shrank but the layout already ends above it, so only the
                // baseline moves.
                if (scrollerHeight != 0 && heightDelta > 0 && scrollerHeight <= rect.bottom) {
                    mPreviousBottom = rect.bottom;
                    return;
                }

                // The visible area grew and the layout already reaches it, so again only the
                // baseline moves.
                if (scrollerHeight != 0 && heightDelta < 0 && scrollerHeight >= rect.bottom) {
                    mPreviousBottom = rect.bottom;
                    return;
                }

                if (frameLayoutParams != null && mActivity != null) {
                    // For example, a bottom moving from 1900 to 1100 adds 800 to the margin, and
                    // the reverse move later subtracts the same 800.
                    frameLayoutParams.bottomMargin += heightDelta;
                    mActivity.getBaseLayout().requestLayout();
                }

                mPreviousBottom = rect.bottom;

            }
            // Recorded here only, so rotation resets are detected only on passes reaching the
            // non-WebView branch.
            mLastOritation = orientation;
        }

    }

    //可用高度
    private int usableHeightPrevious;

    /**
     * Screen coordinates of the focused view from the latest pass; locationY is its top edge.
     */
    private int[] location;
    private int locationY;

    /**
     * 计算Activity可操作的区域
     *
     * @return 返回可操作量
     */
    private int computeUsableHeight() {
        // Visible frame bottom as seen from the base layout, the quantity the WebView branch
        // tracks.
        Rect r = new Rect();
        mActivity.getBaseLayout().getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    /**
     * Closes the keyboard through the view recorded while the input method was active, then clears
     * that view.
     */
    public void hideSoftInputWindow() {
        if (mActivity != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive() && mSoftInputAttachedWindow != null) {
                imm.hideSoftInputFromWindow(mSoftInputAttachedWindow.getWindowToken(), 0);
                mSoftInputAttachedWindow = null;
            }
            // The layout reset runs on the UI thread. It records the usable height at that moment
            // as the WebView baseline, so the next pass only reacts to a further change.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (frameLayoutParams != null) {
                        frameLayoutParams.height = -1;
                    }
                    if (mActivity.getBaseLayout() != null) {
                        mActivity.getBaseLayout().requestLayout();
                        usableHeightPrevious = computeUsableHeight();
                    }

                }
            });
        }
    }

    /**
     * 根据可见区域的变化计算键盘高度并通知监听
     *
     * @param width        可见区域右边界
     * @param height       可见区域下边界
     * @param screenWidth  屏幕宽度
     * @param screenHeight 屏幕高度
     */
    private void sendKeyBoardListener(int width, int height, int screenWidth, int screenHeight) {
    	// Thresholds from screen height: a quarter and four fifths, e.g. 500 and 1600 for a 2000
    	// px screen.
    	int tmpNum = screenHeight >> 2;
    	int tmpScreenNum = (screenHeight << 2)/5;
        // A width change, or a portrait screen whose visible bottom is above the screen width,
        // clears the stored keyboard height without notifying.
        if ((mLastActivityRight != width) || screenWidth < screenHeight && height < screenWidth) {
            mLastKeyBoardHeight = -1;
        } else if (mLastActivityBottom == -1) {
            //not ready to compute
        } else {
            // Positive when the visible bottom moved up. For example, 2000 to 1200 gives 800 >
            // 500, so the listener receives 800. A rise of the bottom by more than the threshold
            // is clamped to 0, signalling a closed keyboard.
            int heightDelta = mLastActivityBottom - height;
            if (heightDelta != 0 && Math.abs(heightDelta) > tmpNum) {
                if (heightDelta < 0) {
                    heightDelta = 0;
                }

                // These cases only skip updating the stored height; the listener below is still
                // called with the delta.
                if (heightDelta == 0 && height <= tmpScreenNum) {
                    //its probably a error,ignore
                } else if (heightDelta == mLastKeyBoardHeight) {
                    //same height trigger once
                } else {
                    mLastKeyBoardHeight = heightDelta;
                }
                if (mKeyBoardListener != null) {
                    mKeyBoardListener.onChanged(heightDelta);
                }
            }
        }

    }

    /**
     * Reports window-size changes that are too small to be a keyboard, and updates the
     * navigation-bar flag in BaseTool when a change matches that bar's size.
     */
    private void sendWindowChangedListener(int width, int height, int screenWidth, int screenHeight) {
        //大于1/4 则为键盘
    	int tmpNum = screenHeight >> 2;

        // && binds tighter than ||, so this reports (-1,-1) when both edges changed after the
        // first pass, or in the short-portrait case.
        if (mLastActivityRight != -1 && mLastActivityRight != width && mLastActivityBottom != height ||
                screenWidth < screenHeight && height < screenWidth) {
            if (mWindowSizeChanged != null) {
                mWindowSizeChanged.onChanged(-1, -1);
            }
        } else {
            // Deltas are previous minus current, so positive means the window shrank. On the first
            // pass the -1 baseline usually makes the height delta exceed the threshold, so nothing
            // is reported.
            int heightDelta = mLastActivityBottom - height;
            int widthDelta = mLastActivityRight - width;
            if (Math.abs(heightDelta) > tmpNum) {
                //its keyboard notation
            } else {
                int naviBarHeight = BaseTool.getNavigationBarHeight();
                int statusBarHeight = BaseTool.getStatusBarHeight();

                // A height change within 10 px of the navigation bar height toggles the BaseTool
                // flag. When the bar disappears, the delta is zeroed before reporting.
                if (heightDelta != 0) {
                    if (heightDelta > 0 && compareWithTolerance(heightDelta, naviBarHeight, 10)) {
                        //大于0 表示出现了虚拟导航栏
                        BaseTool.setHasNavigationBar(true);
                    } else if (heightDelta < 0 && compareWithTolerance(-heightDelta, naviBarHeight, 10)) {
                        BaseTool.setHasNavigationBar(false);
                        heightDelta = 0;
                    }
                }

                if (widthDelta != 0) {
                    // A width change within 1 px of the status bar height ends the method without
                    // notifying.
                    if (compareWithTolerance(Math.abs(widthDelta), statusBarHeight, 1)) {
                        //状态栏的显示
                        return;
                    } else if (widthDelta > 0 && compareWithTolerance(widthDelta, naviBarHeight, statusBarHeight + 10)) {
                        //大于0 表示出现了虚拟导航栏
                        BaseTool.setHasNavigationBar(true);
                    } else if (widthDelta < 0 && compareWithTolerance(-widthDelta, naviBarHeight, statusBarHeight + 10)) {
                        BaseTool.setHasNavigationBar(false);
                        widthDelta = 0;
                    }
                }

                // Notifies only when an edge actually moved, even if the deltas were zeroed above.
                if (mLastActivityBottom != height || mLastActivityRight != width) {
                    if (mWindowSizeChanged != null) {
                        mWindowSizeChanged.onChanged(widthDelta, heightDelta);
                    }
                }
            }

        }
    }

    /**
     * True when the values differ by at most tolerance; e.g. 126 and 120 with tolerance 10 gives
     * true.
     */
    private boolean compareWithTolerance(int source, int target, int tolerance) {
        int delta = target - source;
        return Math.abs(delta) <= tolerance;
    }

}
