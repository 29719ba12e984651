package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;

/**
 * 红点/数字角标。{@link #setTargetView(View)} 把目标 view 放进一个 FrameLayout 容器（占据目标原来的位置和布局参数），
 * 容器的第 0 个子 view 为目标，第 1 个为角标。边距、圆角、内边距的单位为 dip，字号单位为 sp。
 */
public class BadgeRedView extends TextView {

    public BadgeRedView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setSingleLine(true);
    }

    public void setRedPointTextSize(int sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setRedPointPadding(int leftDip, int topDip, int rightDip, int bottomDip) {
        setPadding(dip2px(leftDip), dip2px(topDip), dip2px(rightDip), dip2px(bottomDip));
    }

    /**
     * 圆角矩形背景
     *
     * @param radiusDip  圆角半径
     * @param badgeColor 背景色
     */
    public void setBackground(int radiusDip, int badgeColor) {
        float radius = dip2px(radiusDip);
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(badgeColor);
        setBackgroundDrawable(drawable);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = getBadgeLayoutParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    public void setBadgeMargin(int leftDip, int topDip, int rightDip, int bottomDip) {
        FrameLayout.LayoutParams lp = getBadgeLayoutParams();
        lp.setMargins(dip2px(leftDip), dip2px(topDip), dip2px(rightDip), dip2px(bottomDip));
        setLayoutParams(lp);
    }

    /**
     * 把角标叠加到目标 view 上
     */
    public void setTargetView(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof BadgeContainer) {
            // 目标已在容器中
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout container = new BadgeContainer(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setSelected(target.isSelected());
        container.addView(this);
    }

    private FrameLayout.LayoutParams getBadgeLayoutParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) lp;
        }
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
    }

    private int dip2px(int dip) {
        return GmuUtils.dip2px(getContext(), dip);
    }

    /**
     * setTargetView 建立的容器，与目标所在的普通 FrameLayout 区分
     */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
