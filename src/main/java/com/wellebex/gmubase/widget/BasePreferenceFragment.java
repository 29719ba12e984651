/*
 * A preference fragment that registers itself as a page with the hybrid page manager and drives
 * the host activity's header bar. On view creation it reads the cache, page and preload flags from
 * its arguments and, for a page that is not preloaded, pushes itself onto the page manager. On
 * view destruction a non-cached page pops itself again. Hiding the fragment clears the header.
 * Showing it restores the stored titles and recomputes the back button. Header, footer and title
 * calls cast the host to PageBaseActivity, so they need such an activity to be attached.
 */
package com.wellebex.gmubase.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;

import java.util.Map;

/**
 * 基础的页面，该类继承于{@link PreferenceFragmentCompat}
 * <p>
 * 需要使用gmu的Fragment可继承于此类
 */
public class BasePreferenceFragment extends PreferenceFragmentCompat implements IHybridPage {

    /**
     * Page id handed to the page manager on push; it stays null unless setPageId runs before
     * onCreateView.
     */
    protected String mPageId = null;
    /**
     * These defaults apply when the arguments lack the matching key; a page that is not cached is
     * popped from the manager in onDestroyView.
     */
    protected boolean mIsCached = true;
    protected boolean mIsPreload = false;
    protected boolean mIsPage = false;

    protected CharSequence mTitle;
    protected CharSequence mSecondTitle;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundles = getArguments();
        if (bundles != null) {
            if (bundles.containsKey("bundle_key_need_cache")) {
                mIsCached = bundles.getBoolean("bundle_key_need_cache");
            }
            if (bundles.containsKey("bundle_key_is_page")) {
                mIsPage = bundles.getBoolean("bundle_key_is_page");
            }
            if (bundles.containsKey("bundle_key_preload")) {
                mIsPreload = bundles.getBoolean("bundle_key_preload");
            }
        }
        // Preloaded pages are skipped here, and mPageId is read at this point, so setPageId must
        // be called before the view is created.
        if (mIsPage && !mIsPreload) {
            HybridCore.getInstance().getPageManager().pushPage(this, mPageId, mIsCached);
        }
        return view;
    }

    public void refreshPage() {

    }

    public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {

    }

    /**
     * Shows the back button only when more than one page is left to go back through. Pages that
     * are hidden Fragments are not counted, while any other entry is counted. Example: three
     * counted pages show the button, and one counted page hides it.
     */
    public void restoreBackButton() {
        PageManager manager = HybridCore.getInstance().getPageManager();
        if (manager == null) {
            return;
        }
        int count = 0;
        boolean isempty = true;
        int qiikuPageSize = manager.getPageCount();
        for (int i = 0; i < qiikuPageSize; i++) {
            Object page = manager.getPageAt(i);
            if (!(page instanceof Fragment && ((Fragment) page).isHidden())) {
                count++;
            }
        }
        if (count > 2) {
            isempty = false;
        } else if (count == 2) {
            // With exactly two counted pages, only the first two manager entries are compared. If
            // both are in the same container activity and either one is not a Fragment, the button
            // is hidden; otherwise it is shown.
            Object page = manager.getPageAt(0);
            Object page1 = manager.getPageAt(1);
            isempty = false;
            if (manager.getContainerActivity(page) == manager.getContainerActivity(page1)) {
                if (!(page instanceof Fragment) || !(page1 instanceof Fragment)) {
                    isempty = true;
                }
            }
        }
        getHeader().getBackBtn().setVisibility(isempty ? View.GONE : View.VISIBLE);
    }

    public NavBarLayout getHeader() {
        // This is an unchecked cast: a host other than PageBaseActivity throws ClassCastException,
        // and a detached fragment gets a NullPointerException.
        return ((PageBaseActivity) getActivity()).getHeader();
    }

    public LinearLayout getFooter() {
        return ((PageBaseActivity) getActivity()).getFooter();
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        getHeader().setTitle(title);
    }

    public boolean isEnableAnimation() {
        return true;
    }

    /*
     *
     * 是否需要缓存当前的hybridPage
     *
     */
    public boolean isCached() {
        return mIsCached;
    }

    public void setCached(boolean isCached) {
        mIsCached = isCached;
    }

    public void setPreLoad(boolean isPreLoad) {
        mIsPreload = isPreLoad;
    }

    public boolean isPreLoad() {
        return mIsPreload;
    }

    public String getPageId() {
        return mPageId;
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public void close() {
        // Does nothing when the fragment is detached or hosted elsewhere, and also skips the
        // removal while isStateEnable() is false on the host.
        if (getActivity() == null || !(getActivity() instanceof PageBaseActivity)) {
            return;
        }
        if (((PageBaseActivity) getActivity()).isStateEnable()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }

    public void prepareToClose() {

    }

    public void setIsPage(boolean isPage) {

    }

    /**
     * Returns false whatever setIsPage receives, so onHiddenChanged only calls the manager's
     * hidePage and showPage when a subclass overrides this.
     */
    public boolean isPage() {
        return false;
    }

    public void onBackButtonClicked(View button) {
        PageManager manager = HybridCore.getInstance().getPageManager();
        if (manager != null) {
            manager.backButtonClick();
        }
    }

    public void onLeft1ButtonClicked(View moreBtn) {

    }

    public void onLeft2ButtonClicked(View shareBtn) {

    }

    public void onRight1ButtonClicked(View button) {

    }

    public void onRight2ButtonClicked(View button) {

    }

    public Object onMessage(String messageId, Object params) {
        return null;
    }

    public Map<String, String> outputParams() {
        return null;
    }

    /**
     * 当该Page被完全显示时需要做的事情，子类复写此方法
     */
    public void onVisible() {
        // 还原标题栏导航栏等
        getHeader().setTitle(mTitle);
        getHeader().setSecondTitle(mSecondTitle);
        // The back button is recomputed here because onInVisible hid it.
        restoreBackButton();
    }

    /**
     * 当该Page被完全隐藏或者缓存后需要做的事情
     * 目前只处理一些标题栏元素还原问题
     */
    public void onInVisible() {
        // Hides all five header buttons, while onVisible restores only the titles and the back
        // button.
        getHeader().getBackBtn().setVisibility(View.GONE);
        getHeader().getLeftBtn1().setVisibility(View.GONE);
        getHeader().getLeftBtn2().setVisibility(View.GONE);
        getHeader().getRightBtn1().setVisibility(View.GONE);
        getHeader().getRightBtn2().setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (isPage()) {
                HybridCore.getInstance().getPageManager().hidePage(this);
            }
            onInVisible();
        } else {
            if (isPage()) {
                HybridCore.getInstance().getPageManager().showPage(this);
            }
            onVisible();
        }
    }

    @Override
    public void onDestroyView() {
        // 非缓存的页面释放时需要出栈
        if (!mIsCached && mIsPage) {
            // Cached pages stay on the manager's stack after their view is destroyed; only pages
            // that are not cached and were flagged as pages are popped.
            HybridCore.getInstance().getPageManager().popPage(this);
        }
        super.onDestroyView();
    }
}
