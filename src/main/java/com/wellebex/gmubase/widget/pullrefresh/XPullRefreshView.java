/*
 * Wraps one inflated layout of header, content area and footer so any content can be pulled down
 * to refresh, pulled further to open a secondary page, or taken to the bottom to load more.
 * dispatchTouchEvent decides whether a vertical gesture drags the header or goes to the children,
 * and updateHeaderHeight turns the raw finger distance into a visible header height and a header
 * state. On release doUpAction picks refresh, the negative menu or load-more. resetHeaderHeight or
 * resetFooterHeight then start a Scroller animation that computeScroll plays frame by frame. The
 * IXScrollViewListener must be set before touches arrive, since the top-of-content test asks it
 * for the scroll position, and the host ends each cycle with stopRefresh or stopLoadMore.
 */
package com.wellebex.gmubase.widget.pullrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.ResUtil;

/**
 * 支持下拉刷新和上拉自动加载的视图
 * Usage：
 * mScrollView = (XPullRefreshView) findViewById(R.id.xscroll_view);
 * mScrollView.setPullRefreshEnable(true);
 * mScrollView.setPullLoadEnable(true);
 * mScrollView.setIXScrollViewListener(XScrollView.this);
 */
public class XPullRefreshView extends FrameLayout implements AbsListView.OnScrollListener {
    /**
     * Length in milliseconds of both the header and the footer spring-back animations started on
     * mScroller.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * With header content 100 px tall, a release with 101 to 179 px of header showing refreshes,
     * while 180 px or more triggers the secondary action.
     */
    private static final float SECONDARY_HEIGHT_RADIO = 1.8f;                   // 次级菜单触发高度相对header高度的倍数
    /**
     * Finger travel is divided by this to get the visible header height, so 180 px of travel shows
     * 100 px of header.
     */
    private static final float OFFSET_RADIO = SECONDARY_HEIGHT_RADIO;           // 手指移动距离与header可见高度的比例
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    /**
     * Height of the header's content area, read on the first global layout and read again in
     * updateHeaderHeight while still zero; it is both the refresh threshold and the height the
     * header rests at while refreshing.
     */
    private int mHeaderHeight;
    /**
     * Snapshot of mSpinner at ACTION_DOWN, so a drag that starts with the header already open
     * continues from its current height rather than from zero.
     */
    private float mTouchSpinner;

    // 当前下拉的距离
    private float mSpinner;
    /**
     * Y origin of the current drag in raw screen coordinates; it is moved during a drag so dy
     * measures from where header tracking began, and set to -1 on release.
     */
    private float mTouchY = -1;
    private float mTouchX = -1;
    private float mTouchSlop;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullNegativeMenu = false;
    private boolean mPullRefreshing = false; // is refreshing.
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading;
    private boolean mEnableAutoLoad = false;
    private boolean mEnableScroll = false;

    // 是否正在由自身处理拖动
    private boolean mIsBeingDragged = false;
    // false-当前手势未判定为垂直移动，true-当前手势为垂直移动
    private boolean isDragVertical = false;

    // 是否收到child view的事件
    private boolean childViewNeedTouchEvent;
    // 虚拟事件
    private MotionEvent mFalsifyEvent;
    // 虚拟事件最后的移动Y
    private float mLastDy;

    // 是否正在有刷新或加载动画
    private boolean isOnRefreshingAnim;

    /**
     * Animates either the header height or the footer margin; mScrollBack tells computeScroll
     * which one receives the current value.
     */
    private Scroller mScroller;
    private AbsListView.OnScrollListener mScrollListener;

    private IXScrollViewListener mListener;
    private IXNegativeMenuListener mNegativeMenuListener;

    private XHeaderView mHeader;

    // header的内容layout
    private RelativeLayout mHeaderContent;
    private TextView mHeaderTime;

    private XFooterView mFooterView;

    private LinearLayout mLayout;
    private LinearLayout mContentLayout;

    // 控制上拉还是下拉
    private int mScrollBack;

    public XPullRefreshView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XPullRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mLayout = (LinearLayout) View.inflate(context, R.layout.hlgb_vw_xscrollview_layout, null);
        mContentLayout = (LinearLayout) mLayout.findViewById(R.id.content_layout);

        // The decelerating interpolator makes the header and footer move back fast at first and
        // slow down as they settle.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The system touch slop is the minimum vertical travel before a gesture counts as a drag,
        // and also the footer margin a release must exceed to load more.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // init header view
        setOnScrollListener(this);
        mHeader = (XHeaderView) mLayout.findViewById(R.id.header_layout);
        mHeaderContent = (RelativeLayout) mHeader.findViewById(R.id.header_content);
        mHeaderTime = (TextView) mHeader.findViewById(R.id.header_hint_time);

        // init footer view
        mFooterView = (XFooterView) mLayout.findViewById(R.id.footer_layout);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        // init header height
        ViewTreeObserver observer = mHeader.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // The content height is only known after layout, so it is read here and the
                    // listener then removes itself so later layouts do not overwrite it.
                    mHeaderHeight = mHeaderContent.getHeight();
                    ViewTreeObserver observer = getViewTreeObserver();
                    if (observer != null) {
                        // The removal method changed name at API 16, so older devices need the
                        // deprecated spelling.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            observer.removeGlobalOnLayoutListener(this);
                        } else {
                            observer.removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
        addView(mLayout);
    }

    /**
     * Replaces whatever the content area holds with the given view, whereas setView and
     * setViewByRes append below existing children.
     */
    public void setContentView(ViewGroup view) {
        if (null == mLayout) {
            return;
        }
        if (null == mContentLayout) {
            // Lookup by resource name, used only when the id-based lookup during init found
            // nothing.
            mContentLayout = (LinearLayout) mLayout.findViewById(ResUtil.getID(getContext(), "hl_content_layout"));
        }

        if (mContentLayout.getChildCount() > 0) {
            mContentLayout.removeAllViews();
        }
        mContentLayout.addView(view);
    }

    public void setView(View view) {
        if (null == mLayout) {
            return;
        }

        if (null == mContentLayout) {
            mContentLayout = (LinearLayout) mLayout.findViewById(ResUtil.getID(getContext(), "hl_content_layout"));
        }
        mContentLayout.addView(view);
    }

    public void setViewByRes(int res) {
        if (null == mLayout) {
            return;
        }

        if (null == mContentLayout) {
            mContentLayout = (LinearLayout) mLayout.findViewById(ResUtil.getID(getContext(), "hl_content_layout"));
        }
        View view = View.inflate(mContentLayout.getContext(), res, null);
        mContentLayout.addView(view);
    }

    /**
     * The header stays visible while either pull-down feature is on; the footer line only reflects
     * the current load-more flag and does not change it.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        //当两个功能都禁用时，隐藏整个header
        mHeader.setVisibility((!enable && !mEnablePullNegativeMenu) ? View.GONE : View.VISIBLE);

        mFooterView.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
    }

    public void setEnablePullNegativeMenu(boolean enable) {
        mEnablePullNegativeMenu = enable;
        mHeader.setVisibility((!enable && !mEnablePullRefresh)? View.GONE : View.VISIBLE);
    }

    /**
     * Hint for header state 3, which updateHeaderHeight sets at or past the secondary threshold
     * when both features are on, or at or below the content height when only the menu is on.
     */
    public void setSecondaryPullHint(String hint) {
        if (mHeader != null) {
            mHeader.setHintText(3, hint);
        }
    }

    /**
     * Hint for header state 4, which updateHeaderHeight sets only in menu-only mode once the
     * header shows more than its content height.
     */
    public void setSecondaryReleaseHint(String hint) {
        if (mHeader != null) {
            mHeader.setHintText(4, hint);
        }
    }

    /**
     * Disabling collapses the footer: zero margin, then a negative bottom padding equal to its
     * height so it takes no space, and clicks stop loading. Enabling clears any leftover loading
     * flag and makes a footer click call startLoadMore, the same as a pull-up release.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;

        if (!mEnablePullLoad) {
            mFooterView.setBottomMargin(0);

            mFooterView.hide();
            mFooterView.setPadding(0, 0, 0, mFooterView.getHeight() * -1);
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterView.setPadding(0, 0, 0, 0);
            mFooterView.show();
            mFooterView.setState(XFooterView.STATE_NORMAL);
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    // 开启后不再处理下拉功能，事件直接交给子view
    public void setEnableScroll(boolean enable) {
        mEnableScroll = enable;
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    /**
     * The flag is cleared before resetHeaderHeight so the header animates all the way to zero
     * instead of stopping at mHeaderHeight; with no refresh running the call does nothing.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
            setRefreshTime(BaseTool.getCurrentTime());
            if (null != mListener) {
                mListener.onStopRefresh();
            }
        }
    }

    /**
     * Only the footer state goes back to normal; its margin is not animated here.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XFooterView.STATE_NORMAL);
            if (null != mListener) {
                mListener.onStopLoadMore();
            }
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /**
     * A null or empty string leaves the existing hint for that state untouched.
     */
    public void setRefreshText(String pullText, String releaseText, String loadingText) {
        if (!TextUtils.isEmpty(pullText)) {
            mHeader.setHintText(XHeaderView.STATE_NORMAL, pullText);
        }
        if (!TextUtils.isEmpty(releaseText)) {
            mHeader.setHintText(XHeaderView.STATE_READY, releaseText);
        }
        if (!TextUtils.isEmpty(loadingText)) {
            mHeader.setHintText(XHeaderView.STATE_REFRESHING, loadingText);
        }
    }

    /**
     * Only listeners of the OnXScrollListener subtype hear about header and footer movement; a
     * plain AbsListView listener is skipped.
     */
    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }

    /**
     * Skips the animation if the header is closed, or if a refresh is running and the header is at
     * or below its resting height. Otherwise it scrolls to zero, or to mHeaderHeight while
     * refreshing. Example: refreshing, header 100, visible 250, so it animates from 250 down to
     * 100.
     */
    private void resetHeaderHeight() {
        int height = mHeader.getVisibleHeight();
        if (height == 0) {
            return;
        }
        if (mPullRefreshing && height <= mHeaderHeight) {
            return;
        }
        int finalHeight = 0;
        if (mPullRefreshing) {
            finalHeight = mHeaderHeight;
            if (height > mHeaderHeight) {
                mSpinner = mHeaderHeight * OFFSET_RADIO;
            }
        }
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height,
                SCROLL_DURATION);
        invalidate();
    }

    /**
     * Adds a drag delta to the footer's bottom margin; past the touch slop the footer shows its
     * ready state, unless load-more is off or a load is already running.
     */
    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            if (height > mTouchSlop) {
                mFooterView.setState(XFooterView.STATE_READY);
            } else {
                mFooterView.setState(XFooterView.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
    }

    /**
     * Only a positive margin is animated, from its current value back to zero.
     */
    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * mPullLoading stops scroll, click and release from each starting another load; it stays set
     * until stopLoadMore or setPullLoadEnable(true).
     */
    private void startLoadMore() {
        if (!mPullLoading) {
            mPullLoading = true;
            mFooterView.setState(XFooterView.STATE_LOADING);
            loadMore();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scrolling enabled, or with both pull-down features off, events go straight to the
        // children and none of the drag logic runs.
        if (mEnableScroll) {
            return super.dispatchTouchEvent(ev);
        }
        //当两个功能都禁用时，不处理下拉
        if (!mEnablePullRefresh && !mEnablePullNegativeMenu) {
            return super.dispatchTouchEvent(ev);
        }

        // While a header animation plays, every event is consumed so a new gesture cannot fight
        // the Scroller.
        if (isOnRefreshingAnim) {
            return true;
        }
        // 记录触摸点坐标
        final float x = ev.getRawX();
        final float y = ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = y;
                mTouchX = x;
                mLastDy = 0;
                mTouchSpinner = mSpinner;
                mIsBeingDragged = false;
                // Children always see the down event, but true is returned regardless so this view
                // keeps receiving the moves; whether a child consumed it decides later whether it
                // needs a cancel.
                childViewNeedTouchEvent = super.dispatchTouchEvent(ev);
                return true;
            // UP falls through into CANCEL so both end the gesture the same way.
            case MotionEvent.ACTION_UP:
                mTouchY = -1;
            case MotionEvent.ACTION_CANCEL: {
                isDragVertical = false;
                //结束虚拟事件
                if (null != mFalsifyEvent) {
                    mFalsifyEvent.recycle();
                    mFalsifyEvent = null;
                    long eventTime = ev.getEventTime();
                    MotionEvent upEvent = MotionEvent.obtain(eventTime, eventTime, ev.getAction(), mTouchX, y, 0);
                    super.dispatchTouchEvent(upEvent);
                    upEvent.recycle();
                }
                // Release handling runs for both UP and CANCEL; the event is swallowed only if
                // this view was dragging, so a tap still reaches the children.
                doUpAction();
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    return true;//取消touch事件的传递
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float dy = y - mTouchY;
                float dx = x - mTouchX;

                // 只有垂直方向滚动才拦截数据
                if (!mIsBeingDragged && (isDragVertical || (Math.abs(dy) >= mTouchSlop && Math.abs(dx) < Math.abs(dy)))) {
                    isDragVertical = true;
                    // 手指滑动超过TouchSlop时才拖动View
                    if (dy > 0 && isChildViewScrollTop()) {
                        mIsBeingDragged = true;
                        mTouchY = y - mTouchSlop;
                    } else if (dy < 0 && mHeader.getState() == XHeaderView.STATE_REFRESHING) {
                        mIsBeingDragged = true;
                        mTouchY = y + mTouchSlop;
                    }
                    if (mIsBeingDragged) {
                        dy = y - mTouchY;
                        // A child that took the down event may be scrolling on its own, so the
                        // real event is turned into CANCEL and sent to stop it before this view
                        // takes over.
                        if (childViewNeedTouchEvent) {
                            //子view可能是滚动scrollview，发送CANCEL事件使其停止
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev);
                        }
                    }
                }

                if (mIsBeingDragged) {
                    // Raw pull distance counted from where the header stood at touch-down.
                    int height = (int) (dy + mTouchSpinner);
                    // 向下拖动时直接改变header高度，向上拖动时把移动交给子view
                    if(height>=0 && mLastDy>=0){
                        updateHeaderHeight(height);
                        invokeOnScrolling();
                        return true;
                    }else{
                        // Otherwise the header is closing past zero: the moves are replayed to the
                        // children as a synthetic gesture that opens with a fake DOWN at the drag
                        // origin, so the content scrolls instead. mLastDy keeps this branch in use
                        // until the distance is back at or above zero.
                        mLastDy = height;
                        final long eventTime = ev.getEventTime();
                        if(mFalsifyEvent == null){
                            mFalsifyEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x, mTouchY, 0);
                            super.dispatchTouchEvent(mFalsifyEvent);
                        }
                        MotionEvent simulateEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_MOVE, mTouchX+dx, mTouchY+mLastDy, 0);
                        super.dispatchTouchEvent(simulateEvent);
                        // If the finger came back down and the content is at its top again, the
                        // drag origin moves here so the header grows from zero.
                        if( height>0 && isChildViewScrollTop()){
                            mTouchY = y;
                            mTouchSpinner = 0;
                            height = 0;
                        }
                        // Still above the header: collapse it once and keep feeding the children.
                        if(height < 0){
                            if(mSpinner != 0) updateHeaderHeight(0);
                            simulateEvent.recycle();
                            return true;
                        }
                        // Back in header territory: the synthetic gesture ends with a CANCEL so
                        // the children drop it, then header tracking resumes.
                        if (null != mFalsifyEvent){
                            mFalsifyEvent = null;
                            simulateEvent.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(simulateEvent);
                        }
                        simulateEvent.recycle();
                        updateHeaderHeight(height);
                        invokeOnScrolling();
                        return true;
                    }
                }
            }
            break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void updateHeaderHeight(int height) {
        // header的可见高度按OFFSET_RADIO缩小
        mHeader.setVisibleHeight((int) (height / OFFSET_RADIO));
        mSpinner = height;
        // The layout listener may have read a zero height, so it is read again here.
        if (mHeaderHeight == 0) {
            mHeaderHeight = mHeaderContent.getHeight();
        }
        if (!mPullRefreshing) {
            if (mEnablePullRefresh && !mEnablePullNegativeMenu) {
                if (mHeader.getVisibleHeight() <= mHeaderHeight) {
                    mHeader.setState(XHeaderView.STATE_NORMAL);
                } else {
                    mHeader.setState(XHeaderView.STATE_READY);
                }
            }
            else if (mEnablePullRefresh && mEnablePullNegativeMenu) {
                if (mHeader.getVisibleHeight() <= mHeaderHeight) {
                    mHeader.setState(XHeaderView.STATE_NORMAL);
                } else if (mHeader.getVisibleHeight() > mHeaderHeight && mHeader.getVisibleHeight() < (mHeaderHeight * SECONDARY_HEIGHT_RADIO)) {
                    mHeader.setState(XHeaderView.STATE_READY);
                } else {
                    mHeader.setState(3);
                }
            }
            else if (!mEnablePullRefresh && mEnablePullNegativeMenu){
                if (mHeader.getVisibleHeight() <= mHeaderHeight) {
                    mHeader.setState(3);
                } else {
                    mHeader.setState(4);
                }
            }
        }
    }

    /**
     * 手指抬起时根据header和footer的高度处理刷新、打开次级菜单或加载更多
     */
    private void doUpAction(){
        // Header actions are taken when the content is at its top or the header already shows more
        // than its content height; otherwise only the footer is checked.
        if (isChildViewScrollTop()) {
            //下拉刷新
            if(mEnablePullRefresh && !mEnablePullNegativeMenu && mHeader.getVisibleHeight() > mHeaderHeight){
                mPullRefreshing = true;
                mHeader.setState(XHeaderView.STATE_REFRESHING);
                refresh();
            }
            // This branch and the one above cannot both run, since they need the menu flag on and
            // off respectively.
            if(mEnablePullRefresh && mEnablePullNegativeMenu){
                //显示刷新动画
                if (mHeader.getVisibleHeight() > mHeaderHeight && mHeader.getVisibleHeight() < (mHeaderHeight * SECONDARY_HEIGHT_RADIO)) {
                    mPullRefreshing = true;
                    mHeader.setState(XHeaderView.STATE_REFRESHING);
                    refresh();
                }
                else if (mHeader.getVisibleHeight() >= (mHeaderHeight * SECONDARY_HEIGHT_RADIO)) {
                    //打开次级菜单
                    openNegativeMenu();
                    // Opening the menu returns before resetHeaderHeight, because openNegativeMenu
                    // schedules the reset itself.
                    return;
                }
            }
            //仅开启次级菜单时下拉打开次级菜单
            if (!mEnablePullRefresh && mEnablePullNegativeMenu && mHeader.getVisibleHeight() > mHeaderHeight) {
                openNegativeMenu();
                return;
            }

            // Runs after a refresh starts too; with mPullRefreshing set the header settles at
            // mHeaderHeight instead of zero.
            resetHeaderHeight();
        } else if (isBottom()) {
            // Load-more needs the footer margin pulled past the touch slop; the margin animates
            // back either way.
            if (mEnablePullLoad && mFooterView.getBottomMargin() > mTouchSlop) {
                startLoadMore();
            }
            resetFooterHeight();
        }
    }

    /**
     * judge whether injected view is top.
     */
    private boolean isChildViewScrollTop() {
        // True when the listener reports the content at its top and this view has no upward
        // scroll, or the header shows more than its content height, or the content area sits below
        // its parent's top edge.
        return (mListener.computeScrollVerticalDistance() && getScrollY() <= 0)
                || mHeader.getVisibleHeight() > mHeaderHeight
                || mContentLayout.getTop() > 0;
    }

    private boolean isBottom() {
        // At the bottom when scroll offset plus height is within 5 px of the scroll range, or when
        // scrolled with a positive footer margin. Example: range 1000, height 800, scrollY 197
        // gives a gap of 3, so it counts as bottom.
        if (Math.abs(getScrollY() + getHeight() - computeVerticalScrollRange()) > 5) {
            if(getScrollY()>0 && mFooterView != null && mFooterView.getBottomMargin()>0){
                return true;
            }else{
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void computeScroll() {
        // Each frame gives the Scroller's current value to the header or the footer, as
        // mScrollBack chooses. isOnRefreshingAnim is raised only for header animations and cleared
        // on the first call after the Scroller finishes, which is what blocks touches in
        // dispatchTouchEvent.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                mHeader.setVisibleHeight(mScroller.getCurrY());
                // mSpinner takes the visible height here, not the raw drag distance it holds
                // during a drag.
                mSpinner = mScroller.getCurrY();
                isOnRefreshingAnim = true;
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        } else {
            isOnRefreshingAnim = false;
        }
        super.computeScroll();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Listeners of the OnXScrollListener subtype also receive onXScrolling calls through
        // invokeOnScrolling.
        mScrollListener = l;
    }

    // implements AbsListView.OnScrollListener
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 判断是否是底部
        View view = getChildAt(getChildCount() - 1);
        if (view != null) {
            // The distance is the last child's bottom minus its height and its scroll offset; when
            // it is zero and auto-load is on a load starts, and startLoadMore ignores repeats
            // while one is running.
            int dis = view.getBottom() - (view.getHeight() + view.getScrollY());
            if (dis == 0 && mEnableAutoLoad) {
                startLoadMore();
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
    //通知监听者开始刷新
	private void refresh() {
		// Only notifies the listener; the caller sets the refreshing flag and header state.
		if (mEnablePullRefresh) {
            if (mListener != null) {
            	mListener.onRefresh();
            }
            
        }
	}
    private void openNegativeMenu() {
        // The header stays open while the listener opens its page, then animates closed after 500
        // ms; with no listener set, nothing happens and the header is not reset here.
        if (mEnablePullNegativeMenu) {
            if (mNegativeMenuListener != null) {
            	mNegativeMenuListener.onOpenNegativeMenuPage();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //500毫秒后执行重置逻辑
                        resetHeaderHeight();
                    }
                }, 500);
            }
        }
    }

    private void loadMore() {
        // Notifies the listener only when load-more is enabled.
        if (mEnablePullLoad) {
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onXScrolling when header/footer scroll back.
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        /**
         * Called from invokeOnScrolling on each header drag step and each animation frame.
         */
        public void onXScrolling(View view);
    }

    /**
     * implements this interface to get refresh/load more event.
     */
    public interface IXScrollViewListener {
        public void onRefresh();

        public void onStopRefresh();

        public void onLoadMore();

        public void onStopLoadMore();

        /**
         * isChildViewScrollTop reads the result as whether the hosted content is at its top.
         */
        public Boolean computeScrollVerticalDistance();
    }

    /**
     * implements this interface to get negative menu event
     */
    public interface IXNegativeMenuListener {
        public void onOpenNegativeMenuPage();
    }

    /**
     * 设置header部分的layout
     *
     * @param headerView   headerview
     * @param headerParams headerparams
     */
    public void setHeaderView(View headerView, LinearLayout.LayoutParams headerParams) {
        // A null header view is ignored; null params become full width with wrapped height.
        if (headerView != null) {
            if (headerParams == null) {
                headerParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }

            mHeader.setCustomerContent(headerView, headerParams);
        }
    }


    /**
     * 设置header部分的layout
     *
     * @param headerView headerview
     */
    public void setHeaderView(View headerView) {
        setHeaderView(headerView, null);
    }


    public void setIXScrollViewListener(IXScrollViewListener l) {
        mListener = l;
    }

    public void setIXNegativeMenuListener(IXNegativeMenuListener l) {
        mNegativeMenuListener = l;
    }

    public XHeaderView getRefreshHeader() {
        return mHeader;
    }

    public void autoRefresh() {
        // Opens the header to its resting height and sets the refreshing flag and state without a
        // gesture; refresh() then tells the listener only if pull-refresh is enabled, though the
        // flag is set either way.
        mHeader.setVisibleHeight(mHeaderHeight);

        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeader.getVisibleHeight() > mHeaderHeight) {
                mHeader.setState(XHeaderView.STATE_READY);
            } else {
                mHeader.setState(XHeaderView.STATE_NORMAL);
            }
        }
        mPullRefreshing = true;
        mHeader.setState(XHeaderView.STATE_REFRESHING);
       	refresh();
    }
}
