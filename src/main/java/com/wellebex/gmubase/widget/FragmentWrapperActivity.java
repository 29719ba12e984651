/*
 * Hosts a single Fragment whose class name arrives in the launching intent's extras. onCreate
 * builds it by reflection in instantiateFragment and swaps it into the layout's content container,
 * and finishes at once if it can't be built. When the bundle asks for caching, the pageid is kept
 * in mCachePageid, so whichever of onStop, finish or onDestroy runs first removes that page from
 * the hybrid page manager and clears the field. A local broadcast with action
 * finish_wrapper_activity closes the activity; its receiver is registered in onInitPage,
 * unregistered in onStop, registered again in onRestart and dropped for good in finish or
 * onDestroy.
 */
package com.wellebex.gmubase.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;

public class FragmentWrapperActivity extends PageBaseActivity {

    public static final String TAG = FragmentWrapperActivity.class.getName();
    /**
     * Finishes the activity on any broadcast it gets; the only filter used for it matches
     * finish_wrapper_activity. Set to null once finish or onDestroy unregisters it, which makes
     * later register and unregister steps no-ops.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentWrapperActivity.this.finish();
        }
    };
    /**
     * Holds the pageid extra when the need-cache flag is set; each cleanup path removes that page
     * at most once and then clears the field.
     */
    private String mCachePageid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getmLayout().hideFooter();
        Bundle bundle = getIntent().getExtras();
        Fragment fragment = instantiateFragment(bundle);
        // A null fragment means the bundle was missing, named no loadable Fragment class or
        // couldn't be instantiated; returning after finish keeps the transaction below from
        // running.
        if (fragment == null) {
            finish();
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in the content container, and commit is scheduled
        // rather than run at once, so the fragment attaches after onCreate returns.
        ft.replace(getmLayout().getContent().getId(), fragment);
        ft.commit();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup rootView) {
        // Does nothing, so the page body comes only from the fragment placed in the content
        // container.
        return;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        return;
    }

    @Override
    protected void onInitPage() {
        // 尝试订阅一个自定义广播
        IntentFilter filter = new IntentFilter("finish_wrapper_activity");
        // onRestart repeats this registration after onStop has removed it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Returns null on every failure (no bundle, empty class name, unknown class, a class that
     * isn't a Fragment, reflection errors) and logs each failure except the missing bundle.
     * Example: extras with a Fragment subclass name, need-cache true and pageid "home" give a
     * fragment with page id "home", marked cached, and mCachePageid becomes "home".
     */
    private Fragment instantiateFragment(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        // 是否缓存 Page。
        boolean needCache = bundle.getBoolean("bundle_key_need_cache", false);

        String fragmentClassName = bundle.getString("bundle_key_fragment_class");
        if(fragmentClassName == null || fragmentClassName.isEmpty()) {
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

        if(!Fragment.class.isAssignableFrom(fragmentClass)) {
            LogUtils.e(TAG, "%s is not assignable from Fragment!", new String[]{fragmentClassName});
            return null;
        }

        try {
            // Class.newInstance needs a no-argument constructor. An abstract class or one without
            // that constructor ends in InstantiationException, and an inaccessible constructor
            // ends in IllegalAccessException.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            if (needCache) {
                // Stored even when null or empty; the isEmpty checks in the cleanup paths then
                // skip the page manager.
                mCachePageid = bundle.getString("pageid");

                if (!TextUtils.isEmpty(mCachePageid) && fragment instanceof PageBaseFragment) {
                    ((PageBaseFragment) fragment).setPageId(mCachePageid);
                    ((PageBaseFragment) fragment).setCached(true);
                }
            }

            // 记录 Fragment 容器的 id
            getIntent().putExtra("intent_key_fragment_container_id", getmLayout().getContent().getId());

            // The same extras bundle becomes the fragment's arguments, so the fragment sees the
            // class name, cache flag and pageid keys it was built from.
            fragment.setArguments(bundle);

            // Runs after the block above and sets the cached flag to needCache for any
            // PageBaseFragment, so one without a usable pageid is still marked cached when
            // needCache is true.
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
        super.onStop();

        // 清理缓存
        if (!TextUtils.isEmpty(mCachePageid)) {
            // Clearing the id after removal keeps the later finish and onDestroy from removing the
            // same page twice.
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }

        // 解除广播监听
        if(broadcastReceiver != null) {
            // The reference is kept here, unlike in finish, so onRestart can register the receiver
            // again.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(broadcastReceiver != null) {
            IntentFilter filter = new IntentFilter("finish_wrapper_activity");
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void finish() {
        // super.finish runs first, and the cleanup below then happens right away instead of
        // waiting for onStop or onDestroy.
        super.finish();

        // 清理缓存
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }

        // 解除广播监听
        if(broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            // Nulling the receiver stops onStop, onRestart and onDestroy from touching it again.
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup for destruction that doesn't pass through finish; fields that are
        // already cleared turn both steps into no-ops.
        super.onDestroy();

        // 清理缓存
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }

        // 解除广播监听
        if(broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
