package com.wellebex.gmubase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 切换页面（Fragment）的按钮组，类似 RadioGroup：同一时刻只有一个子 view 处于选中状态，
 * 切换前后通过 {@link ITabBarCallback} 通知。
 * 子 view 被 {@link BadgeView} 包裹时（FrameLayout 容器），以容器中的第一个子 view 作为按钮。
 */
public class FragmentGroup extends LinearLayout {

    /**
     * 选中项切换回调
     */
    public interface ITabBarCallback {
        /**
         * 切换前调用
         *
         * @param checkedId 当前选中按钮的 id
         * @param viewId    将要选中按钮的 id
         * @return true 取消本次切换，false 继续切换
         */
        boolean beforeTabChange(int checkedId, int viewId);

        /**
         * 切换后调用
         */
        void afterTabChanged(FragmentGroup group);
    }

    private int mCheckedId = View.NO_ID;
    private ITabBarCallback mTabBarCallback;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onTabClick(v);
        }
    };

    public FragmentGroup(Context context) {
        super(context);
    }

    public FragmentGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(ITabBarCallback callback) {
        mTabBarCallback = callback;
    }

    /**
     * 选中第 index 个按钮
     */
    public void setChecked(int index) {
        View tab = getTabView(getChildAt(index));
        if (tab != null) {
            onTabClick(tab);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        View tab = getTabView(child);
        if (tab != null) {
            tab.setOnClickListener(mTabClickListener);
        }
    }

    /**
     * 按钮被点击（或被 setChecked 选中）
     */
    protected void onTabClick(View tab) {
        int viewId = tab.getId();
        if (mTabBarCallback != null && mTabBarCallback.beforeTabChange(mCheckedId, viewId)) {
            return;
        }
        mCheckedId = viewId;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            child.setSelected(getTabView(child) == tab);
        }
        if (mTabBarCallback != null) {
            mTabBarCallback.afterTabChanged(this);
        }
    }

    /**
     * 子 view 对应的按钮：BadgeView 的 FrameLayout 容器取其第一个子 view
     */
    protected static View getTabView(View child) {
        if (child instanceof FrameLayout) {
            return ((FrameLayout) child).getChildAt(0);
        }
        return child;
    }
}
