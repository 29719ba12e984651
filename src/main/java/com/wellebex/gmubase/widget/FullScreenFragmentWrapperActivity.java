/*
 * Full-screen variant of the fragment wrapper. onCreate hides the title bar, header, status bar
 * area and footer, then places a fragment named by class in the launching intent's extras into the
 * layout's content container, and finishes if the fragment can't be built. instantiateFragment
 * builds it by reflection and, when the need-cache flag is set, remembers the pageid in
 * mCachePageid. finish and onDestroy remove that page from the hybrid page manager and clear the
 * field, while onStop leaves it in place. onResume turns immersive mode on every time the activity
 * comes to the foreground.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;

public class FullScreenFragmentWrapperActivity extends PageBaseActivity {

    public static final String TAG = FragmentWrapperActivity.class.getName();

    private String mCachePageid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window, so these
        // two calls come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The header, status bar content and system bar tint are turned off so that nothing but
        // the content container is shown.
        getHeader().setVisibility(View.GONE);
        getBaseLayout().getStatusbarContent().setVisibility(View.GONE);
        getBaseLayout().setSystemBarTint(false);
        getmLayout().hideFooter();
        Bundle bundle = getIntent().getExtras();
        Fragment fragment = instantiateFragment(bundle);
        // Null covers a missing bundle, a missing or unloadable class name and reflection
        // failures; returning skips the transaction.
        if (fragment == null) {
            finish();
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(getmLayout().getContent().getId(), fragment);
        ft.commit();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup rootView) {
        // Does nothing, so the only visible content is the fragment committed in onCreate.
        return;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        return;
    }

    @Override
    protected void onInitPage() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, first start included, so the mode is set again whenever the
        // activity comes back.
        setImmersiveMode(true);
    }

    /**
     * Follows the same rules as in FragmentWrapperActivity. It returns null on each failure, sets
     * the page id and cached flag on a PageBaseFragment, passes the extras bundle as arguments and
     * writes the container id into the activity's intent.
     */
    private Fragment instantiateFragment(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        // 是否缓存 Page。
        boolean needCache = bundle.getBoolean("bundle_key_need_cache", false);

        String fragmentClassName = bundle.getString("bundle_key_fragment_class");
        if (fragmentClassName == null || fragmentClassName.isEmpty()) {
            LogUtils.e(TAG, "Can't get fragment class name by BUNDLE_KEY_FRAGMENT_CLASS from bundle!");
            return null;
        }

        Class<?> fragmentClass = null;
        try {
            fragmentClass = Class.forName(fragmentClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Can't get fragment class from %s!", new String[]{fragmentClassName});
            return null;
        }

        if (!Fragment.class.isAssignableFrom(fragmentClass)) {
            LogUtils.e(TAG, "%s is not assignable from Fragment!", new String[]{fragmentClassName});
            return null;
        }

        try {
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            if (needCache) {
                // Kept even when null or empty; the isEmpty checks in finish and onDestroy then
                // skip the page manager.
                mCachePageid = bundle.getString("pageid");

                if (!TextUtils.isEmpty(mCachePageid) && fragment instanceof PageBaseFragment) {
                    ((PageBaseFragment) fragment).setPageId(mCachePageid);
                    ((PageBaseFragment) fragment).setCached(true);
                }
            }

            // 记录 Fragment 容器的 id
            getIntent().putExtra("intent_key_fragment_container_id", getmLayout().getContent().getId());

            fragment.setArguments(bundle);

            if (fragment instanceof PageBaseFragment) {
                ((PageBaseFragment) fragment).setCached(needCache);
            }

            return fragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "InstantiationException to new fragment instance:%s!", new String[]{fragmentClassName});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "IllegalAccessException to new fragment instance:%s!", new String[]{fragmentClassName});
        }

        return null;
    }

    @Override
    protected void onStop() {
        // Unlike FragmentWrapperActivity, stopping leaves the cached page registered; only finish
        // or onDestroy removes it.
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();

        // 清理缓存
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            // Clearing the id keeps onDestroy from removing the same page a second time.
            mCachePageid = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 清理缓存
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
    }
}
