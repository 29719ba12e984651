package com.wellebex.gmubase.widget;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageInfoItem;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment形式的GMU页面基类，对应Activity形式的{@link PageBaseActivity}。
 * <p>
 * 标题栏、状态栏属于宿主{@link PageBaseActivity}，页面可见时按本页面的gmu配置还原标题栏。
 */
public abstract class PageBaseFragment extends Fragment implements IHybridPage {
    private static final String TAG = "PageBaseFragment";

    protected GmuConfig mGmuConfig;
    protected JSONObject mInputParam;
    protected String mPageId = null;
    protected boolean mIsCached = true;
    protected boolean mIsPreload = false;
    protected boolean mIsPage = true;
    protected JSONObject searchJsonObject = null;

    /** JSAPI设置横屏时是否隐藏底部虚拟按键 */
    public boolean supportHideVirtualKey = false;
    /** JSAPI设置的屏幕方向：portrait、landscape_left、landscape_right */
    public String screenOrientationFromJSAPI = null;

    private BaseConstraintLayout mContainer;
    private boolean mIsPageVisible = false;
    private JSONArray mSupportScreenOrientationList;
    private OrientationEventListener mOrientationEventListener;

    /**
     * 创建页面内容
     */
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 页面内容创建后初始化页面
     */
    protected abstract void onInitPage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.setClassLoader(GmuConfig.class.getClassLoader());
            if (bundle.containsKey("bundle_key_gmu_config")) {
                mGmuConfig = bundle.getParcelable("bundle_key_gmu_config");
                if (mGmuConfig != null) {
                    mInputParam = mGmuConfig.getByKey("inputParams");
                }
            }
            if (mInputParam == null && bundle.containsKey("bundle_key_gmu_input_params")) {
                try {
                    mInputParam = new JSONObject(String.valueOf(bundle.getSerializable("bundle_key_gmu_input_params")));
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
            if (bundle.containsKey("bundle_key_need_cache")) {
                mIsCached = bundle.getBoolean("bundle_key_need_cache");
            }
            if (bundle.containsKey("bundle_key_is_page")) {
                mIsPage = bundle.getBoolean("bundle_key_is_page");
            }
            if (bundle.containsKey("bundle_key_preload")) {
                mIsPreload = bundle.getBoolean("bundle_key_preload");
            }
            if (TextUtils.isEmpty(mPageId)) {
                mPageId = bundle.getString("pageid");
            }
        }
        if (TextUtils.isEmpty(mPageId) && mInputParam != null) {
            mPageId = mInputParam.optString("pageid", null);
        }
        if (TextUtils.isEmpty(mPageId)) {
            setPageId(getClass().getName() + ResUtil.generateId());
        }
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (mIsPage && !mIsPreload && pageManager != null && !pageManager.containPage(this)) {
            pageManager.pushPage(this, mPageId, mIsCached);
        }

        mContainer = new BaseConstraintLayout(getActivity());
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View content = onCreateContentView(inflater, mContainer, savedInstanceState);
        if (content != null) {
            mContainer.addViewToFullContent(content);
        }
        onInitPage();
        return mContainer;
    }

    /**
     * 页面内容的容器
     */
    public BaseConstraintLayout getContainer() {
        return mContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onInVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (hidden) {
            if (isPage() && pageManager != null) {
                pageManager.hidePage(this);
            }
            onInVisible();
        } else {
            if (isPage() && pageManager != null) {
                pageManager.showPage(this);
            }
            onVisible();
        }
    }

    /**
     * 页面完全显示时调用：按本页面的gmu配置还原标题栏，子类复写时需调用super
     */
    public void onVisible() {
        mIsPageVisible = true;
        // 包装Activity不记录页面栈信息（PageBaseActivity.onResume），由其承载的Fragment页面记录
        if ((getActivity() instanceof FragmentWrapperActivity || getActivity() instanceof FullScreenFragmentWrapperActivity)
                && mInputParam != null && !TextUtils.isEmpty(mPageId)) {
            PageInfoItem pageInfoItem = new PageInfoItem();
            pageInfoItem.setPageid(mPageId);
            pageInfoItem.setUrl(mInputParam.optString("startPage"));
            String gmuUrl = getArguments() != null ? getArguments().getString("bundle_key_origin_gmu_url") : null;
            pageInfoItem.setGmuurl(gmuUrl);
            if (!TextUtils.isEmpty(gmuUrl)) {
                pageInfoItem.setGmuname(GmuManager.getInstance().getGmuName(gmuUrl));
            }
            HybridCore.getInstance().getPageManager().recordInfo(pageInfoItem);
        }
        if (isPage() && !isPreLoad() && getHeader() != null) {
            applyGmuConfigForTitleBar();
            restoreBackButton();
        }
    }

    /**
     * 页面被隐藏、缓存或进入后台时调用：隐藏本页面设置的标题栏按钮
     */
    public void onInVisible() {
        mIsPageVisible = false;
        if (isPage() && !isPreLoad() && getHeader() != null) {
            getHeader().getBackBtn().setVisibility(View.GONE);
            getHeader().getLeftBtn1().setVisibility(View.GONE);
            getHeader().getLeftBtn2().setVisibility(View.GONE);
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn2().setVisibility(View.GONE);
        }
    }

    public boolean isPageVisible() {
        return mIsPageVisible;
    }

    @Override
    public void onDestroyView() {
        // 非缓存的页面释放时需要出栈
        if (!mIsCached && mIsPage) {
            HybridCore.getInstance().getPageManager().popPage(this);
        }
        disablePhoneOrientationEventListener();
        super.onDestroyView();
    }

    private PageBaseActivity getPageActivity() {
        return getActivity() instanceof PageBaseActivity ? (PageBaseActivity) getActivity() : null;
    }

    /**
     * 标题栏，属于宿主{@link PageBaseActivity}
     */
    public NavBarLayout getHeader() {
        PageBaseActivity activity = getPageActivity();
        return activity != null ? activity.getHeader() : null;
    }

    public void setTitle(String title) {
        if (getHeader() != null) {
            getHeader().setTitle(title);
        }
    }

    public void restoreBackButton() {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager != null && getHeader() != null) {
            getHeader().getBackBtn().setVisibility(pageManager.canGoBack() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 以本页面的gmu配置和输入参数执行宿主{@link PageBaseActivity}的同名逻辑，执行后还原宿主的配置
     */
    private void runWithPageConfig(PageBaseActivity activity, Runnable action) {
        GmuConfig hostConfig = activity.mGmuConfig;
        JSONObject hostInputParam = activity.mInputParam;
        JSONObject hostSearch = activity.searchJsonObject;
        activity.mGmuConfig = mGmuConfig;
        activity.mInputParam = mInputParam;
        activity.searchJsonObject = searchJsonObject;
        try {
            action.run();
            mInputParam = activity.mInputParam;
            searchJsonObject = activity.searchJsonObject;
        } finally {
            activity.mGmuConfig = hostConfig;
            activity.mInputParam = hostInputParam;
            activity.searchJsonObject = hostSearch;
        }
    }

    /**
     * 根据本页面的gmu配置设置标题栏、状态栏样式
     */
    public void applyGmuConfigForTitleBar() {
        final PageBaseActivity activity = getPageActivity();
        if (activity == null) {
            return;
        }
        runWithPageConfig(activity, new Runnable() {
            @Override
            public void run() {
                activity.applyGmuConfigForTitleBar();
            }
        });
    }

    /**
     * 保存信息到本页面的GmuConfig，页面重新显示时据此还原标题栏
     */
    public void save2GmuConfig(final String key, final Object value) {
        final PageBaseActivity activity = getPageActivity();
        if (activity == null) {
            LogUtils.e(TAG, "host activity is not a PageBaseActivity");
            return;
        }
        runWithPageConfig(activity, new Runnable() {
            @Override
            public void run() {
                activity.save2GmuConfig(key, value);
            }
        });
    }

    /**
     * 从本页面的GmuConfig中删除保存的标题栏按钮(left_item、right_item)
     */
    public void save2RemoveGmuConfig(String key, Object value) {
        save2GmuConfig(key, null);
    }

    public void registerInputDisplayAdapter() {
        PageBaseActivity activity = getPageActivity();
        if (activity != null) {
            activity.registerInputDisplayAdapter();
        }
    }

    public void setStatusBarHidden(boolean hidden) {
        PageBaseActivity activity = getPageActivity();
        if (activity != null) {
            activity.setStatusBarHidden(hidden);
        }
    }

    public void setImmersiveMode(boolean enable) {
        PageBaseActivity activity = getPageActivity();
        if (activity != null) {
            activity.setImmersiveMode(enable);
        }
    }

    public void setStausBarColor(int color) {
        PageBaseActivity activity = getPageActivity();
        if (activity != null) {
            activity.setStausBarColor(color);
        }
    }

    public void setStausBarTextColor(int color) {
        PageBaseActivity activity = getPageActivity();
        if (activity != null) {
            activity.setStausBarTextColor(color);
        }
    }

    /**
     * 横屏时隐藏底部虚拟按键
     */
    public void hideVirtualKey(PageBaseActivity activity) {
        if (!supportHideVirtualKey || activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 竖屏时还原底部虚拟按键
     */
    public void showVirtualKey(PageBaseActivity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 设置页面支持的屏幕方向(portrait、landscape_left、landscape_right)，页面随手机转动在这些方向间切换
     */
    public void setSupportScreenOrientationList(JSONArray supportScreenOrientationList) {
        mSupportScreenOrientationList = supportScreenOrientationList;
        if (getActivity() == null) {
            return;
        }
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(getActivity()) {
                @Override
                public void onOrientationChanged(int degree) {
                    onPhoneOrientationChanged(degree);
                }
            };
        }
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    private void onPhoneOrientationChanged(int degree) {
        if (degree == OrientationEventListener.ORIENTATION_UNKNOWN || mSupportScreenOrientationList == null) {
            return;
        }
        String orientation;
        int requested;
        if (degree > 330 || degree < 30) {
            orientation = "portrait";
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degree > 240 && degree < 300) {
            orientation = "landscape_right";
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (degree > 60 && degree < 120) {
            orientation = "landscape_left";
            requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            return;
        }
        if (orientation.equals(screenOrientationFromJSAPI)) {
            return;
        }
        boolean supported = false;
        for (int i = 0; i < mSupportScreenOrientationList.length(); i++) {
            if (orientation.equals(mSupportScreenOrientationList.optString(i))) {
                supported = true;
                break;
            }
        }
        PageBaseActivity activity = getPageActivity();
        if (!supported || activity == null) {
            return;
        }
        activity.setRequestedOrientation(requested);
        screenOrientationFromJSAPI = orientation;
        if ("portrait".equals(orientation)) {
            showVirtualKey(activity);
        } else {
            hideVirtualKey(activity);
        }
    }

    /**
     * 停止随手机转动切换屏幕方向
     */
    public void disablePhoneOrientationEventListener() {
        mSupportScreenOrientationList = null;
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
    }

    @Override
    public String getPageId() {
        return mPageId;
    }

    @Override
    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    @Override
    public Map<String, String> outputParams() {
        return null;
    }

    @Override
    public void close() {
        PageBaseActivity activity = getPageActivity();
        if (activity != null && activity.isStateEnable()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }

    @Override
    public void refreshPage() {
    }

    @Override
    public boolean isPreLoad() {
        return mIsPreload;
    }

    @Override
    public void setPreLoad(boolean preLoad) {
        mIsPreload = preLoad;
    }

    @Override
    public void setIsPage(boolean isPage) {
        mIsPage = isPage;
    }

    @Override
    public boolean isPage() {
        return mIsPage;
    }

    @Override
    public boolean isCached() {
        return mIsCached;
    }

    @Override
    public void setCached(boolean cached) {
        mIsCached = cached;
    }

    @Override
    public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {
    }

    @Override
    public void prepareToClose() {
    }

    @Override
    public Object onMessage(String messageName, Object messageTarget) {
        return null;
    }

    @Override
    public boolean isEnableAnimation() {
        return true;
    }

    @Override
    public void onBackButtonClicked(View button) {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager != null) {
            pageManager.backButtonClick();
        }
    }

    @Override
    public void onLeft1ButtonClicked(View button) {
        onLeft2ButtonClicked(button);
    }

    @Override
    public void onLeft2ButtonClicked(View button) {
        if (button.getTag() == null) {
            return;
        }
        GmuManager.getInstance().openGmu(getActivity(), button.getTag().toString());
    }

    @Override
    public void onRight1ButtonClicked(View button) {
        onRight2ButtonClicked(button);
    }

    @Override
    public void onRight2ButtonClicked(final View button) {
        // 打开gmu或弹出菜单，与PageBaseActivity相同
        final PageBaseActivity activity = getPageActivity();
        if (activity == null) {
            return;
        }
        runWithPageConfig(activity, new Runnable() {
            @Override
            public void run() {
                activity.onRight2ButtonClicked(button);
            }
        });
    }
}
