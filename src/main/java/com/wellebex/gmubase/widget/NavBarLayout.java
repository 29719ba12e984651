/*
 * A navigation bar view built entirely in code: a title layout centered across the bar, plus a
 * left and a right horizontal container holding five buttons that all start hidden. Each layout
 * pass ends in RecalculateLayout, which sets every visible button's width from its text and sums
 * each side's widths. It then sets each container to its side's sum and gives the title equal left
 * and right margins of the larger sum, so the title stays centered. When a width differs from the
 * previous pass it requests another layout; on API 17 and below a global layout listener keeps
 * calling requestLayout while needRelayoutAgain is set. Callers can swap the title for a custom
 * view, recolor the buttons and block touches.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.utils.ResUtil;

/**
 * Only a Context constructor exists, so the bar can only be created in code; inflating it from XML
 * needs a (Context, AttributeSet) constructor.
 */
public class NavBarLayout extends RelativeLayout {

    private TitleViewLayout mTitleView;
    private Button mBackBtn;
    private Button mLeftBtn1;
    private Button mLeftBtn2;
    private Button mRightBtn2;
    private Button mRightBtn1;
    private LinearLayout mLeftBtnContainer;
    private LinearLayout mRightBtnContainer;
    /**
     * 是否需要二次排版
     */
    private boolean needRelayoutAgain=true;
    /**
     * Set by RecalculateLayout when a visible button's width from the last layout differs from the
     * width just written to its LayoutParams. On API 17 and below it is copied into
     * needRelayoutAgain, which the global layout listener reads.
     */
    private boolean needReLayout=false;
    /**
     * Null until setCustomTitleView succeeds, and setTitle and setSecondTitle are ignored while
     * this view is shown. recoverDefaultTitleView detaches it but keeps this reference, so those
     * setters work again because isShown() is then false.
     */
    private View mCustomTitleView;
    /**
     * 导航条上事件是否可以响应
     */
    private boolean mTouchAble = true;

    /**
     * Observer taken in init only to register the API 17-and-below relayout listener.
     */
    private ViewTreeObserver mVto;

    /**
     * Pixel sums per side, rebuilt from zero by each RecalculateLayout; each visible button adds
     * its width plus its margins.
     */
    private int mLeftIconWidth = 0;
    private int mRightIconWidth = 0;
    /**
     * Side widths remembered from the previous pass and compared with the new sums to decide
     * whether the containers and title margins must be laid out again.
     */
    private int mLeftLastMargin = 0;
    private int mRightLastMargin = 0;
    /**
     * Button height, and the width of empty or short-text buttons, in dp; at density 2 it becomes
     * 60px.
     */
    private int mButtonSize=30;

    public String backButtonDrawableFileName = null;
    public String leftButton1DrawableFileName = null;
    public String leftButton2DrawableFileName = null;
    public String rightButton2DrawableFileName = null;
    public String rightButton1DrawableFileName = null;

    /**
     * Builds all children at once, so every getter returns a non-null view after construction.
     */
    public NavBarLayout(Context ctx) {
        super(ctx);
        init();
    }

    private void init() {

        this.setBackgroundColor(Color.BLUE);

        //获取屏幕密度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts every dp size below to pixels; for example the 38dp title height becomes 114px
        // at density 3.
        float density = dm.density;

        // RelativeLayout.setGravity calls requestLayout before the containers exist, which is why
        // the requestLayout override checks each field for null.
        this.setGravity(Gravity.CENTER_VERTICAL);

        /**
         * 初始化拥有默认标题
         */
        //创建标题
        mTitleView = new TitleViewLayout(getContext());
        // The title spans the full width at 38dp; RecalculateLayout later sets its side margins so
        // its content stays clear of the button containers.
        RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (38 * density));
        titleViewLayoutParams.addRule(CENTER_IN_PARENT);
        mTitleView.setLayoutParams(titleViewLayoutParams);
        (mTitleView).setBackgroundColor(Color.TRANSPARENT);
        // Added first, so the containers added later are drawn on top of it wherever they overlap.
        this.addView(mTitleView);

        /**
         * 添加左按钮
         */
        //左按钮框
        mLeftBtnContainer = new LinearLayout(getContext());
        // WRAP_CONTENT only holds until the first RecalculateLayout, which overwrites the width
        // with mLeftIconWidth.
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.addRule(ALIGN_PARENT_LEFT);
        containerLayoutParams.addRule(CENTER_VERTICAL);

        mLeftBtnContainer.setLayoutParams(containerLayoutParams);
        // Both containers get ids so a custom title can be placed with RIGHT_OF and LEFT_OF rules
        // against them.
        mLeftBtnContainer.setId(ResUtil.generateId());
        this.addView(mLeftBtnContainer); //containerLayout包含1-n个NavBtn

        //后退按钮
        LinearLayout.LayoutParams navBtnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mButtonSize*density));
        navBtnLayoutParams.gravity = Gravity.CENTER;
        navBtnLayoutParams.setMargins((int) (5*density), 0, (int) (5*density), 0);
        mBackBtn = new Button(getContext());
        mBackBtn.setLayoutParams(navBtnLayoutParams);
        mBackBtn.setMinimumWidth((int) (mButtonSize*density));
        mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mBackBtn.setTextColor(Color.WHITE);
        mBackBtn.setBackgroundColor(Color.TRANSPARENT);
        mBackBtn.setSingleLine();
        mBackBtn.setPadding((int)(2*density), (int)(2*density), (int)(2*density), (int)(2*density));
        // All buttons start GONE, and RecalculateLayout counts only VISIBLE ones, so a side with
        // nothing shown gets width 0.
        mBackBtn.setVisibility(View.GONE);
        mBackBtn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // With default text, a back button made visible is sized by the text branch of
        // RecalculateLayout, not as a square icon.
        mBackBtn.setText("返回");
        mLeftBtnContainer.addView(mBackBtn);

        //左边第一个按钮
        navBtnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mButtonSize*density));
        navBtnLayoutParams.gravity = Gravity.CENTER;
        navBtnLayoutParams.setMargins((int) (5*density), 0, (int) (5*density), 0);
        mLeftBtn1 = new Button(getContext());
        mLeftBtn1.setLayoutParams(navBtnLayoutParams);
        mLeftBtn1.setMinimumWidth((int) (mButtonSize*density));
        mLeftBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mLeftBtn1.setTextColor(Color.WHITE);
        mLeftBtn1.setBackgroundColor(Color.TRANSPARENT);
        mLeftBtn1.setSingleLine();
        mLeftBtn1.setPadding((int) (2*density), (int) (2*density), (int) (2*density), (int) (2*density));
        mLeftBtn1.setVisibility(View.GONE);
        // On Lollipop and later, removes the button's default state-list animator, which drives
        // its elevation changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mLeftBtn1.setStateListAnimator(null);
        }
        mLeftBtnContainer.addView(mLeftBtn1);

        //左边第二个按钮
        navBtnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mButtonSize*density));
        navBtnLayoutParams.gravity = Gravity.CENTER;
        navBtnLayoutParams.setMargins((int) (5*density), 0, (int) (5*density), 0);
        mLeftBtn2 = new Button(getContext());
        mLeftBtn2.setLayoutParams(navBtnLayoutParams);
        mLeftBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mLeftBtn2.setTextColor(Color.WHITE);
        mLeftBtn2.setBackgroundColor(Color.TRANSPARENT);
        mLeftBtn2.setSingleLine();
        mLeftBtn2.setPadding((int) (2*density), (int) (2*density), (int) (2*density), (int) (2*density));
        mLeftBtn2.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mLeftBtn2.setStateListAnimator(null);
        }

        mLeftBtnContainer.addView(mLeftBtn2);

        /**
         * 添加右控件
         */

        //右按钮框
        mRightBtnContainer = new LinearLayout(getContext());
        containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        containerLayoutParams.addRule(CENTER_VERTICAL);

        mRightBtnContainer.setLayoutParams(containerLayoutParams);
        mRightBtnContainer.setId(ResUtil.generateId());
        this.addView(mRightBtnContainer);

        //右边第一个按钮
        navBtnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mButtonSize*density));
        navBtnLayoutParams.gravity = Gravity.CENTER;
        navBtnLayoutParams.setMargins((int) (5*density), 0, (int) (5*density), 0);
        // mRightBtn2 is added to the right container before mRightBtn1, so it sits to its left and
        // mRightBtn1 ends up at the far right edge.
        mRightBtn2 = new Button(getContext());
        mRightBtn2.setLayoutParams(navBtnLayoutParams);
        mRightBtn2.setMinimumWidth((int) (mButtonSize*density));
        mRightBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mRightBtn2.setTextColor(Color.WHITE);
        mRightBtn2.setBackgroundColor(Color.TRANSPARENT);
        mRightBtn2.setSingleLine();
        mRightBtn2.setPadding((int) (2*density), (int) (2*density), (int) (2*density), (int) (2*density));
        mRightBtn2.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mRightBtn2.setStateListAnimator(null);
        }
        mRightBtnContainer.addView(mRightBtn2);

        //右边第二个按钮
        navBtnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mButtonSize*density));
        navBtnLayoutParams.gravity = Gravity.CENTER;
        navBtnLayoutParams.setMargins((int) (5*density), 0, (int) (5*density), 0);
        mRightBtn1 = new Button(getContext());
        mRightBtn1.setLayoutParams(navBtnLayoutParams);
        mRightBtn1.setMinimumWidth((int) (mButtonSize*density));
        mRightBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mRightBtn1.setTextColor(Color.WHITE);
        mRightBtn1.setBackgroundColor(Color.TRANSPARENT);
        mRightBtn1.setSingleLine();
        mRightBtn1.setPadding((int) (2*density), (int) (2*density), (int) (2*density), (int) (2*density));
        mRightBtn1.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mRightBtn1.setStateListAnimator(null);
        }
        mRightBtnContainer.addView(mRightBtn1);

        mVto = this.getViewTreeObserver();

        // On API 17 and below, each global layout calls requestLayout while needRelayoutAgain is
        // true. RecalculateLayout clears the flag after a pass in which no width changed, which
        // ends the loop.
        mVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT <= 17){
                    if(needRelayoutAgain){
                        requestLayout();
                    }
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
   
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Also asks each container and both title views to lay out again, so widths written straight
     * into their LayoutParams take effect. The null checks are needed because this runs from
     * setGravity in init before the fields are assigned.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        if (this.mLeftBtnContainer != null) {
            this.mLeftBtnContainer.requestLayout();
        }

        if (this.mRightBtnContainer != null) {
            this.mRightBtnContainer.requestLayout();
        }

        if (this.mTitleView != null) {
            this.mTitleView.requestLayout();
        }

        if (this.mCustomTitleView != null) {
            this.mCustomTitleView.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        // The superclass positions children first; RecalculateLayout then reads this pass's real
        // widths and writes new LayoutParams, which only apply on a later layout.
        super.onLayout(changed, l, t, r, b);
        RecalculateLayout();
    }
    
    /**
     * 设置标题
     */
    public void setTitle(CharSequence title) {
        // While a custom title is shown, the default title's text is left unchanged.
        if(this.mCustomTitleView == null || !this.mCustomTitleView.isShown()) {
            if(mTitleView != null) {
                mTitleView.setTitle(title);
            }
        }
    }

    /**
     * 获取标题
     */
    public CharSequence getTitle() {
        // Returns the default title's text even when a custom title view has replaced it.
        if(mTitleView != null)
            return mTitleView.getTitle();

        return null;
    }

    /**
     * 设置副标题
     */
    public void setSecondTitle(CharSequence title) {
        if(this.mCustomTitleView == null || !this.mCustomTitleView.isShown()) {
            if(mTitleView != null) {
                mTitleView.setSecondTitle(title);
            }
        }
    }

    /**
     * 获取副标题
     */
    public CharSequence getSecondTitle() {
        if(mTitleView != null)
            return mTitleView.getSecondTitle();

        return null;
    }

    /**
     * 设置主标题颜色
     */
    public void setTitleColor(int title) {
        if(mTitleView != null) {
            mTitleView.setTitleColor(title);
        }
    }

    /**
     * 设置副标题颜色
     */
    public void setSecondTitleColor(int title) {
        if(mTitleView != null) {
            mTitleView.setSecondTitleColor(title);
        }
    }

    /**
     * 设置标题的字体大小
     */
    public void setTitleSize(Float size) {
        if(mTitleView != null) {
            mTitleView.setTitleSize(size);
        }
    }

    /**
     * 设置按钮颜色
     */
    public void setButtonColor(int color) {
        // With PorterDuff DST the result keeps the destination, so the tint leaves each background
        // as it is and only the text color visibly changes.
        setButtonTextColor(color);
        setButtonBackgroundTintList(ColorStateList.valueOf(color), PorterDuff.Mode.DST);
    }

    /**
     * 设置按钮颜色
     */
    public void setButtonColor(int color, PorterDuff.Mode mode) {
        setButtonTextColor(color);
        setButtonBackgroundTintList(ColorStateList.valueOf(color), mode);
    }

    /**
     * 设置所有按钮字体颜色
     */
    private void setButtonTextColor(int color) {
        // Applies to all five buttons, whether or not they are visible.
        mBackBtn.setTextColor(color);
        mLeftBtn1.setTextColor(color);
        mLeftBtn2.setTextColor(color);
        mRightBtn1.setTextColor(color);
        mRightBtn2.setTextColor(color);
    }

    /**
     * 设置所有按钮背景的颜色
     */
    private void setButtonBackgroundTintList(ColorStateList color, PorterDuff.Mode mode) {
        // Below Lollipop background tint is not available, so only the text color from
        // setButtonTextColor changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBackBtn.setBackgroundTintList(color);
            mBackBtn.setBackgroundTintMode(mode);
            mLeftBtn1.setBackgroundTintList(color);
            mLeftBtn1.setBackgroundTintMode(mode);
            mLeftBtn2.setBackgroundTintList(color);
            mLeftBtn2.setBackgroundTintMode(mode);
            mRightBtn1.setBackgroundTintList(color);
            mRightBtn1.setBackgroundTintMode(mode);
            mRightBtn2.setBackgroundTintList(color);
            mRightBtn2.setBackgroundTintMode(mode);
        }
    }

    /**
     * 返回左返回按钮实例
     */
    public Button getBackBtn() {
        return mBackBtn;
    }

    /**
     * 返回左第一个按钮实例
     */
    public Button getLeftBtn1() {
        return mLeftBtn1;
    }

    /**
     * 返回左第二个按钮实例
     */
    public Button getLeftBtn2() {
        return mLeftBtn2;
    }

    /**
     * 返回右第一个按钮实例
     */
    public Button getRightBtn1() {
        return mRightBtn1;
    }

    /**
     * 返回右第二个按钮实例
     */
    public Button getRightBtn2() {
        return mRightBtn2;
    }

    /**
     * 返回标题视图
     */
    public TitleViewLayout getTitleView(){
        return mTitleView;
    }

    /**
     * 使用自定义视图作为导航栏标题，将布局到导航条中部
     */
    public void setCustomTitleView(View view) {
        setCustomTitleView(view, null);
    }

    /**
     * 使用自定义视图作为导航栏标题，使用用户提供布局参数
     */
    public void setCustomTitleView(View view, ViewGroup.LayoutParams layoutParams) {
        // Without caller params, the custom view copies the default title's width and height
        // (MATCH_PARENT, 38dp), gets 8dp side margins and is bounded between the two containers by
        // RIGHT_OF and LEFT_OF.
        if(layoutParams == null) {
            if(mTitleView == null || view == null){
                return;
            }

            // An earlier custom view is detached first, so only one is ever attached.
            if(mCustomTitleView != null) {
                this.removeView(mCustomTitleView);
            }

            mCustomTitleView = view;

            // Read before mTitleView is removed. RecalculateLayout keeps editing these detached
            // params, so the margins it computes do not move the custom view; the container rules
            // do instead.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();

            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.height = params.height;
            layout.width = params.width;
            int margin = (int) (8 * getResources().getDisplayMetrics().density);
            layout.leftMargin = margin;
            layout.rightMargin = margin;
            layout.addRule(CENTER_IN_PARENT);
            layout.addRule(RIGHT_OF, mLeftBtnContainer.getId());
            layout.addRule(LEFT_OF, mRightBtnContainer.getId());

            // ViewGroup.removeView does nothing if the title is already detached, so calling this
            // twice is harmless.
            this.removeView(mTitleView);

            this.addView(mCustomTitleView, layout);
        } else {
            // Caller params are used as given; only RelativeLayout rules in them position the view
            // relative to the containers.
            if(mTitleView == null || view == null){
                return;
            }

            if(mCustomTitleView != null) {
                this.removeView(mCustomTitleView);
            }

            mCustomTitleView = view;

            this.removeView(mTitleView);

            this.addView(mCustomTitleView, layoutParams);
        }
    }

    /**
     * 恢复原始标题
     */
    public void recoverDefaultTitleView(){
        if(mTitleView == null) {
            return;
        }

        if(mCustomTitleView != null) {
            this.removeView(mCustomTitleView);
        }

        // Removing first is required because addView throws if the title still has a parent.
        this.removeView(mTitleView);

        // Reuses the title's own params, which still hold the margins RecalculateLayout last set,
        // so it is re-centered at once.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();

        this.addView(mTitleView, params);
    }

    /**
     * 获取自定义视图
     */
    public View getCustomTitleView() {
        return mCustomTitleView;
    }
    
    /**
     * 获取导航条左控件容器
     */
    public LinearLayout getLeftButtonContainer() {
        return mLeftBtnContainer;
    }
    
    /**
     * 获取导航条右控件容器
     */
    public LinearLayout getRightButtonContainer() {
        return mRightBtnContainer;
    }

    /**
     * 计算布局（尽量将中间标题居中）
     */
    private void RecalculateLayout(){
        // Above API 17 the flag is cleared every pass. On API 17 and below it was cleared at the
        // end of the previous change branch and is only set again here.
        if(Build.VERSION.SDK_INT > 17) {
            needReLayout = false;
        }

        mLeftIconWidth=0;
        mRightIconWidth=0;

        //获取屏幕密度
        float density = getResources().getDisplayMetrics().density;
        // A visible button gets one of three widths. Empty text gives mButtonSize dp. Text wider
        // than that gives text width + 10px. Shorter text also gives mButtonSize dp. At density 2,
        // text measuring 80px gives width 90px and adds 80+20=100 to the side sum; text measuring
        // 40px gives width 60px and adds (30+10)*2=80.
        if(mBackBtn.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(mBackBtn.getText())){
                // getWidth() reports the width from the last layout; a mismatch means the new
                // width has not been applied yet, so another pass is flagged.
                if(mBackBtn.getWidth() != (int) (mButtonSize*density)) {
                    mBackBtn.requestLayout();
                    needReLayout = true;
                }
                mBackBtn.getLayoutParams().width=(int) (mButtonSize*density);
                // Adds 10dp for the button's 5dp margins on each side.
                mLeftIconWidth += (mButtonSize+10)*density;
            }else{
                // Measured with the button's own paint at its 12dp text size; padding is not
                // included.
                float viewWidth = mBackBtn.getPaint().measureText(mBackBtn.getText().toString());
                if(viewWidth>mButtonSize*density){
                    if(mBackBtn.getWidth() != (int) (viewWidth+10)) {
                        mBackBtn.requestLayout();
                        needReLayout = true;
                    }
                    mBackBtn.getLayoutParams().width=(int) (viewWidth+10);

                    mLeftIconWidth += (viewWidth+10*density);
                }else{
                    if(mBackBtn.getWidth() != (int) (mButtonSize*density)) {
                        mBackBtn.requestLayout();
                        needReLayout = true;
                    }
                    mBackBtn.getLayoutParams().width=(int) (mButtonSize*density);
                    mLeftIconWidth += (mButtonSize+10)*density;
                }
            }
        }

        // Same three-way sizing as the back button, added to the left sum.
        if(mLeftBtn1.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(mLeftBtn1.getText())){
                if(mLeftBtn1.getWidth() != (int) (mButtonSize*density)) {
                    mLeftBtn1.requestLayout();
                    needReLayout = true;
                }
                mLeftBtn1.getLayoutParams().width=(int) (mButtonSize*density);
                mLeftIconWidth += (mButtonSize+10)*density;
            }else{
                float viewWidth = mLeftBtn1.getPaint().measureText(mLeftBtn1.getText().toString());
                if(viewWidth>mButtonSize*density) {
                    if (mLeftBtn1.getWidth() != (int) (viewWidth + 10)) {
                        mLeftBtn1.requestLayout();
                        needReLayout = true;
                    }
                    mLeftBtn1.getLayoutParams().width = (int) (viewWidth + 10);

                    mLeftIconWidth += (viewWidth+10*density);
                }else{
                    if (mLeftBtn1.getWidth() != (int) (mButtonSize*density)) {
                        mLeftBtn1.requestLayout();
                        needReLayout = true;
                    }
                    mLeftBtn1.getLayoutParams().width = (int) (mButtonSize*density);

                    mLeftIconWidth += (mButtonSize+10)*density;
                }
            }
        }

        // Same sizing for the second left button, added to the left sum.
        if(mLeftBtn2.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(mLeftBtn2.getText())){
                if(mLeftBtn2.getWidth() != (int) (mButtonSize*density)) {
                    mLeftBtn2.requestLayout();
                    needReLayout = true;
                }
                mLeftBtn2.getLayoutParams().width=(int) (mButtonSize*density);
                mLeftIconWidth += (mButtonSize+10)*density;
            }else{
                float viewWidth = mLeftBtn2.getPaint().measureText(mLeftBtn2.getText().toString());
                if(viewWidth>mButtonSize*density) {
                    if (mLeftBtn2.getWidth() != (int) (viewWidth + 10)) {
                        mLeftBtn2.requestLayout();
                        needReLayout = true;
                    }
                    mLeftBtn2.getLayoutParams().width = (int) (viewWidth + 10);

                    mLeftIconWidth += (viewWidth+10*density);
                }else{
                    if (mLeftBtn2.getWidth() != (int) (mButtonSize*density)) {
                        mLeftBtn2.requestLayout();
                        needReLayout = true;
                    }
                    mLeftBtn2.getLayoutParams().width = (int) (mButtonSize*density);

                    mLeftIconWidth += (mButtonSize+10)*density;
                }
            }
        }

        // Same sizing on the right side, accumulated into mRightIconWidth.
        if(mRightBtn1.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(mRightBtn1.getText())){
                if(mRightBtn1.getWidth() != (int) (mButtonSize*density)) {
                    mRightBtn1.requestLayout();
                    needReLayout = true;
                }
                mRightBtn1.getLayoutParams().width=(int) (mButtonSize*density);
                mRightIconWidth += (mButtonSize+10)*density;
            }else{
                float viewWidth = mRightBtn1.getPaint().measureText(mRightBtn1.getText().toString());
                if(viewWidth>mButtonSize*density) {
                    if (mRightBtn1.getWidth() != (int) (viewWidth + 10)) {
                        mRightBtn1.requestLayout();
                        needReLayout = true;
                    }
                    mRightBtn1.getLayoutParams().width = (int) (viewWidth + 10);

                    mRightIconWidth += (viewWidth+10*density);
                }else{
                    if (mRightBtn1.getWidth() != (int) (mButtonSize*density)) {
                        mRightBtn1.requestLayout();
                        needReLayout = true;
                    }
                    mRightBtn1.getLayoutParams().width = (int) (mButtonSize*density);

                    mRightIconWidth += (mButtonSize+10)*density;
                }
            }
        }

        if(mRightBtn2.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(mRightBtn2.getText())){
                if(mRightBtn2.getWidth() != (int) (mButtonSize*density)) {
                    mRightBtn2.requestLayout();
                    needReLayout = true;
                }
                mRightBtn2.getLayoutParams().width=(int) (mButtonSize*density);
                mRightIconWidth += (mButtonSize+10)*density;
            }else{
                float viewWidth = mRightBtn2.getPaint().measureText(mRightBtn2.getText().toString());
                if(viewWidth>mButtonSize*density) {
                    if (mRightBtn2.getWidth() != (int) (viewWidth + 10)) {
                        mRightBtn2.requestLayout();
                        needReLayout = true;
                    }
                    mRightBtn2.getLayoutParams().width = (int) (viewWidth + 10);

                    mRightIconWidth += (viewWidth+10*density);
                }else{
                    if (mRightBtn2.getWidth() != (int) (mButtonSize*density)) {
                        mRightBtn2.requestLayout();
                        needReLayout = true;
                    }
                    mRightBtn2.getLayoutParams().width = (int) (mButtonSize*density);

                    mRightIconWidth += (mButtonSize+10)*density;
                }
            }
        }

        // On API 17 and below the listener keeps requesting layout while any button was still
        // being resized.
        if(Build.VERSION.SDK_INT <= 17) {
            needRelayoutAgain = needReLayout;
        }

        RelativeLayout.LayoutParams titleViewLayoutParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
        RelativeLayout.LayoutParams leftBtnContainerLayoutParams = (RelativeLayout.LayoutParams) mLeftBtnContainer.getLayoutParams();
        RelativeLayout.LayoutParams rightBtnContainerLayoutParams = (RelativeLayout.LayoutParams) mRightBtnContainer.getLayoutParams();

        // The larger side sum is used for both title margins, so the title's free area stays
        // centered even when the sides differ; for example left 100 and right 0 give margins of
        // 100 on both sides.
        int maxWidth = Math.max(mLeftIconWidth, mRightIconWidth);
        // Sets each container's width explicitly, replacing WRAP_CONTENT, so a side with no
        // visible buttons becomes 0 wide.
        leftBtnContainerLayoutParams.width = mLeftIconWidth;
        rightBtnContainerLayoutParams.width = mRightIconWidth;

        // Only when a side width changed since the last pass, or a button still needs resizing,
        // are the title and containers laid out again, which avoids a layout request on every
        // pass.
        if(leftBtnContainerLayoutParams.width != mLeftLastMargin || rightBtnContainerLayoutParams.width != mRightLastMargin || needReLayout) {
            // On API 17 and below the listener stays armed for the next pass.
            if(Build.VERSION.SDK_INT <= 17) {
                needReLayout = false;
                needRelayoutAgain = true;
            }

            titleViewLayoutParams.leftMargin = maxWidth;
            titleViewLayoutParams.rightMargin = maxWidth;

            if(mTitleView != null){
                mTitleView.requestLayout();
            }

            if(mLeftBtnContainer != null){
                mLeftBtnContainer.requestLayout();
            }

            if(mRightBtnContainer != null){
                mRightBtnContainer.requestLayout();
            }
        }

        // On API 17 and below the containers' real laid-out widths are compared, which lag one
        // pass behind their LayoutParams, so a change is still seen until it has been applied.
        // Above 17 the computed sums are compared directly.
        if(Build.VERSION.SDK_INT <= 17) {
            mLeftLastMargin = mLeftBtnContainer.getWidth();
            mRightLastMargin = mRightBtnContainer.getWidth();
        }else{
            mLeftLastMargin = mLeftIconWidth;
            mRightLastMargin = mRightIconWidth;
        }
    }

    /**
     * 设置导航栏上事件是否可以响应
     */
    public void setContentTouchAble(boolean touchAble) {
        // Read by dispatchTouchEvent on every event; the change takes effect from the next event.
        mTouchAble = touchAble;
    }

    /**
     * 获取导航栏上事件是否可以响应
     */
    public boolean getContentTouchAble() {
        return mTouchAble;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled the bar consumes each event by returning true, so its buttons get nothing
        // and the touches are not passed to views behind the bar either.
        if(mTouchAble) {
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }
}
