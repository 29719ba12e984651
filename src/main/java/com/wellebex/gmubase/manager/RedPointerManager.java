package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.NavBarLayout;

import org.json.JSONObject;

/**
 * 导航栏按钮红点管理。
 * 红点下标：0 右按钮1，1 右按钮2，2 左按钮1，3 左按钮2。
 * 红点以markTag(badgeId)标记，native.badge 把显示/隐藏状态写入AppConfig
 * ("showbadge"+badgeId最后一个下划线后的部分 = badgeId 或 "hiden"+badgeId) 并发送广播 change.navi.redpoint，
 * 页面可见时按该状态刷新红点，页面不可见时隐藏本页红点（导航栏为页面所在Activity共用）。
 */
public class RedPointerManager {

    private static final String ACTION_CHANGE_REDPOINT = "change.navi.redpoint";
    private static final String KEY_SHOW_BADGE = "showbadge";
    private static final String HIDE_PREFIX = "hiden";

    private Context mContext;
    private NavBarLayout mHeader;
    private BadgeRedView[] mRedPointViews;
    private int mMarkTagKey;
    private boolean mViewAppear;
    private BroadcastReceiver mReceiver;

    public void register(Activity activity, NavBarLayout header, BadgeRedView[] redPointViews) {
        mContext = activity;
        mHeader = header;
        mRedPointViews = redPointViews;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mViewAppear) {
                    showRedPointer();
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, new IntentFilter(ACTION_CHANGE_REDPOINT));
    }

    public void unRegister() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void setViewAppear(boolean appear) {
        mViewAppear = appear;
    }

    /**
     * 按红点状态显示本页所有红点
     */
    public void showRedPointer() {
        for (int i = 0; i < mRedPointViews.length; i++) {
            applyBadgeState(i);
        }
    }

    /**
     * 隐藏本页所有红点
     */
    public void hideRedPointer() {
        for (BadgeRedView view : mRedPointViews) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 在下标对应的导航栏按钮上添加红点
     *
     * @param item 红点配置，value 为角标文字，为空时显示圆点
     */
    public void showRedPointer(JSONObject item, int index) {
        Button target = getButton(index);
        if (target == null) {
            return;
        }
        BadgeRedView view = mRedPointViews[index];
        if (view == null) {
            view = new BadgeRedView(mContext);
            view.setTargetView(target);
            mRedPointViews[index] = view;
        }
        String value = item != null ? item.optString("value") : "";
        if (!TextUtils.isEmpty(value)) {
            view.setText(value);
            view.setTextColor(Color.parseColor("#ffffff"));
            view.setRedPointTextSize(9);
            view.setRedPointPadding(5, 1, 5, 1);
            view.setBackground(9, Color.parseColor("#d3321b"));
        } else {
            view.setText("0");
            view.setRedPointTextSize(5);
            view.setTextColor(Color.parseColor("#d3321b"));
            view.setRedPointPadding(3, 1, 3, 1);
            view.setBackground(5, Color.parseColor("#d3321b"));
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 给下标对应的红点设置markTag，并按该markTag的红点状态显示
     */
    public void setRedPointTag(int key, int index, String markTag) {
        mMarkTagKey = key;
        BadgeRedView view = mRedPointViews[index];
        if (view == null) {
            return;
        }
        view.setTag(key, markTag);
        applyBadgeState(index);
    }

    /**
     * 移除下标对应的红点
     */
    public void deleteRedPointer(int index) {
        BadgeRedView view = mRedPointViews[index];
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mRedPointViews[index] = null;
    }

    private void applyBadgeState(int index) {
        BadgeRedView view = mRedPointViews[index];
        if (view == null) {
            return;
        }
        String markTag = mMarkTagKey != 0 ? (String) view.getTag(mMarkTagKey) : null;
        if (TextUtils.isEmpty(markTag)) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        String state = AppConfig.getConfig(KEY_SHOW_BADGE + markTag.substring(markTag.lastIndexOf("_") + 1));
        view.setVisibility((HIDE_PREFIX + markTag).equals(state) ? View.GONE : View.VISIBLE);
    }

    private Button getButton(int index) {
        if (mHeader == null) {
            return null;
        }
        switch (index) {
            case 0:
                return mHeader.getRightBtn1();
            case 1:
                return mHeader.getRightBtn2();
            case 2:
                return mHeader.getLeftBtn1();
            case 3:
                return mHeader.getLeftBtn2();
            default:
                return null;
        }
    }
}
