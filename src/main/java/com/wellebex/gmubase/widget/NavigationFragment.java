package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuKeys;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面内切换子页面（模板 navi_tab）：顶部一排标签，点击标签在下方容器中打开对应 gmu 页面。
 * 配置：config.tab = [{"title":[string],"action":[gmu url]}]，
 * style.menu.titleColor / titleSelectedColor 为标签文字颜色。
 */
public class NavigationFragment extends PageBaseFragment implements FragmentGroup.ITabBarCallback {
    private static final String TAG = "NavigationFragment";

    private FragmentGroup mTabGroup;
    private FrameLayout mTabContent;
    private JSONArray mTabs;
    private int mCurrentIndex = -1;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mTabGroup = new FragmentGroup(context);
        mTabGroup.setOrientation(LinearLayout.HORIZONTAL);
        mTabContent = new FrameLayout(context);
        mTabContent.setId(ResUtil.generateId());
        layout.addView(mTabGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(mTabContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    @Override
    protected void onInitPage() {
        mTabGroup.setOnCheckedChangeListener(this);
        mTabs = mGmuConfig != null && mGmuConfig.getConfig() != null ? mGmuConfig.getConfig().optJSONArray("tab") : null;
        if (mTabs == null || mTabs.length() == 0) {
            LogUtils.e(TAG, "no tab configured");
            return;
        }
        int normalColor = Color.GRAY;
        int selectedColor = Color.BLACK;
        if (mGmuConfig.getStyleColor("menu", "titleColor") != Integer.MIN_VALUE) {
            normalColor = mGmuConfig.getStyleColor("menu", "titleColor");
        }
        if (mGmuConfig.getStyleColor("menu", "titleSelectedColor") != Integer.MIN_VALUE) {
            selectedColor = mGmuConfig.getStyleColor("menu", "titleSelectedColor");
        }
        ColorStateList textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{selectedColor, normalColor});
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        for (int i = 0; i < mTabs.length(); i++) {
            JSONObject tab = mTabs.optJSONObject(i);
            TextView tabView = new TextView(getActivity());
            tabView.setId(ResUtil.generateId());
            tabView.setText(tab != null ? tab.optString("title") : "");
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(0, padding, 0, padding);
            tabView.setTextColor(textColors);
            mTabGroup.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // 容器挂到界面上后再打开第一个标签页
        mTabContent.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mTabGroup.setChecked(0);
                }
            }
        });
    }

    @Override
    public boolean beforeTabChange(int checkedId, int viewId) {
        int index = -1;
        for (int i = 0; i < mTabGroup.getChildCount(); i++) {
            if (mTabGroup.getChildAt(i).getId() == viewId) {
                index = i;
                break;
            }
        }
        if (index < 0 || index == mCurrentIndex) {
            return index < 0;
        }
        JSONObject tab = mTabs.optJSONObject(index);
        if (tab == null) {
            return true;
        }
        int result = -1;
        try {
            JSONObject pageArg = new JSONObject();
            pageArg.put(GmuKeys.JSON_KEY_CONTAINER_ID, mTabContent.getId());
            pageArg.put(GmuKeys.JSON_KEY_PAGE_ID, getTabPageId(index));
            Bundle extras = new Bundle();
            extras.putBoolean(GmuKeys.BUNDLE_KEY_NEED_CACHE, true);
            result = GmuManager.getInstance().openGmu(getActivity(), tab.optString("action"), pageArg, extras);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        if (result != 0) {
            // 打开失败，保持原标签
            return true;
        }
        mCurrentIndex = index;
        return false;
    }

    @Override
    public void afterTabChanged(FragmentGroup group) {
    }

    /**
     * 消息转给当前显示的子页面
     */
    @Override
    public Object onMessage(String messageName, Object messageTarget) {
        if (mCurrentIndex >= 0) {
            Object page = HybridCore.getInstance().getPageManager().getPage(getTabPageId(mCurrentIndex));
            if (page instanceof IHybridPage) {
                return ((IHybridPage) page).onMessage(messageName, messageTarget);
            }
        }
        return super.onMessage(messageName, messageTarget);
    }

    @Override
    public void onDestroy() {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (mTabs != null && pageManager != null) {
            for (int i = 0; i < mTabs.length(); i++) {
                pageManager.removeHiddenPage(getTabPageId(i));
            }
        }
        super.onDestroy();
    }

    private String getTabPageId(int index) {
        return getPageId() + ".tab" + index;
    }
}
