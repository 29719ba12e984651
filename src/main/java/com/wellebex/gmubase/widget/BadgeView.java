package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;

/**
 * 角标（红点）视图。构造时把目标 view 包进一个 FrameLayout 容器（替换目标在父布局中的位置），
 * 角标叠加在目标 view 上，默认隐藏，调用 {@link #show()} 显示。
 * 位置取值与 {@link TabBarButton} 的 POSITION_* 常量一致。
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private static final int DEFAULT_BADGE_COLOR = Color.RED;
    private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
    private static final int DEFAULT_PADDING_DIP = 5;

    private int mBadgePosition = POSITION_TOP_RIGHT;
    private int mBadgeMarginH;
    private int mBadgeMarginV;
    private int mBadgeColor = DEFAULT_BADGE_COLOR;
    private boolean mIsShown;

    public BadgeView(Context context, View target) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
        int padding = GmuUtils.dip2px(context, DEFAULT_PADDING_DIP);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        mIsShown = false;
        if (target != null) {
            applyTo(target);
        } else {
            show();
        }
    }

    /**
     * 把目标 view 放入容器，容器占据目标原来的位置和布局参数
     */
    private void applyTo(View target) {
        ViewParent parent = target.getParent();
        if (parent instanceof BadgeContainer) {
            // 目标已有角标容器，直接叠加
            setVisibility(View.GONE);
            ((BadgeContainer) parent).addView(this);
            return;
        }
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        int index = group.indexOfChild(target);
        group.removeView(target);

        BadgeContainer container = new BadgeContainer(getContext());
        group.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(
                lp.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width,
                lp.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
        container.setSelected(target.isSelected());

        setVisibility(View.GONE);
        container.addView(this);
        group.invalidate();
    }

    public void show() {
        if (getBackground() == null) {
            setBackgroundDrawable(createBackground());
        }
        applyLayoutParams();
        setVisibility(View.VISIBLE);
        mIsShown = true;
    }

    public void hide() {
        setVisibility(View.GONE);
        mIsShown = false;
    }

    @Override
    public boolean isShown() {
        return mIsShown;
    }

    public void setBadgeBackgroundColor(int color) {
        mBadgeColor = color;
        setBackgroundDrawable(createBackground());
    }

    /**
     * @param horizontal 水平方向边距（px）
     * @param vertical   垂直方向边距（px）
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        mBadgeMarginH = horizontal;
        mBadgeMarginV = vertical;
        if (mIsShown) {
            applyLayoutParams();
        }
    }

    public void setBadgePosition(int position) {
        mBadgePosition = position;
        if (mIsShown) {
            applyLayoutParams();
        }
    }

    private ShapeDrawable createBackground() {
        float r = GmuUtils.dip2px(getContext(), DEFAULT_CORNER_RADIUS_DIP);
        float[] outerR = new float[]{r, r, r, r, r, r, r, r};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        drawable.getPaint().setColor(mBadgeColor);
        return drawable;
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(mBadgeMarginH, mBadgeMarginV, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(mBadgeMarginH, 0, 0, mBadgeMarginV);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, mBadgeMarginH, mBadgeMarginV);
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, 0, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, mBadgeMarginV, mBadgeMarginH, 0);
                break;
        }
        setLayoutParams(lp);
    }

    /**
     * 角标容器
     */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
