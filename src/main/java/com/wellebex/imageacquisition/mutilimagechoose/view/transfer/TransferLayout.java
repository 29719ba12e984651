package com.wellebex.imageacquisition.mutilimagechoose.view.transfer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 预览页的一页：承载图片View，按TransferConfig设置背景和手势；开启拖拽关闭时，未缩放的图片向下拖动超过阈值即通知关闭。
 */
public class TransferLayout extends FrameLayout {

    public interface OnLayoutResetListener {
        void onReset();
    }

    /**
     * 拖动超过高度的该比例时关闭
     */
    private static final float CLOSE_RATIO = 1 / 6f;

    private final ViewPager viewPager;
    private final int touchSlop;
    private TransferConfig config;
    private OnLayoutResetListener onLayoutResetListener;

    private float downX;
    private float downY;
    private boolean dragging;

    public TransferLayout(Context context, ViewPager viewPager, PagerAdapter adapter) {
        super(context);
        this.viewPager = viewPager;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void apply(TransferConfig config) {
        this.config = config;
        setBackgroundColor(config.getBackgroundColor());
        for (int i = 0; i < getChildCount(); i++) {
            applyToChild(getChildAt(i));
        }
    }

    /**
     * 添加图片View（已添加过的不重复添加）
     */
    public void bindViewToLayout(View view) {
        if (view.getParent() == null) {
            addView(view);
        }
        applyToChild(view);
    }

    public void setOnLayoutResetListener(OnLayoutResetListener onLayoutResetListener) {
        this.onLayoutResetListener = onLayoutResetListener;
    }

    private void applyToChild(View view) {
        if (config != null && view instanceof TransferImage) {
            TransferImage image = (TransferImage) view;
            image.setGestureEnable(config.isEnableGesture());
            image.setMinScale(config.getMinScale());
            image.setMaxScale(config.getMaxScale());
        }
    }

    private boolean isImageNotChanged() {
        View child = getChildAt(0);
        return !(child instanceof TransferImage) || ((TransferImage) child).isPhotoNotChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (config == null || !config.isEnableDragClose()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (ev.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(dx) * 2 && isImageNotChanged()) {
                    dragging = true;
                    viewPager.requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - downX;
        float dy = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float progress = Math.min(1f, dy / Math.max(1, getHeight()));
                float scale = 1 - progress / 2;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setTranslationX(dx);
                    child.setTranslationY(dy);
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                }
                setBackgroundAlpha((int) ((1 - progress) * 255));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                viewPager.requestDisallowInterceptTouchEvent(false);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dy > getHeight() * CLOSE_RATIO && onLayoutResetListener != null) {
                    onLayoutResetListener.onReset();
                } else {
                    restore();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void restore() {
        long duration = config == null ? 300 : config.getDuration();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(duration).start();
        }
        setBackgroundAlpha(255);
    }

    private void setBackgroundAlpha(int alpha) {
        Drawable background = getBackground();
        if (background != null) {
            background.mutate().setAlpha(alpha);
        }
    }
}
