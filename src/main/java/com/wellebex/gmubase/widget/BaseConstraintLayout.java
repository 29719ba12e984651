package com.wellebex.gmubase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellebex.gmubase.utils.ResUtil;

/**
 * 页面基础的 ConstraintLayout，BaseLayout、GMUBaseLayout 的父类。
 */
public class BaseConstraintLayout extends ConstraintLayout {

    public BaseConstraintLayout(Context context) {
        super(context);
    }

    public BaseConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 子 view 都带 id，ConstraintSet.clone 才能用（GMUActivity 的侧滑菜单、BaseLayout 的自定义标题栏加入后即 clone）
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child.getId() == View.NO_ID) {
            child.setId(ResUtil.generateId());
        }
        super.addView(child, index, params);
    }

    /**
     * 添加一个铺满整个布局的 view（四边约束到父布局）
     */
    public void addViewToFullContent(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(ResUtil.generateId());
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        lp.startToStart = LayoutParams.PARENT_ID;
        lp.endToEnd = LayoutParams.PARENT_ID;
        lp.topToTop = LayoutParams.PARENT_ID;
        lp.bottomToBottom = LayoutParams.PARENT_ID;
        addView(view, lp);
    }

    /**
     * 添加一个 view 到布局的左下角（start、bottom 约束到父布局），保留 view 自身的宽高
     */
    public void addViewToBottomStart(View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(ResUtil.generateId());
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        LayoutParams lp;
        if (params instanceof LayoutParams) {
            lp = (LayoutParams) params;
        } else if (params != null) {
            lp = new LayoutParams(params);
        } else {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        lp.startToStart = LayoutParams.PARENT_ID;
        lp.bottomToBottom = LayoutParams.PARENT_ID;
        addView(view, lp);
    }
}
