package com.wellebex.gmubase.widget.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ResUtil;

/**
 * 下拉刷新的头部视图。
 * 可见高度由内部容器的高度控制（内容靠底部显示），内容区 id 为 header_content，刷新时间 id 为 header_hint_time。
 * 状态：STATE_NORMAL、STATE_READY、STATE_REFRESHING，以及次级菜单的下拉(3)、释放(4)提示状态。
 */
public class XHeaderView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private static final int HEADER_CONTENT_HEIGHT_DIP = 60;

    private LinearLayout mContainer;
    private RelativeLayout mContent;
    private ProgressBar mProgressBar;
    private TextView mHintText;
    private TextView mHintTime;

    private int mState = STATE_NORMAL;

    // 各状态的提示文字，下标为状态值
    private final String[] mHintTexts = new String[]{"下拉刷新", "松开刷新数据", "正在刷新...", "继续下拉打开次级菜单", "松开打开次级菜单"};

    public XHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public XHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        // 可见高度容器，初始高度为 0
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(VERTICAL);
        mContainer.setGravity(Gravity.BOTTOM);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mContent = new RelativeLayout(context);
        mContent.setId(ResUtil.getID(context, "header_content"));
        mContainer.addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                GmuUtils.dip2px(context, HEADER_CONTENT_HEIGHT_DIP)));

        // 提示文字和刷新时间
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setId(ResUtil.generateId());
        textLayout.setOrientation(VERTICAL);
        textLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContent.addView(textLayout, textParams);

        mHintText = new TextView(context);
        mHintText.setTextColor(Color.GRAY);
        mHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mHintText.setText(mHintTexts[STATE_NORMAL]);
        textLayout.addView(mHintText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHintTime = new TextView(context);
        mHintTime.setId(ResUtil.getID(context, "header_hint_time"));
        mHintTime.setTextColor(Color.GRAY);
        mHintTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textLayout.addView(mHintTime, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 刷新中的进度
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.LEFT_OF, textLayout.getId());
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressParams.rightMargin = GmuUtils.dip2px(context, 10);
        mContent.addView(mProgressBar, progressParams);
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        if (state >= 0 && state < mHintTexts.length) {
            mHintText.setText(mHintTexts[state]);
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * 设置某个状态下的提示文字
     */
    public void setHintText(int state, String text) {
        if (state < 0 || state >= mHintTexts.length) {
            return;
        }
        mHintTexts[state] = text;
        if (state == mState) {
            mHintText.setText(text);
        }
    }

    public void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    /**
     * 用自定义视图替换默认的头部内容，内容区高度随自定义视图
     */
    public void setCustomerContent(View view, LinearLayout.LayoutParams params) {
        mContent.removeAllViews();
        int height = params.height;
        if (height < 0) {
            view.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams contentParams = mContent.getLayoutParams();
        contentParams.height = height;
        mContent.setLayoutParams(contentParams);
        mContent.addView(view, new RelativeLayout.LayoutParams(params));
    }
}
