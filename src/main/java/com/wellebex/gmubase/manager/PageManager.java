/*
 * Tracks the app's open pages (Activity, Fragment or IHybridPage objects) as an ordered stack of
 * string ids in mHybridPageList, with the top page last, and maps each id to a PageObject wrapper
 * in mCachePageMap. Pages join the map through pushPage or storePage and the stack through
 * pushPage or showPage; hidePage moves an id from the stack to mHiddenPageList, and mPageInfoList
 * holds per-page records that are dropped whenever an id leaves the stack. The back methods close
 * pages from the top down to a target index in two passes: the first removes and finishes or
 * detaches each page, and the second finishes host activities whose fragment back stack was
 * already empty. When a back leaves the map empty, HybridCore leaves XUI mode. mAppStatusList
 * holds floor indices that back navigation will not go below, and backButtonClick adds a
 * press-twice-to-exit rule at the root that stops services and kills processes.
 */
package com.wellebex.gmubase.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MultiProcessConfigHelper;
import com.wellebex.gmubase.widget.IHybridPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * @Description : 页面
 */
public class PageManager {
    /**
     * 页面缓存集合
     **/
    protected HashMap<String, PageObject> mCachePageMap;
    /**
     * 存放页面ID的集合
     **/
    protected ArrayList<String> mHybridPageList;
    /**
     * 被隐藏的页面ID集合
     **/
    protected ArrayList<String> mHiddenPageList;
    /**
     * 页面Info信息
     **/
    protected ArrayList<PageInfoItem> mPageInfoList;
    /**
     * 页面管理器单例
     **/
    private static PageManager mInstance;
    private static final String TAG = PageManager.class.getName();

    /**
     * Each construction overwrites the static instance, so getInstance returns whichever manager
     * was built most recently.
     */
    protected PageManager() {
        mInstance = this;
        mCachePageMap = new HashMap<String, PageObject>();
        mHybridPageList = new ArrayList<String>();
        mHiddenPageList = new ArrayList<String>();
        mPageInfoList = new ArrayList<>();
    }

    /**
     * 获取对象
     *
     * @return PageManager单例
     */
    @Deprecated
    protected static PageManager getInstance() {
        // Does not create a manager; with none constructed yet it only logs and returns null.
        if (mInstance == null) {
            LogUtils.d(TAG, "PageManager hasn't been created, please first create it by new PageManager().");
        }
        return mInstance;
    }

    /**
     * The key is later used by backButtonClick to decide whether the exit prompt applies and by
     * closeActivity to look up the splash page config.
     */
    protected PageManager(String key) {
        this();
        mMiniAppKey = key;
    }

    /**
     * When true and the top page is a Fragment, back closes only the top entry instead of the top
     * two.
     */
    protected boolean hasCustomPageManager = false;

    /**
     * 返回上一页
     */
    public void back() {
        back(true);
    }

    private String mMiniAppKey = null;

    /**
     * Picks the lowest index to close: size-2 when the top page is a Fragment and no custom
     * manager is set, which closes the top two entries, otherwise size-1, which closes only the
     * top. Example: 5 entries with a Fragment on top gives index 3, so entries 4 and 3 are closed.
     */
    public void back(boolean isNoneAnim) {
        int index;
        // An active app-status floor blocks any back that would reach it. Example: floor 2 with 3
        // entries and an Activity on top gives index 2, which is not above the floor, so nothing
        // closes.
        if (mAppStatusList != null && mAppStatusList.size() > 0) {
            if (hasCustomPageManager && (getCurrentPage() instanceof Fragment)) {
                index = mHybridPageList.size() - 1;
            } else if (getCurrentPage() instanceof Fragment) {
                index = mHybridPageList.size() - 2;
            } else {
                index = mHybridPageList.size() - 1;
            }
            if (index <= (int) mAppStatusList.get(mAppStatusList.size() - 1)) {
                return;
            }
        }
        // True for isNoneAnim calls back(index), which passes -1 so activities finish with no
        // transition override; false passes 0,0 to overridePendingTransition after finish.
        if (hasCustomPageManager && (getCurrentPage() instanceof Fragment)) {
            if (isNoneAnim) {
                index = mHybridPageList.size() - 1;
                back(index);
            } else {
                index = mHybridPageList.size() - 1;
                backWithAnim(index, 0, 0);
            }
        } else if (getCurrentPage() instanceof Fragment) {
            if (isNoneAnim) {
                index = mHybridPageList.size() - 2;
                back(index);
            } else {
                index = mHybridPageList.size() - 2;
                backWithAnim(index, 0, 0);
            }
        } else {
            if (isNoneAnim) {
                index = mHybridPageList.size() - 1;
                back(index);
            } else {
                index = mHybridPageList.size() - 1;
                backWithAnim(index, 0, 0);
            }
        }
    }

    /**
     * Called in place of closing anything when a back targets index 0, and by backButtonClick at
     * the task root when set.
     */
    public PageBackIndex0Interface pageBackIndex0Listener = null;

    public void setPageBackIndex0Listener(PageBackIndex0Interface pageBackIndex0Listener) {
        this.pageBackIndex0Listener = pageBackIndex0Listener;
    }

    /**
     * 返回指定页面层级，关闭该层级及其之上的页面
     *
     * @param index
     */
    public void back(int index) {
        // The -1 pair tells backWithAnim to finish activities without calling
        // overridePendingTransition.
        backWithAnim(index, -1, -1);
    }

    /**
     * 从指定页面ID开始向下关闭count个页面
     *
     * @param id
     * @param count
     * @param isNoneAnim
     */
    public void backFromByPageId(String id, int count, boolean isNoneAnim) {
        // Closes the page with the given id and then pages below it, count entries in total.
        // Example: stack [a,b,c,d], id c, count 2 removes c then b and leaves d on top. An unknown
        // id gives indexOf -1, so the loop does not run.
        int realIndex;
        ArrayList<Object> activityList = new ArrayList<Object>();
        synchronized (mHybridPageList) {
            realIndex = mHybridPageList.indexOf(id);
            int i = realIndex;
            // The i >= 0 bound stops the walk at the bottom when count exceeds the number of pages
            // below the id.
            while (i > (realIndex - count) && i >= 0) {
                String pageId = mHybridPageList.remove(i);
                PageObject mPage = mCachePageMap.remove(pageId);
                removeInfo(pageId);
                if (null != mPage) {
                    // IHybridPage pages get prepareToClose before their activity is finished or
                    // their fragment removed.
                    mPage.prepareToClose();
                }
                if (mPage != null && mPage.isActivity()) {
                    FragmentActivity activity = (FragmentActivity) mPage.getObject();
                    // Skips finish on an activity that is already finishing, so it is not finished
                    // twice.
                    if (!(activity.isFinishing())) {
                        if (isNoneAnim) {
                            activity.finish();
                        } else {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                } else if (mPage != null && mPage.isFragment()) {
                    Fragment fragment = (Fragment) mPage.getObject();
                    FragmentActivity mActivity = fragment.getActivity();
                    if (null != mActivity) {
                        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
                        FragmentTransaction ft = mFragmentManager.beginTransaction();
                        // A fragment whose activity has an empty back stack is not removed by a
                        // transaction; its activity is queued and finished in the second pass
                        // instead.
                        if (mFragmentManager.getBackStackEntryCount() == 0 && null != mActivity) {
                            activityList.add(mActivity);
                        } else {
                            ft.remove(fragment);
                            ft.commit();
                        }
                    }
                }
                i--;
            }
        }
        if (activityList.size() == 0) {
            return;
        }
        // Second pass: for each queued activity, finds the first remaining stack entry that wraps
        // that same activity, drops it from the stack, map and info list, and finishes it.
        synchronized (mHybridPageList) {
            for (int i = 0; i < activityList.size(); i++) {
                for (int j = 0; j < mHybridPageList.size(); j++) {
                    Object activity = activityList.get(i);
                    String pageId = mHybridPageList.get(j);
                    PageObject mPage = mCachePageMap.get(pageId);
                    if (null != mPage && activity.equals(mPage.getObject())) {
                        mHybridPageList.remove(j);
                        mCachePageMap.remove(pageId);
                        removeInfo(pageId);
                        ((FragmentActivity) activity).finish();
                        break;
                    }
                }
            }
        }
        // Once no page is registered, the core leaves XUI mode.
        if (mCachePageMap == null || mCachePageMap.size() == 0) {
            HybridCore.getInstance().exitXUIMode();
        }
    }

    /**
     * 返回指定页面层级，in和out都不为-1时使用指定的转场动画
     *
     * @param index
     * @param in
     * @param out
     */
    public void backWithAnim(int index, int in, int out) {
        // Index 0 would close the bottom page, so it is never closed here; the listener, if set,
        // is notified and the method returns.
        if (index == 0) {
            if (pageBackIndex0Listener != null) {
                pageBackIndex0Listener.onReceivePageBackIndex0();
            }
            return;
        }

        ArrayList<Object> activityList = new ArrayList<Object>();
        synchronized (mHybridPageList) {
            // Removes positions from the top down to index inclusive. Example: 4 entries with
            // index 2 removes positions 3 and 2. With index -1 the loop clears every entry and
            // then stops at the i <= -1 check, which is how clearAllPages empties the stack.
            for (int i = mHybridPageList.size() - 1; i >= index; i--) {
                if (i <= -1) {
                    break;
                }

                String pageId = mHybridPageList.remove(i);

                PageObject mPage = mCachePageMap.remove(pageId);
                removeInfo(pageId);
                if (null != mPage) {
                    mPage.prepareToClose();
                }
                if (mPage != null && mPage.isActivity()) {
                    FragmentActivity activity = (FragmentActivity) mPage.getObject();
                    if (!(activity.isFinishing())) {
                        // The transition override applies only when both animation ids are given;
                        // -1 in either means a plain finish.
                        if (in != -1 && out != -1) {
                            activity.finish();
                            activity.overridePendingTransition(in, out);
                        } else {
                            activity.finish();
                        }
                    }
                } else if (mPage != null && mPage.isFragment()) {
                    Fragment fragment = (Fragment) mPage.getObject();
                    FragmentActivity mActivity = fragment.getActivity();
                    if (null != mActivity) {
                        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
                        FragmentTransaction ft = mFragmentManager.beginTransaction();
                        if (mFragmentManager.getBackStackEntryCount() == 0 && null != mActivity) {
                            activityList.add(mActivity);
                        } else {
                            ft.remove(fragment);
                            ft.commit();
                        }
                    }
                }
            }
        }
        if (activityList.size() == 0) {
            return;
        }
        synchronized (mHybridPageList) {
            for (int i = 0; i < activityList.size(); i++) {
                for (int j = 0; j < mHybridPageList.size(); j++) {
                    Object activity = activityList.get(i);
                    String pageId = mHybridPageList.get(j);
                    PageObject mPage = mCachePageMap.get(pageId);
                    if (null != mPage && activity.equals(mPage.getObject())) {
                        mHybridPageList.remove(j);
                        mCachePageMap.remove(pageId);
                        removeInfo(pageId);
                        ((FragmentActivity) activity).finish();
                        break;
                    }
                }
            }
        }
        if (mCachePageMap == null || mCachePageMap.size() == 0) {
            HybridCore.getInstance().exitXUIMode();
        }
    }

    /**
     * 处理返回键点击，位于栈底时连按两次退出程序
     */
    public void backButtonClick() {
        // Same floor check as back(); returns early without closing anything when the target index
        // is not above the active floor.
        int index;
        if (mAppStatusList != null && mAppStatusList.size() > 0) {
            if (mHybridPageList == null) {
                return;
            }
            if (hasCustomPageManager && (getCurrentPage() instanceof Fragment)) {
                index = mHybridPageList.size() - 1;
            } else if (getCurrentPage() instanceof Fragment) {
                index = mHybridPageList.size() - 2;
            } else {
                index = mHybridPageList.size() - 1;
            }
            if (index <= (int) mAppStatusList.get(mAppStatusList.size() - 1)) {
                return;
            }
        }

        if (mHybridPageList == null) {
            return;
        }
        if (hasCustomPageManager && (getCurrentPage() instanceof Fragment)) {
            index = mHybridPageList.size() - 1;
        } else if (getCurrentPage() instanceof Fragment) {
            index = mHybridPageList.size() - 2;
        } else {
            index = mHybridPageList.size() - 1;
        }
        // Root case: the computed index is 0 or below and the current activity is its task's root.
        // Example: one Activity page gives index 0; two entries with a Fragment on top also give
        // index 0.
        if (index <= 0 && HybridCore.getInstance().getCurrentActivity().isTaskRoot()) {
            if (pageBackIndex0Listener != null) {
                pageBackIndex0Listener.onReceivePageBackIndex0();
            } else {
                // The exit prompt applies when no mini-app key was given or HybridCore reports
                // mini-program app mode for that key; otherwise the root press does nothing.
                if (TextUtils.isEmpty(mMiniAppKey) || HybridCore.getInstance().isMiniProgramAppMode(mMiniAppKey)) {
                    // First press shows a centered toast and sets count to 1; the Handler resets
                    // it to 0 after 3000 ms, so only a second press inside that window reaches the
                    // exit branch.
                    if (count == 0) {
                        Toast mToast = Toast.makeText(HybridCore.getInstance().getContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER, 0, 20);
                        mToast.show();
                        count = count + 1;
                        // new Handler() binds to the calling thread's Looper, so this path needs a
                        // thread with a Looper, such as the main thread.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                count = 0;
                            }
                        }, 3000);
                    } else if (count == 1) {
                        // Exit order: stop the multi-process service, clear global event data,
                        // close every page, then kill the other app processes and tasks.
                        MultiProcessConfigHelper.stopService(HybridCore.getInstance().getContext());
                        HybridCore.getInstance().clearGlobalEventData();
                        clearAllPages();
                        killAppProcess();
                    }
                }
            }
            return;
        }
        // Outside the root case this repeats backWithAnim's two-pass close with plain finish calls
        // and no transition override.
        ArrayList<Object> activityList = new ArrayList<Object>();
        synchronized (mHybridPageList) {
            for (int i = mHybridPageList.size() - 1; i >= index; i--) {
                if (i <= -1) {
                    break;
                }

                String pageId = mHybridPageList.remove(i);

                PageObject mPage = mCachePageMap.remove(pageId);
                removeInfo(pageId);
                if (null != mPage) {
                    mPage.prepareToClose();
                }
                if (mPage != null && mPage.isActivity()) {
                    FragmentActivity activity = (FragmentActivity) mPage.getObject();
                    if (!(activity.isFinishing())) {
                        activity.finish();
                    }
                } else if (mPage != null && mPage.isFragment()) {
                    Fragment fragment = (Fragment) mPage.getObject();
                    FragmentActivity mActivity = fragment.getActivity();
                    if (null != mActivity) {
                        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
                        FragmentTransaction ft = mFragmentManager.beginTransaction();
                        if (mFragmentManager.getBackStackEntryCount() == 0 && null != mActivity) {
                            activityList.add(mActivity);
                        } else {
                            ft.remove(fragment);
                            ft.commit();
                        }
                    }
                }
            }
        }
        if (activityList.size() == 0) {
            return;
        }
        synchronized (mHybridPageList) {
            for (int i = 0; i < activityList.size(); i++) {
                for (int j = 0; j < mHybridPageList.size(); j++) {
                    Object activity = activityList.get(i);
                    String pageId = mHybridPageList.get(j);
                    PageObject mPage = mCachePageMap.get(pageId);
                    if (null != mPage && activity.equals(mPage.getObject())) {
                        mHybridPageList.remove(j);
                        mCachePageMap.remove(pageId);
                        removeInfo(pageId);
                        ((FragmentActivity) activity).finish();
                        break;
                    }
                }
            }
        }
        if (mCachePageMap == null || mCachePageMap.size() == 0) {
            HybridCore.getInstance().exitXUIMode();
        }
    }

    /**
     * 关闭指定页面ID的页面及其之上的页面
     *
     * @param pageId
     */
    public void back(String pageId) {
        // Searches from the top for an entry whose PageObject id matches, which for IHybridPage
        // pages is the page's own id rather than the map key, then closes that entry and
        // everything above it.
        int endIndex = mHybridPageList.size() - 1;
        boolean needClear = false;

        if (null != pageId) {
            synchronized (mHybridPageList) {
                for (int i = endIndex; i > -1; i--) {
                    String id = mHybridPageList.get(i);
                    PageObject tp = mCachePageMap.get(id);
                    if (pageId.equals(tp.getPageId())) {
                        endIndex = i;
                        needClear = true;
                        break;
                    }
                }
            }
        } else {
            // With a null id the target becomes size-2, so back closes the top two entries.
            // Example: 4 entries closes positions 3 and 2.
            needClear = true;
            --endIndex;
        }
        if (needClear) {
            back(endIndex);
        }
    }

    /**
     * Returns the first registered object whose class is t or a subclass of it; HashMap order is
     * unspecified, so with several matches any one of them may be returned.
     */
    public Object getPageInstance(Class<?> t) {
        if (null != t) {
            Iterator<Map.Entry<String, PageObject>> it = mCachePageMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, PageObject> entry = it.next();
                String pageID = entry.getKey();
                PageObject pPageObject = entry.getValue();
                if (pPageObject != null) {
                    Object obj = pPageObject.getObject();
                    if (obj != null) {
                        if (t.isAssignableFrom(obj.getClass())) {
                            return obj;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 返回到指定页面ID的页面，关闭其之上的页面
     *
     * @param pageId
     */
    public void backTo(String pageId) {
        // Matches the stack key directly, then back(++endIndex) closes only the pages above the
        // match. Example: [a,b,c,d] with backTo("b") gives endIndex 1 and back(2), which closes d
        // and c. An unknown id closes nothing.
        int endIndex = mHybridPageList.size() - 1;
        boolean needClear = false;

        if (null != pageId) {
            synchronized (mHybridPageList) {
                for (int i = endIndex; i > -1; i--) {
                    String id = mHybridPageList.get(i);
                    if (pageId.equals(id)) {
                        endIndex = i;
                        needClear = true;
                        break;
                    }
                }
            }
        } else {
            // With a null id, the decrement and the later increment cancel out, so back(size-1)
            // closes only the top entry.
            needClear = true;
            --endIndex;
        }
        if (needClear) {
            back(++endIndex);
        }
    }

    /**
     * 连续返回backNum次
     *
     * @param backNum
     */
    public void backForward(int backNum) {
        this.backForward(backNum, true);
    }

    /**
     * Example: 4 Activity pages and backNum 5 go 4 to 3, which continues, then 3 to 2, which stops
     * the loop before the remaining requests.
     */
    public void backForward(int backNum, boolean isNoneAnim) {
        if (mHybridPageList != null && backNum > 0) {
            for (int i = 0; i < backNum; i++) {
                this.back(isNoneAnim);
                if (this.getPageCount() < 3) {// 至少保留2个页面,保证栈底容器不会被销毁
                    break;
                }
            }
        }
    }

    /**
     * 返回当前页面
     *
     * @return
     */
    public Object getCurrentPage() {
        // Empty stack, or a top id with no map entry, gives null.
        if (null == mHybridPageList || mHybridPageList.size() <= 0) {
            return null;
        }
        String pageId = mHybridPageList.get(mHybridPageList.size() - 1);
        PageObject mPage = mCachePageMap.get(pageId);
        if (null != mPage) {
            return mPage.getObject();
        } else {
            return null;
        }
    }

    /**
     * 返回当前页面ID
     *
     * @return
     */
    public String getCurrentPageId() {
        if (null == mHybridPageList || mHybridPageList.size() <= 0) {
            return null;
        }
        return mHybridPageList.get(mHybridPageList.size() - 1);
    }

    /**
     * 返回当前Activity
     *
     * @return
     */
    public FragmentActivity getCurrentActivity() {
        // Resolves the top page to its hosting activity: an Activity is used directly, and a
        // Fragment uses getActivity().
        if (null == mHybridPageList || mHybridPageList.size() <= 0) {
            return null;
        }
        String pageId = mHybridPageList.get(mHybridPageList.size() - 1);
        PageObject mPage = mCachePageMap.get(pageId);
        if (null == mPage) {
            return null;
        }

        FragmentActivity mFragActivity = null;
        if (mPage.isActivity()) {
            mFragActivity = (FragmentActivity) mPage.getObject();
        } else if (mPage.isFragment()) {
            mFragActivity = ((Fragment) mPage.getObject()).getActivity();
            // A Fragment with no activity falls back to the entry just below it, but only when
            // that entry is an Activity; otherwise null is returned.
            if (null == mFragActivity && mHybridPageList.size() > 1) {
                pageId = mHybridPageList.get(mHybridPageList.size() - 2);
                mPage = mCachePageMap.get(pageId);
                if (null != mPage && mPage.isActivity()) {
                    mFragActivity = (FragmentActivity) mPage.getObject();

                }
            }

        } else if (mPage.isHybridPage()) {
            mFragActivity = ((IHybridPage) mPage.getObject()).getActivity();
        }
        return mFragActivity;
    }

    /**
     * 返回指定位置page
     *
     * @return
     */
    public Object getPageAt(int index) {
        // Out-of-range indices, including negative ones, give null.
        if (mHybridPageList.size() > index && index >= 0) {
            String pageId = mHybridPageList.get(index);
            PageObject mPage = mCachePageMap.get(pageId);
            if (null != mPage) {
                return mPage.getObject();
            }
        }
        return null;
    }

    /**
     * 根据ID返回页面位置
     *
     * @return
     */
    public int getPageIndex(String id) {
        // Scans from the top, so a duplicated id reports its highest position; a null or unknown
        // id gives -1.
        int index = mHybridPageList.size() - 1;
        boolean needClear = false;
        if (null != id) {
            synchronized (mHybridPageList) {
                for (int i = index; i > -1; i--) {
                    String tmpId = mHybridPageList.get(i);
                    if (id.equals(tmpId)) {
                        index = i;
                        needClear = true;
                        break;
                    }
                }
            }
        }
        if (needClear) {
            return index;
        }
        return -1;
    }

    /**
     * ( 容器列表总数 )
     */
    public int getPageCount() {
        if (null != mHybridPageList) {
            return mHybridPageList.size();
        }
        return 0;
    }

    /**
     * 判断页面是否存在
     *
     * @return
     */
    public boolean containPage(Object page) {
        // Matches by reference; when nothing matches, the loop runs out at index -1, so the result
        // is false.
        int index = -1;
        String pageId = null;
        synchronized (mHybridPageList) {
            for (index = mHybridPageList.size() - 1; index > -1; index--) {
                pageId = mHybridPageList.get(index);
                PageObject mTmpPage = mCachePageMap.get(pageId);
                if (null != mTmpPage && mTmpPage.getObject() == page) {
                    break;
                }
            }
        }
        return (index > -1);
    }

    /**
     * 根据ID返回页面
     *
     * @return
     */
    public Object getPage(String pageId) {
        // Lookup by map key; a null or empty id, or an unregistered one, gives null.
        if (pageId != null && !TextUtils.isEmpty(pageId) && null != mCachePageMap) {
            synchronized (mCachePageMap) {
                PageObject mPage = mCachePageMap.get(pageId);
                if (mPage == null) {
                    return null;
                }
                return mPage.getObject();
            }
        }
        return null;
    }

    /**
     * 判断页面已经创建 返回ActivityPage / FragmentPage
     *
     * @param pageId   页面id
     * @param classZ   Activity / Fragment
     * @return
     */
    public Object pageIsCreated(String pageId, Class<?> classZ) {
        if (pageId != null && !TextUtils.isEmpty(pageId) && null != classZ && null != mCachePageMap) {
            synchronized (mCachePageMap) {
                PageObject mPage = mCachePageMap.get(pageId);
                // Requires both the map key and the wrapper's reported id to equal pageId and the
                // object to be an instance of classZ; an IHybridPage whose own id differs from its
                // key is not reported.
                if (mPage != null && pageId.equals(mPage.getPageId()) && classZ.isInstance(mPage.getObject())) {
                    return mPage.getObject();
                }
            }
        }

        return null;
    }

    /**
     * 判断是否隐藏页面
     */
    public boolean isHiddenPage(Object mPageObject) {
        // Checks by reference whether the object is registered under one of the hidden ids.
        if (mHiddenPageList != null) {
            for (int index = 0, size = mHiddenPageList.size(); index < size; index++) {
                String pageID = mHiddenPageList.get(index);
                if (null != mCachePageMap) {
                    PageObject mPage = mCachePageMap.get(pageID);
                    if (null != mPage && mPage.getObject() == mPageObject) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取页面容器中activity
     *
     * @param pageObject
     * @return
     */
    public FragmentActivity getContainerActivity(Object pageObject) {
        if (null == pageObject) {
            return null;
        }
        // IHybridPage is tested first, so an IHybridPage that is also a Fragment resolves through
        // its own getActivity.
        if (pageObject instanceof IHybridPage) {
            return (((IHybridPage) pageObject).getActivity());
        }
        if (pageObject instanceof Fragment) {
            return ((Fragment) pageObject).getActivity();
        }
        if (pageObject instanceof FragmentActivity) {
            return (FragmentActivity) pageObject;
        }
        return null;
    }

    /**
     * 清空所有页面
     */
    public void clearAllPages() {
        // Passing -1 bypasses backWithAnim's index-0 guard and closes every page, bottom included.
        back(-1);
    }

    /**
     * 清空缓存页面
     */
    public void clearCachePages() {
        // Drops every hidden id from both the hidden list and the map, working from the end; the
        // page objects are not closed here.
        String pageId = null;
        if (null != mHiddenPageList) {
            for (int index = mHiddenPageList.size(); index > 0; index--) {
                pageId = mHiddenPageList.remove(index - 1);
                mCachePageMap.remove(pageId);
            }
        }
    }

    /**
     * 判断是否是缓存页面
     */
    public boolean isCachedPage(Object page) {
        // Compares with equals rather than by reference and returns the cached flag of the first
        // match found; an unregistered page gives false.
        if (null != page && null != mCachePageMap) {
            synchronized (mCachePageMap) {
                Iterator<Map.Entry<String, PageObject>> it = mCachePageMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, PageObject> entry = it.next();
                    PageObject po = entry.getValue();
                    if (null != po && (po.getObject()).equals(page)) {
                        return po.isCached();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Closes every registered page that is not cached and whose object is not the activity
     * resolved from the given page; matches are collected during iteration and closed afterward.
     */
    private void clearNotCachePages(Object page) {
        List<PageObject> macth = new ArrayList<PageObject>();
        FragmentActivity mLastAc = null;
        if (null != page) {
            if (page instanceof IHybridPage) {
                mLastAc = (((IHybridPage) page).getActivity());
            } else if (page instanceof FragmentActivity) {
                mLastAc = (FragmentActivity) page;
            } else if (page instanceof Fragment) {
                mLastAc = ((Fragment) page).getActivity();
            }
        }
        for (Map.Entry<String, PageObject> entry : mCachePageMap.entrySet()) {
            String key = entry.getKey();
            PageObject pageObject = entry.getValue();
            if (null != pageObject && !mLastAc.equals(pageObject.getObject()) && !pageObject.isCached()) {
                macth.add(pageObject);
            }
        }
        for (PageObject pageObject : macth) {
            pageObject.close();
        }
    }

    /**
     * Only the three page kinds are accepted; any other object is ignored.
     */
    public void pushPage(Object pageObject, String pageId, boolean isCached) {
        if (pageObject == null) {
            return;
        }
        if ((pageObject instanceof IHybridPage) || (pageObject instanceof FragmentActivity)
                || (pageObject instanceof Fragment)) {
        } else {
            return;
        }
        if (null == mCachePageMap) {
            return;
        }
        // An object already in the map is not wrapped again; its existing key is pushed onto the
        // stack if absent, for example after storePage, and the method returns.
        for (Map.Entry<String, PageObject> entry : mCachePageMap.entrySet()) {
            PageObject pageObjectTrue = entry.getValue();
            if (pageObjectTrue.getObject() == pageObject) {
                if (!mHybridPageList.contains(entry.getKey())) {
                    mHybridPageList.add(entry.getKey());
                }
                return;
            }
        }
        // Missing ids are generated with a page_id_ prefix and a random UUID, so unnamed pages
        // never share a key; a given id that is already in use has its map entry replaced by put.
        if (pageId == null || TextUtils.isEmpty(pageId)) {
            pageId = "page_id_" + UUID.randomUUID().toString();
        }
        mCachePageMap.put(pageId, new PageObject(pageObject, pageId, isCached));
        mHybridPageList.add(pageId);
    }

    /**
     * 注册混合容器
     */
    public void storePage(Object mPageObject, String pageID, boolean isCachePage) {
        // Registers the page in the map only; it does not join the stack until pushPage or
        // showPage adds its id.
        if (null == mPageObject || null == mCachePageMap) {
            return;
        }
        if ((mPageObject instanceof IHybridPage) || (mPageObject instanceof FragmentActivity)
                || (mPageObject instanceof Fragment)) {
        } else {
            return;
        }
        for (Map.Entry<String, PageObject> entry : mCachePageMap.entrySet()) {
            PageObject value = entry.getValue();
            if (value.getObject() == mPageObject) {
                return;
            }
        }
        if (pageID == null || TextUtils.isEmpty(pageID)) {
            pageID = "page_id_" + UUID.randomUUID().toString();
        }
        mCachePageMap.put(pageID, new PageObject(mPageObject, pageID, isCachePage));
    }

    /**
     * 取消注册混合容器
     */
    public void popPage(Object mPageObject) {
        // Unregisters a page without closing it: its map entry and every stack occurrence of its
        // id are removed, along with their info records.
        if (null == mHybridPageList) {
            System.exit(0);
            return;
        }
        synchronized (mHybridPageList) {
            String pageID = "";
            for (Map.Entry<String, PageObject> entry : mCachePageMap.entrySet()) {
                PageObject value = entry.getValue();
                if ((null != value) && (value.getObject() == mPageObject)) {
                    pageID = value.getPageId();
                    break;
                }
            }
            mCachePageMap.remove(pageID);
            String pID = "";
            // Walking from the top down lets remove(index) run inside the loop without skipping
            // entries that have not been visited.
            for (int index = mHybridPageList.size() - 1; index > -1; index--) {
                pID = mHybridPageList.get(index);
                if (null == pageID || !pageID.equals(pID)) {
                    continue;
                }
                mHybridPageList.remove(index);
                removeInfo(pID);
            }
        }
    }

    /**
     * 关闭独立的容器对象
     */
    public void removePage(Object mPageObject) {
        // Unlike popPage, this closes the page through PageObject.close and removes only the
        // topmost stack occurrence of its id.
        if (null == mHybridPageList) {
            return;
        }
        int index = mHybridPageList.size() - 1;
        synchronized (mHybridPageList) {
            String pageID = "";
            PageObject mPage = null;
            for (Map.Entry<String, PageObject> entry : mCachePageMap.entrySet()) {
                PageObject value = entry.getValue();
                if ((null != value) && (value.getObject() == mPageObject)) {
                    pageID = value.getPageId();
                    mPage = value;
                    mPage.close();
                    break;
                }
            }

            mCachePageMap.remove(pageID);
            String pageId = "";
            for (; index > -1; index--) {
                pageId = mHybridPageList.get(index);
                if (null == pageID || !pageID.equals(pageId)) {
                    continue;
                }
                mHybridPageList.remove(index);
                removeInfo(pageId);
                break;
            }
        }
    }

    /**
     * 关闭独立的容器对象
     */
    public void removePage(String pageID) {
        // Removes by map key, closing the page if registered, then drops the topmost stack
        // occurrence and its info record.
        if (null == mHybridPageList) {
            return;
        }
        int index = mHybridPageList.size() - 1;
        if (pageID == null) {
            return;
        }
        synchronized (mHybridPageList) {
            PageObject mPage = mCachePageMap.remove(pageID);
            if (mPage != null) {
                mPage.close();
            }
            String pageId = "";
            for (; index > -1; index--) {
                pageId = mHybridPageList.get(index);
                if (null == pageId || !pageId.equals(pageID)) {
                    continue;
                }
                mHybridPageList.remove(index);
                removeInfo(pageId);
                break;
            }
        }
    }

    /**
     * 关闭独立的隐藏容器对象
     */
    public void removeHiddenPage(String pageID) {
        // Same as removePage(String) but against the hidden list; no info record is touched, since
        // hidePage already removed it.
        if (null == mHiddenPageList) {
            return;
        }
        int index = mHiddenPageList.size() - 1;
        if (pageID == null) {
            return;
        }
        synchronized (mHiddenPageList) {
            PageObject mPage = mCachePageMap.remove(pageID);
            if (mPage != null) {
                mPage.close();
            }
            String pageId = "";
            for (; index > -1; index--) {
                pageId = mHiddenPageList.get(index);
                if (null == pageId || !pageId.equals(pageID)) {
                    continue;
                }
                mHiddenPageList.remove(index);
                break;
            }
        }
    }

    /**
     * 显示页面
     *
     * @param page
     */
    public void showPage(Object page) {
        // Finds the object's id by reference, takes it off the hidden list and appends it to the
        // top of the stack unless already present; only the lists change, and the page's view is
        // not shown here.
        Iterator<Map.Entry<String, PageObject>> it = null;
        String pageId = "";
        if (null != mCachePageMap) {
            it = mCachePageMap.entrySet().iterator();
            while (it.hasNext()) {
                PageObject xPage = it.next().getValue();
                if (xPage.getObject() == page) {
                    pageId = xPage.getPageId();
                    break;
                }
            }
        }
        // Nothing changes when the hidden list is null, not even the stack.
        if (mHiddenPageList != null) {
            int count = mHiddenPageList.size();
            for (int i = 0; i < count; i++) {
                String tempHost = mHiddenPageList.get(i);
                if (tempHost != null && tempHost.equals(pageId)) {
                    mHiddenPageList.remove(i);
                    break;
                }
            }
            if (null != mHybridPageList) {
                count = mHybridPageList.size();
                for (int i = 0; i < count; i++) {
                    String id = mHybridPageList.get(i);
                    if (id.equals(pageId)) {
                        return;
                    }
                }

                // An unregistered object leaves pageId empty, so nothing is appended.
                if (!TextUtils.isEmpty(pageId)) {
                    mHybridPageList.add(pageId);
                }
            }
        }
    }

    /**
     * 显示页面
     *
     * @param pageId
     */
    public void showPage(String pageId) {
        // Id-based version of showPage(Object): removes the id from the hidden list and puts it on
        // top of the stack unless it is already there.
        if (mHiddenPageList != null) {
            int count = mHiddenPageList.size();
            for (int i = 0; i < count; i++) {
                String tempHost = mHiddenPageList.get(i);
                if (pageId != null && pageId.equals(tempHost)) {
                    mHiddenPageList.remove(i);
                    break;
                }
            }
            if (null != mHybridPageList) {
                count = mHybridPageList.size();
                for (int i = 0; i < count; i++) {
                    String id = mHybridPageList.get(i);
                    if (id != null && id.equals(pageId)) {
                        return;
                    }
                }

                if (!TextUtils.isEmpty(pageId)) {
                    mHybridPageList.add(pageId);
                }
            }
        }
    }

    /**
     * 隐藏当前窗口
     **/
    public void hidePage(Object page) {
        // Moves the object's id from the stack to the hidden list and drops its info record; the
        // map entry stays, so showPage can bring it back.
        Iterator<Map.Entry<String, PageObject>> it = mCachePageMap.entrySet().iterator();
        String pageId = "";
        while (it.hasNext()) {
            PageObject mPage = it.next().getValue();
            if (mPage.getObject() == page) {
                pageId = mPage.getPageId();
                break;
            }
        }
        if (null != mHybridPageList) {
            int count = mHybridPageList.size();
            for (int i = 0; i < count; i++) {
                String id = mHybridPageList.get(i);
                if (null != id && id.equals(pageId)) {
                    mHybridPageList.remove(i);
                    removeInfo(pageId);
                    break;
                }
            }
            if (mHiddenPageList != null) {
                count = mHiddenPageList.size();
                for (int i = 0; i < count; i++) {
                    String tempHost = mHiddenPageList.get(i);
                    // Prevents the same id being listed as hidden twice.
                    if (tempHost.equals(pageId)) {
                        return;
                    }
                }

                if (!TextUtils.isEmpty(pageId)) {
                    mHiddenPageList.add(pageId);
                }
            }
        }
    }

    /**
     * 隐藏当前窗口
     **/
    public void hidePage(String pageId) {
        // Id-based version of hidePage(Object); the id is added to the hidden list even when it
        // was not on the stack.
        if (null != mHybridPageList) {
            int count = mHybridPageList.size();
            for (int i = 0; i < count; i++) {
                String id = mHybridPageList.get(i);
                if (null != pageId && pageId.equals(id)) {
                    mHybridPageList.remove(i);
                    removeInfo(pageId);
                    break;
                }
            }

            if (mHiddenPageList != null) {
                count = mHiddenPageList.size();
                for (int i = 0; i < count; i++) {
                    String tempHost = mHiddenPageList.get(i);
                    if (tempHost != null && tempHost.equals(pageId)) {
                        return;
                    }
                }

                if (!TextUtils.isEmpty(pageId)) {
                    mHiddenPageList.add(pageId);
                }
            }
        }
    }

    /**
     * 设置是否使用了外部页面管理器
     */
    public void setHasCustomPageManager(boolean one) {
        // Enables the single-entry back rule for Fragment pages used by back and backButtonClick.
        hasCustomPageManager = one;
    }

    /**
     * Wraps one registered page with its map key and cached flag; for IHybridPage objects the id
     * and cached flag come from the page itself instead of these fields.
     */
    protected class PageObject {

        /**
         * 页面对象
         **/
        private Object mObject;
        /**
         * 页面ID
         **/
        String mPageId;
        /**
         * 是否缓存
         **/
        boolean mIsCached;

        public PageObject() {
            mObject = null;
            mPageId = null;
            mIsCached = false;
        }

        /**
         * @param mObject  页面对象
         * @param mPageId  页面ID
         * @param mIsCache 页面是否被缓存
         */
        public PageObject(Object mObject, String mPageId, boolean mIsCache) {
            this.mObject = mObject;
            this.mPageId = mPageId;
            this.mIsCached = mIsCache;
        }

        /**
         * A null object gives an empty id, an IHybridPage reports its own id, and anything else
         * reports the stored key.
         */
        public String getPageId() {
            if (mObject == null) {
                return "";
            } else if (mObject instanceof IHybridPage) {
                return ((IHybridPage) mObject).getPageId();
            } else {
                return mPageId;
            }
        }

        public Object getObject() {
            return mObject;
        }

        public boolean isCached() {
            if (isHybridPage()) {
                return ((IHybridPage) mObject).isCached();
            } else {
                return mIsCached;
            }
        }

        public boolean isActivity() {
            if (mObject == null) {
                return false;
            }
            return mObject instanceof FragmentActivity;
        }

        public boolean isFragment() {
            if (mObject == null) {
                return false;
            }
            return mObject instanceof Fragment;
        }

        public boolean isHybridPage() {
            if (mObject == null) {
                return false;
            }
            return mObject instanceof IHybridPage;
        }

        /**
         * IHybridPage fragments are closed only while attached to an activity; plain activities
         * are finished and plain fragments removed through a transaction on their activity's
         * fragment manager.
         */
        public void close() {
            if (isHybridPage()) {
                if (isFragment()) {
                    FragmentActivity mActivity = ((Fragment) mObject).getActivity();
                    if (null != mActivity) {
                        ((IHybridPage) mObject).close();
                    }
                } else {
                    ((IHybridPage) mObject).close();
                }
            } else {
                if (isActivity()) {
                    ((FragmentActivity) mObject).finish();
                } else if (isFragment()) {
                    Fragment fragment = ((Fragment) mObject);
                    FragmentActivity mActivity = fragment.getActivity();
                    if (null != mActivity) {
                        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
                        FragmentTransaction ft = mFragmentManager.beginTransaction();
                        ft.remove(fragment);
                        ft.commit();
                    }
                }
            }
        }

        /**
         * Only IHybridPage pages have a pre-close hook; other kinds are left alone.
         */
        public void prepareToClose() {
            if (mObject != null && isHybridPage()) {
                ((IHybridPage) mObject).prepareToClose();
            }
        }

        /**
         * Activities are shown through setVisible; a fragment that is already visible is left as
         * is.
         */
        public void showPage() {
            if (isActivity()) {
                ((FragmentActivity) mObject).setVisible(true);
            } else if (isFragment()) {
                Fragment fragment = (Fragment) mObject;
                if (fragment.isVisible()) {
                    return;
                }
                FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();

                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Cached fragments were hidden with their view kept, so show is enough; uncached
                // ones were detached, which tears down the view, so attach rebuilds it.
                if (isCached()) {
                    ft.show(fragment);
                } else {
                    ft.attach(fragment);
                }
                ft.commit();
            }
        }

        /**
         * Mirror of showPage: cached fragments are hidden and keep their view, uncached ones are
         * detached; an already invisible fragment is skipped.
         */
        public void hidePage() {
            if (isActivity()) {
                ((FragmentActivity) mObject).setVisible(false);
            } else if (isFragment()) {
                Fragment fragment = (Fragment) mObject;
                if (!fragment.isVisible()) {
                    return;
                }
                FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (isCached()) {
                    ft.hide(fragment);
                } else {
                    ft.detach(fragment);
                }
                ft.commit();
            }

        }
    }

    /**
     * Stack of floor indices stored as Integer values in a raw list, created on first
     * entryNewAppStatus; the last entry is the floor the back methods respect.
     */
    protected ArrayList mAppStatusList;

    /**
     * 记录进入新应用状态时的页面层级，退出该状态时返回到该层级
     *
     * @param count
     */
    public void entryNewAppStatus(int count) {
        // The floor is the current page count minus count. Example: 5 pages with count 1 gives
        // floor 4; later backs stop before closing index 4, and exitNewAppStatus closes index 4
        // and above.
        if (mAppStatusList == null) {
            mAppStatusList = new ArrayList<>();
        }
        mAppStatusList.add(getPageCount() - count);
    }

    /**
     * Pops the newest floor and closes pages from that index up; a floor of 0 reaches
     * backWithAnim's index-0 guard, so only the listener is notified.
     */
    public void exitNewAppStatus() {
        if (mAppStatusList != null && mAppStatusList.size() > 0) {
            int value = (int) mAppStatusList.get(mAppStatusList.size() - 1);
            mAppStatusList.remove(mAppStatusList.size() - 1);
            back(value);
        }
    }

    /**
     * 跟back的逻辑保持一致性
     *
     * @return
     */
    public boolean canGoBack() {
        // Reports false when the stack holds no more than floor+2 entries, unless exactly floor+2
        // remain and those two pages have different container activities or are both Fragments.
        // Example: floor 0 with Activity A and a Fragment inside A gives false; A and a second
        // Activity B gives true.
        boolean mResult = true;
        int count = getPageCount();
        int index = 0;
        if (mAppStatusList != null && mAppStatusList.size() > 0) {
            index = (int) mAppStatusList.get(mAppStatusList.size() - 1);
        }
        if (count <= (index + 2)) {
            mResult = false;
            if (count == (index + 2)) {
                Object bottomPage = getPageAt(index);
                Object topPage = getPageAt(index + 1);
                if (getContainerActivity(bottomPage) != getContainerActivity(topPage) || (bottomPage instanceof Fragment && topPage instanceof Fragment)) {
                    mResult = true;
                }
            }
        }
        return mResult;
    }

    /**
     * Returns the manager's own list, so callers see later changes and can modify it.
     */
    public ArrayList getHistory() {
        return mPageInfoList;
    }

    /**
     * An item whose page id is already recorded is ignored, so the first record for an id is kept.
     */
    public void recordInfo(PageInfoItem info) {
        if (mPageInfoList != null && info != null) {
            for (int i = 0, count = mPageInfoList.size(); i < count; i++) {
                PageInfoItem temp = mPageInfoList.get(i);
                if (temp != null && temp.getPageid().equals(info.getPageid())) {
                    return;
                }
            }
            mPageInfoList.add(info);
        }
    }

    /**
     * Linear search; returns the first record with that page id, or null.
     */
    public PageInfoItem getPageInfo(String pageid) {
        if (mPageInfoList != null) {
            for (int i = 0, count = mPageInfoList.size(); i < count; i++) {
                PageInfoItem temp = mPageInfoList.get(i);
                if (temp != null && temp.getPageid().equals(pageid)) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first record with that id; recordInfo keeps ids unique, so one is enough.
     */
    public void removeInfo(String pageid) {
        if (mPageInfoList != null) {
            int indexNeedDel = -1;
            for (int i = 0, count = mPageInfoList.size(); i < count; i++) {
                PageInfoItem temp = mPageInfoList.get(i);
                if (temp != null && temp.getPageid().equals(pageid)) {
                    indexNeedDel = i;
                    break;
                }
            }
            if (indexNeedDel != -1) {
                mPageInfoList.remove(indexNeedDel);
            }
        }
    }

    /**
     * Finishes every app task whose base activity's short class name contains the LMA marker, then
     * kills each running process other than the current one; Process.killProcess succeeds only for
     * processes the caller may kill, such as those of its own app.
     */
    public void killMiniappProcess() {
        ActivityManager mActivityManager = (ActivityManager) HybridCore.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks is deprecated, and on newer Android it returns only the caller's own
        // tasks.
        List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(30);
        // API>=21,关闭基Activity类名包含LMA的任务
        for (int m = 0; m < taskInfos.size(); m++) {
            // getAppTasks needs API 21 or higher, hence the version check; a matching task is
            // found by comparing task ids.
            if (taskInfos.get(m).baseActivity.getShortClassName().contains("LMA") && Build.VERSION.SDK_INT >= 21) {
                for (int n = 0; n < mActivityManager.getAppTasks().size(); n++) {
                    if (mActivityManager.getAppTasks().get(n).getTaskInfo().id == taskInfos.get(m).id) {
                        mActivityManager.getAppTasks().get(n).finishAndRemoveTask();
                    }
                }
            }
        }
        //关闭除当前进程外的其他进程
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        // A null or empty process list ends the method before any process is killed.
        if (runningAppProcesses == null || (runningAppProcesses.size() == 0)) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            if (runningAppProcess.pid != Process.myPid()) {
                Process.killProcess(runningAppProcess.pid);
            }
        }
    }

    /**
     * Finds the first running task whose base activity belongs to the current app id and whose
     * short class name equals the splash page from the mini-app config, then finishes and removes
     * that task.
     */
    public void closeActivity() {
        ActivityManager mActivityManager = (ActivityManager) HybridCore.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(30);
        //只关闭小程序处于启动页的taskId
        String currentAppId = AppConfig.getAppId();
        JSONObject json = MiniAppInfo.getConfig(mMiniAppKey);
        // With no config, splashPage stays empty, so a task matches only if its base activity's
        // short class name is empty.
        String splashPage = "";
        if (json != null) {
            splashPage = json.optString("splashPage");
        }
        int targetTaskId = 0;
        for (int k = 0; k < taskInfos.size(); k++) {
            if (currentAppId.equals(taskInfos.get(k).baseActivity.getPackageName()) && taskInfos.get(k).baseActivity.getShortClassName().equals(splashPage)) {
                targetTaskId = taskInfos.get(k).id;
                break;
            }
        }

        // API>=21,关闭启动页所在的任务
        if (Build.VERSION.SDK_INT >= 21) {
            for (int n = 0; n < mActivityManager.getAppTasks().size(); n++) {
                if (mActivityManager.getAppTasks().get(n).getTaskInfo().id == targetTaskId) {
                    mActivityManager.getAppTasks().get(n).finishAndRemoveTask();
                }
            }
        }
    }

    /**
     * 退出应用程序逻辑
     */
    public void killAppProcess() {
        // Other tasks and processes are closed first; killBackgroundProcesses then targets the
        // app's own package, which the system applies only to its processes that are in the
        // background.
        killMiniappProcess();
        //关闭应用程序自身的后台进程
        ActivityManager mActivityManager = (ActivityManager) HybridCore.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.killBackgroundProcesses(HybridCore.getInstance().getContext().getPackageName());
    }

    /**
     * Callback for back requests that would close the bottom page.
     */
    public interface PageBackIndex0Interface {
        void onReceivePageBackIndex0();
    }

    /**
     * Press counter for backButtonClick, shared with the delayed reset Runnable: 0 means no
     * pending press and 1 means a first press within the last 3000 ms.
     */
    int count = 0;
}
