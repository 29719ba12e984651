package com.dorvalia.countly;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 找出触摸点下可点击的控件，交给点击监听
 */
public class TouchHandle {

    public interface OnViewClickListener {
        void onButtonTouch(MotionEvent event, View view);
    }

    private OnViewClickListener mListener;

    public void registerViewClickListener(OnViewClickListener listener) {
        this.mListener = listener;
    }

    public void eventViewHit(Activity activity, MotionEvent event) {
        if (activity == null || event == null || mListener == null || activity.getWindow() == null) {
            return;
        }
        View target = findClickableView(activity.getWindow().getDecorView(), (int) event.getRawX(), (int) event.getRawY());
        if (target != null) {
            mListener.onButtonTouch(event, target);
        }
    }

    /**
     * 最上层、最深处包含该点的可点击控件
     */
    private View findClickableView(View view, int x, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE || !contains(view, x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = findClickableView(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    private boolean contains(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
