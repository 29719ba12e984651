/*
 * Serves as the process-wide hub of a hybrid page framework. initHybridFramework builds a single
 * instance from the Application, and that instance creates the template parser, the shared page
 * manager and the config, and looks up optional storage and preview-log modules by reflection. A
 * lifecycle callback registered on the Application tracks the current Activity through a weak
 * reference and counts started activities to set the static background flag. It also passes each
 * lifecycle event on to the registered listener lists. Page lookup depends on the key set by
 * enterXUIMode, and openPage turns a template name into an Intent for an Activity or for a
 * fragment wrapper.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.Interface.IAppPreviewLogManager;
import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.utils.DataCache;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.hybrid.app.SingletonManagerApplication;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance may exist, bound to one Application; the constructor stores itself in the
 * static field, so getInstance returns null until initHybridFramework has run.
 */
public class HybridCore {

    private static final String TAG = "HybridCore";
    public static final Pattern SCHEMA_PATTERN = Pattern.compile("^\\w+://", Pattern.CASE_INSENSITIVE);
    /**
     * HybridCore实例
     */
    private static HybridCore instance = null;
    /**
     * 应用程序上下文
     */
    private Context mContext;
    /**
     * 系统配置
     */
    private HybridConfig mConfig;
    /**
     * 模板解析器
     */
    private TemplateParser templateParser;
    /**
     * 页面管理器
     */
    private PageManager mPageManager;
    /**
     * Holds one PageManager per mini-app key, used only while a key is set and that key is not
     * marked as app mode; it is created lazily by getPageManager or enterXUIMode and stays null
     * until then.
     */
    private HashMap<String, PageManager> mLMAPageManagers;

    /**
     * Notified only when the started-activity count moves between zero and one, in either
     * direction; null entries are skipped.
     */
    private ArrayList<IAppStateCallback> mAppStateCallbacks;

    /**
     * Receives every Activity lifecycle event after the core's own bookkeeping for that event;
     * null entries are skipped.
     */
    private ArrayList<IActivityStateCallback> mActivityStateCallbacks;

    /**
     * Iterated with a for-each loop in onActivityDestroyed, and only when the started-activity
     * count is zero.
     */
    private ArrayList<OnApplicationDestroyListener> mAppDestroyListeners;
    /**
     * 主线程Handler
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    //有两类page，一类是水印模式的mini，一类是独立的app模式(deeplink和mini正常模式)
    private String mMiniAppKey = null;//仅水印模式下，维护当前页面的miniApp key，用于筛选pagemanager

    /**
     * Maps a mini-app key to true when that mini-app runs as an independent app;
     * isMiniProgramAppMode treats an absent key as false.
     */
    private HashMap<String, Boolean> miniappIsAppMode = new HashMap<>();//仅水印模式下，独立app模式下的mini逻辑，维护每个mini的app标志

    /**
     * Static and held only in memory, so values are shared by every caller in the process and are
     * gone when the process ends, unlike writeConfig values stored through HybridConfig.
     */
    private static Map<String, String> mMemoryConfig = new HashMap<String, String>();
    //storage
    private static ILightStorageManager lightStorageManager = null;

    //应用预览
    private static IAppPreviewLogManager mAppPreviewLogManager = null;

    /**
     * Kept so dismissCurrentDialogFragment can close the dialog later; it is cleared on dismissal
     * but not when the dialog closes by other means.
     */
    private DialogFragment currentDialogFragment;

    //应用是否处于后台
    private static boolean isAppBackground = false;

    /**
     * Set to DefaultAppReloadService by the constructor and replaceable through
     * setAppKillBySystemReopenListener.
     */
    private IAppKillBySystemReopenListener appKillBySystemReopenListener;

    /**
     * HybridCore的构造函数
     *
     * @param context
     */
    protected HybridCore(Context context) {
        // Assigned before anything else is built, so getInstance already returns this object while
        // the remaining fields are still null.
        instance = this;
        // Keeps only the application context, so the core never holds on to an Activity passed in
        // by the caller.
        mContext = context.getApplicationContext();
        templateParser = new TemplateParser(mContext);
        mPageManager = new PageManager();
        // Receives the raw context, which initHybridFramework always passes as the Application;
        // storage and preview lookups happen before HybridConfig is created.
        initStorageModule(context);
        initAppPreviewLogManager();
        mConfig = new HybridConfig(mContext);
        mAppStateCallbacks = new ArrayList<IAppStateCallback>();
        mActivityStateCallbacks = new ArrayList<IActivityStateCallback>();
        mAppDestroyListeners = new ArrayList<OnApplicationDestroyListener>();
        //注册activity生命周期监听
        Application application = (Application) context;
        // The cast requires an Application; initHybridFramework guarantees that, while any other
        // Context type reaching this constructor would throw ClassCastException.
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
        //注册app被系统杀掉的监听
        appKillBySystemReopenListener = new DefaultAppReloadService();
    }

    /**
     * Reads the static flag, which stays false until the started-activity count first drops back
     * to zero.
     */
    public boolean isIsAppBackground() {
        return isAppBackground;
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        // Counts activities between onStart and onStop. Going from 0 to 1 means the app came to
        // the foreground, and returning to 0 means it went to the background. For example, A
        // starts (1), B starts (2), A stops (1), B stops (0): onActivated fires once at the start
        // and onDeactivated fires once at the end.
        private int mActiveActivityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Marks a created Activity as current before its resume, so getCurrentActivity already
            // returns it while its onCreate callbacks run.
            setCurrentActivity(activity);

            for (int i = 0; i < mActivityStateCallbacks.size(); i++) {
                IActivityStateCallback callback = mActivityStateCallbacks.get(i);
                if (callback != null) {
                    callback.onActivityCreated(activity, savedInstanceState);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // App-level onActivated fires before the count is raised and before the per-activity
            // onActivityStarted callbacks.
            if (mActiveActivityCount == 0) {
                isAppBackground = false;
                Log.v(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                for (int i = 0; i < mAppStateCallbacks.size(); i++) {
                    IAppStateCallback callback = mAppStateCallbacks.get(i);
                    if (callback != null) {
                        callback.onActivated();
                    }
                }
            }
            mActiveActivityCount++;
            for (int i = 0; i < mActivityStateCallbacks.size(); i++) {
                IActivityStateCallback callback = mActivityStateCallbacks.get(i);
                if (callback != null) {
                    callback.onActivityStarted(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);

            try {
                // Looks up an optional helper by class name and calls cancelNotice on its
                // getInstance result; if the class or either method is absent, the exception is
                // only logged and resuming goes on.
                Class c = Class.forName("com.wellebex.appsecuritygmu.utils.AntiHijackingUtil");
                Method getInsMethod =  c.getDeclaredMethod("getInstance");
                Object o = getInsMethod.invoke(null);
                Method cancel = o.getClass().getMethod("cancelNotice");
                cancel.invoke(o);
            } catch (Exception e) {
                LogUtils.e(TAG,e.getMessage());
            }

            for (int i = 0; i < mActivityStateCallbacks.size(); i++) {
                IActivityStateCallback callback = mActivityStateCallbacks.get(i);
                if (callback != null) {
                    callback.onActivityResumed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

            try {
                // Calls alertNoticeDelayed(activity) on the same optional helper, the counterpart
                // of cancelNotice in onActivityResumed; failures are only logged.
                Class c = Class.forName("com.wellebex.appsecuritygmu.utils.AntiHijackingUtil");
                Method getInsMethod =  c.getDeclaredMethod("getInstance");
                Object o = getInsMethod.invoke(null);
                Method cancel = o.getClass().getMethod("alertNoticeDelayed",Activity.class);
                cancel.invoke(o,activity);
            } catch (Exception e) {
                LogUtils.e(TAG,e.getMessage());
            }

            for (int i = 0; i < mActivityStateCallbacks.size(); i++) {
                IActivityStateCallback callback = mActivityStateCallbacks.get(i);
                if (callback != null) {
                    callback.onActivityPaused(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decrements before the zero check, so onDeactivated and the background flag are set
            // while the last started Activity stops, before its per-activity onActivityStopped
            // callbacks.
            mActiveActivityCount--;
            if (mActiveActivityCount == 0) {
                isAppBackground = true;
                Log.v(TAG, ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                for (int i = 0; i < mAppStateCallbacks.size(); i++) {
                    IAppStateCallback callback = mAppStateCallbacks.get(i);
                    if (callback != null) {
                        callback.onDeactivated();
                    }
                }
            }
            for (int i = 0; i < mActivityStateCallbacks.size(); i++) {
                IActivityStateCallback callback = mActivityStateCallbacks.get(i);
                if (callback != null) {
                    callback.onActivityStopped(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (int i = 0; i < mActivityStateCallbacks.size(); i++) {
                IActivityStateCallback callback = mActivityStateCallbacks.get(i);
                if (callback != null) {
                    callback.onActivitySaveInstanceState(activity, outState);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (int i = 0; i < mActivityStateCallbacks.size(); i++) {
                IActivityStateCallback callback = mActivityStateCallbacks.get(i);
                if (callback != null) {
                    callback.onActivityDestroyed(activity);
                }
            }
            // Destroy listeners run only when no activity is started, for example after the last
            // one stopped; they run again for each later destroy while the count is still zero.
            if(mActiveActivityCount == 0){
                for(OnApplicationDestroyListener listener:mAppDestroyListeners){
                    listener.onDestroy();
                }
            }
        }
    };



    /**
     * 配置libHSLightVie的上下文
     *
     * @param context
     */
    public static void initHybridFramework(Context context) {

        if (context == null) {
            LogUtils.e("HSLight", "HybridCore's context shouldn't be null!");
            throw new IllegalArgumentException("HybridCore's context shouldn't be null!");
        }
        // An Activity is reduced to its Application, so the singleton is always bound to the
        // Application and the same-instance check below compares Applications.
        Application application;
        if (context instanceof Application) {
            application = (Application) context;
        } else if (context instanceof Activity) {
            application = ((Activity) context).getApplication();
        }else{
            LogUtils.e("HSLight", "HybridCore's context need be Application or Activity!");
            throw new IllegalArgumentException("HybridCore's context need be Application or Activity!");
        }
        // A repeated call with the same Application returns quietly; a different Application
        // throws InstantiationException.
        if (instance != null) {
            if (instance.getContext() == application) {
                return;
            } else {
                LogUtils.e("HSLight", "Error: HybridCore perhaps has already be instanced, it can't be instanced again!");
                throw new InstantiationException("Error: HybridCore perhaps has already be instanced, it can't be instanced again!");
            }
        }
        // Application-create init services run after the instance exists, so they can already
        // reach it through getInstance.
        instance = new HybridCore(application);
        AppInitServices.getInstance().invokeInitOnApplicationCreate(application);

        // Applications that keep singletons get the new instance registered with them.
        if(application instanceof SingletonManagerApplication){
            ((SingletonManagerApplication) application).addSingleton(instance);
        }
        LogUtils.d("HSLight", "初始化成功");
    }

    /**
     * 初始化存储模块
     *
     * @param context
     */
    public static void initStorageModule(Context context) {
        // Reflection keeps the storage module optional: a missing class or method is caught and
        // logged, leaving lightStorageManager as it was.
        try {
            Class storagemanager = Class.forName("com.wellebex.storage.LightStorageManager");
            if (storagemanager == null) return;
            Object obj = storagemanager.getMethod("getInstance", Context.class).invoke(null, context);
            // An object that does not implement ILightStorageManager resets the field to null.
            if (obj instanceof ILightStorageManager) {
                lightStorageManager = (ILightStorageManager) obj;
            } else {
                lightStorageManager = null;
            }
        } catch (Exception e) {
            LogUtils.e("HybridCore",e.getMessage());
        }
    }

    private static void initAppPreviewLogManager() {
        try {
            // Same pattern as initStorageModule, except that getInstance takes no arguments;
            // failures are only logged.
            Class appLogManager = Class.forName("com.wellebex.lightview.apppreview.AppPreviewLogManager");
            if(appLogManager == null) return;
            Object obj = appLogManager.getMethod("getInstance").invoke(null);
            if (obj instanceof IAppPreviewLogManager) {
                mAppPreviewLogManager = (IAppPreviewLogManager)obj;
            }else{
                mAppPreviewLogManager = null;
            }
        } catch (Exception e) {
            LogUtils.e("HybridCore",e.getMessage());
        }
    }

    public static IAppPreviewLogManager getAppPreviewLogManager() {
        return mAppPreviewLogManager;
    }

    public static ILightStorageManager getLightStorageManager() {
        return lightStorageManager;
    }

    /**
     * 配置libHSLightVie的上下文
     * 可以通过参数配置内置的PageManager，是否使用
     *
     * @param context
     */
    public static void initHybridFramework(Context context, boolean hasCustomPageManager) {
        // The flag goes to whatever getPageManager returns at this moment, which is the shared
        // manager unless a mini-app key is already set.
        initHybridFramework(context);
        HybridCore.getInstance().getPageManager().setHasCustomPageManager(hasCustomPageManager);
    }

    /**
     * 当前显示的Activity的弱引用
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;

    /**
     * Returns null before any activity was created or resumed, and also once the Activity has been
     * garbage collected.
     */
    public Activity getCurrentActivity() {
        if (null != sCurrentActivityWeakRef) {
            return sCurrentActivityWeakRef.get();
        }
        return null;
    }

    /**
     * 设置当前显示的Activity
     *
     * @param activity
     */
    public void setCurrentActivity(Activity activity) {
        // Each call wraps the Activity in a new weak reference, so the core never keeps a finished
        // Activity alive.
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }

    public void setCurrentDialogFragment(DialogFragment dialog) {
        this.currentDialogFragment = dialog;
    }

    public DialogFragment getCurrentDialogFragment() {
        return currentDialogFragment;
    }

    public void dismissCurrentDialogFragment() {
        if (currentDialogFragment != null) {
            // dismissAllowingStateLoss also works after the host has saved its state.
            currentDialogFragment.dismissAllowingStateLoss();
            currentDialogFragment = null;
        }
    }

    // 读取缓存的小程序manifest配置
    public JSONObject getMiniManifestConfig(String key) {
        // All mini-app manifests are kept as one JSON object under "miniappManifest", keyed by
        // mini-app key. A missing store, unparsable JSON or an absent key all yield an empty
        // JSONObject rather than null.
        JSONObject config = null;
        String str = MultiProcessDataHelper.getInstance().get("miniappManifest");
        if(!TextUtils.isEmpty(str)){
            try {
                JSONObject allJob = new JSONObject(str);
                config = allJob.optJSONObject(key);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(config == null){
            config = new JSONObject();
        }
        return config;
    }

    public void setMiniManifestConfig(String key, JSONObject config) {
        // A null or empty key is ignored entirely.
        if(!TextUtils.isEmpty(key)){
            // A null or JSONObject.NULL config removes the key. When that leaves the object empty,
            // the whole entry is deleted instead of storing "{}".
            if(config == null || config == JSONObject.NULL){
                String old = MultiProcessDataHelper.getInstance().get("miniappManifest");
                if(TextUtils.isEmpty(old)){
                    return;
                }
                try {
                    JSONObject job = new JSONObject(old);
                    job.remove(key);
                    if(job.length() == 0){
                        MultiProcessDataHelper.getInstance().delete("miniappManifest");
                    }else{
                        MultiProcessDataHelper.getInstance().set("miniappManifest",job.toString());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                String old = MultiProcessDataHelper.getInstance().get("miniappManifest");
                try {
                    // Otherwise the whole object is read, changed and written back. For example, a
                    // store holding {"a":{...}} plus key "b" becomes {"a":{...},"b":config}, and
                    // an existing "b" is replaced.
                    JSONObject allJob = TextUtils.isEmpty(old)?new JSONObject() : new JSONObject(old);
                    allJob.put(key,config);
                    MultiProcessDataHelper.getInstance().set("miniappManifest",allJob.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    public IAppKillBySystemReopenListener getAppKillBySystemReopenListener() {
        return appKillBySystemReopenListener;
    }

    public void setAppKillBySystemReopenListener(IAppKillBySystemReopenListener appReloadPolicyService) {
        this.appKillBySystemReopenListener = appReloadPolicyService;
    }

    /**
     * 获取HybridCore单实例
     *
     * @return
     */
    public static HybridCore getInstance() {
        // Only logs when null; the caller still gets null back and must not assume init has
        // happened.
        if (instance == null) {
            LogUtils.d(TAG, "Error: HybridCore is null, perhaps it be released because GC!");
        }
        return instance;
    }

    /**
     * 获取Application的上下文
     *
     * @return
     */
    public Context getContext() {
        return mContext;
    }

    public HybridConfig getConfig() {
        return mConfig;
    }

    /**
     * 获取解析单例
     *
     * @return
     */
    public TemplateParser getTemplateParser() {
        // Recreated on demand, so callers of this getter never see null even if the field was
        // cleared.
        if (templateParser == null) {
            LogUtils.d(TAG, "Error: templateParser is null, perhaps it be released because GC!");
            templateParser = new TemplateParser(mContext);
        }
        return templateParser;
    }

    /**
     * 获取页面管理器
     *
     * @return
     */
    public PageManager getPageManager() {
        // Watermark mode means a key is set and that key is not marked as app mode; each such key
        // then gets its own PageManager, created on first use. For example, after
        // enterXUIMode("m1") this returns the m1 manager, but after setMiniProgramAppMode("m1",
        // true) it returns the shared mPageManager.
        if (isMiniAppMode() && !isMiniProgramAppMode(mMiniAppKey)) {//独立app模式不使用自定义pageManager
            //水印模式
            if (mLMAPageManagers == null) {
                mLMAPageManagers = new HashMap<String, PageManager>();
            }
            if (!mLMAPageManagers.containsKey(mMiniAppKey)) {
                PageManager pageManager = new PageManager(mMiniAppKey);
                mLMAPageManagers.put(mMiniAppKey, pageManager);
            }
            return mLMAPageManagers.get(mMiniAppKey);
        } else {
            if (mPageManager == null) {
                mPageManager = new PageManager();
            }

            return mPageManager;
        }
    }

    public PageManager getMiniAppPageManager(String miniAppKey) {
        // An app-mode key gets whatever getPageManager returns for the current key. Other keys are
        // looked up directly, giving null for unknown keys, so the map must already have been
        // created by enterXUIMode or getPageManager.
        if (isMiniProgramAppMode(miniAppKey)) {
            //独立app模式
            return getPageManager();
        }
        return mLMAPageManagers.get(miniAppKey);
    }

    public HashMap<String, PageManager> getMiniAppPageManagers() {
        return mLMAPageManagers;
    }

    public boolean isMiniAppMode() {
        return !TextUtils.isEmpty(mMiniAppKey);
    }

    public boolean isMiniProgramAppMode(String appKey) {
        // The containsKey check avoids unboxing a missing value; stored values are never null
        // because setMiniProgramAppMode takes a primitive boolean.
        if (miniappIsAppMode != null && miniappIsAppMode.containsKey(appKey)) {
            return miniappIsAppMode.get(appKey);
        }
        return false;
    }

    public void setMiniProgramAppMode(String appKey, boolean appMode) {
        if (miniappIsAppMode != null) {
            miniappIsAppMode.put(appKey, appMode);
        }
    }

    public void removeMiniProgramAppMode(String appKey) {
        if (miniappIsAppMode != null) {
            miniappIsAppMode.remove(appKey);
        }
    }

    public boolean isMainProcess() {
        boolean isMainProcess = false;
        try {
            // Finds this process by pid among the running processes and compares its name with the
            // package name, which the default process carries. Any exception, such as a null
            // process list, yields false.
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                if (runningAppProcess.pid == pid) {
                    if (runningAppProcess.processName
                            .equals(getContext().getPackageName())) {
                        isMainProcess = true;
                    } else {
                        isMainProcess = false;
                    }
                }
            }
        } catch (Exception e) {
            isMainProcess = false;
        }
        return isMainProcess;
    }

    public void enterXUIMode(String miniAppKey) {
        // Creates the map before setting the key, so getMiniAppPageManager can look it up; a null
        // or empty key acts like exitXUIMode because isMiniAppMode checks for emptiness.
        if (mLMAPageManagers == null) {
            mLMAPageManagers = new HashMap<String, PageManager>();
        }
        mMiniAppKey = miniAppKey;
    }

    public void exitXUIMode() {
        // PageManagers created for earlier keys stay in mLMAPageManagers and are reused when the
        // same key is entered again.
        this.mMiniAppKey = null;
    }

    public String getCurretnXUIKey() {
        return mMiniAppKey;
    }

    public void registerAppStateCallbacks(IAppStateCallback callback) {
        // Registering the same callback twice adds it twice, so it is called twice per event; each
        // remove call takes out one occurrence.
        mAppStateCallbacks.add(callback);
    }

    public void removeAppStateCallBacks(IAppStateCallback callback) {
        mAppStateCallbacks.remove(callback);
    }

    public void registerAppDestroyListener(OnApplicationDestroyListener listener){
        mAppDestroyListeners.add(listener);
    }

    public void removeAppDestroyListener(OnApplicationDestroyListener listener) {
        mAppDestroyListeners.remove(listener);
    }

    public void registerActivityStateCallbacks(IActivityStateCallback callback) {
        mActivityStateCallbacks.add(callback);
    }

    public void removeActivityStateCallBacks(IActivityStateCallback callback) {
        mActivityStateCallbacks.remove(callback);
    }

    /**
     * 给Activity应用自定义转场动画
     *
     * @param activity
     * @param bundle
     */
    public void setCustomAnimations(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }

        // Defaults come from the config, and each bundle key overrides its own direction
        // separately. For example, a bundle with only hl_key_anim_in set to X uses X for entering
        // and the config value for leaving.
        int anim_in = getConfig().getAnimIn();
        int anim_out = getConfig().getAnimOut();
        // 如果包含更新的动画参数，使用新的动画参数，若果前两者存在未指定，使用默认
        if (bundle != null && bundle.containsKey("hl_key_anim_in")) {
            anim_in = bundle.getInt("hl_key_anim_in", anim_in);
        }
        if (bundle != null && bundle.containsKey("hl_key_anim_out")) {
            anim_out = bundle.getInt("hl_key_anim_out", anim_out);
        }
        // 应用Activity启动转场动画
        activity.overridePendingTransition(anim_in, anim_out);
    }

    /**
     * 返回上一页
     */
    public void back() {
        PageManager pageManager = getPageManager();
        if (pageManager != null) {
            pageManager.back();
        }
    }

    /**
     * 返回上级页面（typeId）
     *
     * @param typeId
     */
    public void back(String typeId) {
        PageManager pageManager = getPageManager();
        if (pageManager != null) {
            pageManager.back(typeId);
        }
    }

    /**
     * 获取绝对路径
     *
     * @param source
     * @return 绝对路径
     */
    public String getAbsolutePath(String source) {
        if (source != null) {
            while (source.startsWith("/")) {
                source = source.substring(1);
            }
            Matcher m = SCHEMA_PATTERN.matcher(source);
            if (!m.find()) {
                // it is relative path without schema.
                source = getConfig().getDocBase() + source;
            }
        }

        return source;
    }

    public void setEncryptKey1(String key1) {
        // Writes a static field of Encrypt3Des, so the value applies to every later encrypt or
        // decrypt in the process.
        Encrypt3Des.sEncryptKey1 = key1;
    }

    public void setEncryptKey2(String key2) {
        Encrypt3Des.sEncryptKey2 = key2;
    }

    /**
     * 获取配置中特定key的值，并进行解密
     *
     * @param key        当前配置项的key
     * @param decryptKey 解密所用的key
     * @return
     * @throws Exception
     */
    public String getEncryptValue(String key, String decryptKey) throws Exception {
        // A missing key returns an empty string without decrypting. Otherwise the value stored in
        // the App_lightgmu scope is decrypted with decryptKey, and any exception from decryption
        // reaches the caller.
        if (!HybridCore.getInstance().getConfig().containKey(key)) {
            return "";
        }
        String encryptedValue = mConfig.getStringConfig(key, ILightStorageManager.Scope_type.App_lightgmu, null);
        return Encrypt3Des.decrypt(encryptedValue, decryptKey);
    }

    /**
     * 加密存值，将val加密后以key存储
     *
     * @param key
     * @param val
     * @param encryptKey 加密所用的key,理论上应该与解密用的key一致
     * @return
     * @throws Exception
     */
    public String saveEncryptValue(String key, String val, String encryptKey) throws Exception {
        // Returns the ciphertext that was stored; reading it back through getEncryptValue needs
        // the same key.
        String encryptedValue = Encrypt3Des.encrypt(val, encryptKey);
        mConfig.setStringConfig(key, encryptedValue, ILightStorageManager.Scope_type.App_lightgmu, null);
        return encryptedValue;
    }

    public Object readAppDataForKey(String key){
        return DataCache.readAppDataForKey(key);
    }

    public void writeAppDataForKey(String key,Object value){
        DataCache.writeAppDataForKey(key,value);
    }

    public Object readDataSet(String datasetName,String key){
        return DataCache.readDataSetWithSet(datasetName,key);
    }

    public void writeDataSet(String datasetName,String key, Object value){
        DataCache.writeDataSet(datasetName,key,value);
    }

    public void removeDataSet(String datasetName){
        DataCache.removeDataSet(datasetName);
    }

    /**
     * 读取配置，给core用的
     *
     * @param key
     * @return
     */
    public String readConfig(String key) {
        // Uses the default scope App_lightgmu with a null scope id; the overloads below all pass
        // straight through to HybridConfig.
        return readConfig(key, ILightStorageManager.Scope_type.App_lightgmu, null);
    }

    /**
     * 读取配置，给core用的
     *
     * @param key
     * @param type
     * @param scope_id
     * @return
     */
    public String readConfig(String key, ILightStorageManager.Scope_type type,String scope_id) {
        return mConfig.getStringConfig(key, type, scope_id);
    }

    /**
     * 读取object配置，给core用的
     *
     * @param key
     * @param type
     * @param scope_id
     * @return
     */
    public Object readObject(String key, ILightStorageManager.Scope_type type,String scope_id) {
        return mConfig.getObjectConfig(key, type, scope_id);
    }

    /**
     * 写配置，给core用的
     *
     * @param key
     * @param value
     */
    public void writeConfig(String key, String value) {
        writeConfig(key, value, ILightStorageManager.Scope_type.App_lightgmu, null);
    }

    /**
     * 写配置，给core用的
     *
     * @param key
     * @param value
     * @param type
     * @param scope_id
     */
    public void writeConfig(String key, String value, ILightStorageManager.Scope_type type,String scope_id) {
        mConfig.setStringConfig(key, value, type, scope_id);
    }

    /**
     * 写入Object,给core用的
     *
     * @param key
     * @param value
     * @param global
     * @param type
     * @param scope_id
     */
    public void writeObject(String key, Object value, boolean global, ILightStorageManager.Scope_type type,String scope_id) {
        mConfig.setObjectConfig(key, value, global, type, scope_id);
    }

    /**
     * 写入Object,给core用的
     *
     * @param key
     * @param value
     * @param type
     * @param scope_id
     */
    public void writeObject(String key, Object value, ILightStorageManager.Scope_type type,String scope_id) {
        mConfig.setObjectConfig(key, value, type, scope_id);
    }

    /**
     * 将object和string配置同时删除，给core用的
     *
     * @param key
     */
    public void deleteConfig(String key) {
        // Uses the same default scope as readConfig, so it pairs with writeConfig(key, value).
        deleteConfig(key, ILightStorageManager.Scope_type.App_lightgmu, null);
    }

    /**
     * 将object和string配置同时删除，给core用的
     *
     * @param key
     * @param type
     * @param scope_id
     */
    public void deleteConfig(String key, ILightStorageManager.Scope_type type,String scope_id) {
        mConfig.deleteConfig(key, type, scope_id);
    }


    public boolean clearScopeData(ILightStorageManager.Scope_type type,String scope_id){
        // Returns false when the storage module was not found at construction.
        if(getLightStorageManager()!=null){
            return getLightStorageManager().clearScopeData(type,scope_id);
        }else{
            return false;
        }
    }

    public JSONObject getScopeData(ILightStorageManager.Scope_type type,String scope_id){
        // Returns an empty object when no storage module exists; the module's result is otherwise
        // returned as is.
        JSONObject allData = new JSONObject();
        if(getLightStorageManager()!=null){
            allData = getLightStorageManager().getScopeData(type,scope_id);
        }
        return allData;
    }

    /**
     * 读取内存配置
     *
     * @param key
     * @return
     */
    public String readMemoryConfig(String key) {
        // Returns null for a key that was never written or has been deleted.
        return mMemoryConfig.get(key);
    }

    /**
     * 写内存配置
     *
     * @param key
     * @param value
     */
    public void writeMemoryConfig(String key, String value) {
        mMemoryConfig.put(key, value);
    }

    /**
     * 删除内存配置
     * @param key
     */
    public void deleteMemoryConfig(String key){
        mMemoryConfig.remove(key);
    }

    /**
     * 切换选项卡
     *
     * @param tab 选项卡索引
     */
    public void switchToTab(int tab) {
        Activity currentActivity = (Activity) HybridCore.getInstance().getPageManager().getCurrentPage();
    }

    /**
     * 清空页面
     */
    public void clearAllPages() {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager != null) {
            pageManager.clearAllPages();
        }
    }

    /**
     * 打开页面
     *
     * @param templateName template_name
     * @param argument     bundle参数
     */
    public void openPage(String templateName, JSONObject argument) {
        openPage(templateName, argument, null);
    }

    /**
     * 打开页面
     *
     * @param templateName template_name
     * @param argument     bundle参数
     */
    public void openPage(String templateName, JSONObject argument, Bundle animationBundle) {
        // The launching Activity comes from the page manager, not from the lifecycle-tracked
        // current Activity; without one, nothing is opened.
        FragmentActivity activity = getPageManager().getCurrentActivity();
        if (activity == null) {
            Log.e(TAG, "Current activity is null!");
            return;
        }

        // An unknown template name is logged and the call returns without starting anything.
        TemplateItem template = getTemplateParser().getTemplate(templateName);
        if (template == null) {
            Log.i(TAG, "undefined template '" + templateName + "'");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // A caller's animation bundle becomes the base and is filled in place with the template
        // and argument extras.
        if (animationBundle != null) {
            bundle = animationBundle;
        }
        try {
            Class<?> clz = Class.forName(template.getClassname());
            if (clz == null) {
                Log.i(TAG, "undefined template '" + templateName + "'");
                return;
            }
            // Fragment templates cannot be started directly. The fragment_wrapper template's
            // Activity is launched instead and receives the fragment class name under
            // bundle_key_fragment_class.
            if (Fragment.class.isAssignableFrom(clz)) {
                TemplateItem wrapperTemplate = getTemplateParser().getTemplate("fragment_wrapper");
                if (wrapperTemplate == null) {
                    Log.e(TAG, "fragment_wrapper activity is not defined in template.xml!");
                    Log.e(TAG, String.format("can't open template %s class is %s!", templateName, template.getClassname()));
                    return;
                }

                // 以fragment_wrapper承载Fragment页面
                clz = Class.forName(wrapperTemplate.getClassname());
                bundle.putString("bundle_key_fragment_class", template.getClassname());
                intent.setClass(activity, clz);
                bundle.putAll(wrapperTemplate.getBundle());
            } else {
                intent.setClass(activity, clz);
            }
            // The order of the putAll calls sets precedence: the page template's bundle goes last,
            // so its entries override same-named entries from the wrapper and the caller's bundle.
            bundle.putAll(template.getBundle());
        } catch (ClassNotFoundException e) {
            LogUtils.d(TAG, "ClassNotFoundException: %s", new String[]{templateName + "::" + template.getClassname()});
            return;
        }

        // Template Name
        bundle.putString("hl_key_template_name", templateName);

        if (argument != null) {
            // The argument travels as its JSON string, not as a JSONObject.
            bundle.putSerializable("hl_key_argument", argument.toString());
        }

        intent.putExtras(bundle);

        // A hl_key_request_code entry from any of the merged bundles switches to
        // startActivityForResult, with 0 if the stored value is not an int.
        if (bundle.containsKey("hl_key_request_code") && activity != null) {
            int requestCode = bundle.getInt("hl_key_request_code", 0);
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        // Applied after starting, so the transition replaces the one Android would otherwise use.
        setCustomAnimations(activity, bundle);
    }

    /**
     * base数据迁移(从老版本到新版)
     */
    public void dataMigrate() {
        // Does nothing without the storage module. HybridConfig and SharedPreferencesManager
        // migrate only when they report they have not migrated yet, while the third store's
        // doMigrate is called every time.
        if(lightStorageManager == null) return;
        //数据迁移
        // 迁移原来mConfig 里面的值
        if (mConfig != null && (!mConfig.hasMigrated())) {
            mConfig.doMigrate();
        }
        // 迁移原来 SharedPreferencesManager 里面的值
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getContext());
        if (!preferencesManager.hasMigrated()) {
            preferencesManager.doMigrate();
        }
        // 迁移DefaultWXStorage的存储
        wxStorageMigrate(getContext());
    }

    private void wxStorageMigrate(Context context) {
        try {
            // Looked up by name so the dependency stays optional; an absent class is caught and
            // logged, and migration runs only when the instance implements DataMigrateInterface.
            Class lightsettingmanager = Class.forName("com.taobao.weex.appfram.storage.DefaultWXStorage");
            if (lightsettingmanager == null) return;
            Object obj = lightsettingmanager.getMethod("getInstance", Context.class).invoke(null, context);
            if (obj instanceof ILightStorageManager.DataMigrateInterface) {
                ((ILightStorageManager.DataMigrateInterface) obj).doMigrate();
            }
        } catch (Exception e) {
            LogUtils.e("HybridCore",e.getMessage());
        }
    }

    public void clearGlobalEventData(){
        EventChannelManager.getInstance().clearGlobalData();
    }

    public void storeLastProcessName(){
        // Stored through MultiProcessDataHelper, the same helper that getLastProcessName reads.
        String processName = GmuUtils.getCurrentProcessName(mContext);
        MultiProcessDataHelper.getInstance().set("LAST_PROCESS_NAME",processName);
    }

    public String getLastProcessName(){
        return MultiProcessDataHelper.getInstance().get("LAST_PROCESS_NAME");
    }

    /**
     * onActivated fires when the started-activity count goes from 0 to 1, and onDeactivated fires
     * when it returns to 0.
     */
    public interface IAppStateCallback {
        public void onActivated();

        public void onDeactivated();
    }

    /**
     * Mirrors Application.ActivityLifecycleCallbacks; each method is called after the core has
     * updated the current Activity and the started count for that event.
     */
    public interface IActivityStateCallback {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState);

        public void onActivityStarted(Activity activity);

        public void onActivityResumed(Activity activity);

        public void onActivityPaused(Activity activity);

        public void onActivityStopped(Activity activity);

        public void onActivitySaveInstanceState(Activity activity, Bundle outState);

        public void onActivityDestroyed(Activity activity);
    }

    /**
     * Called from onActivityDestroyed whenever an Activity is destroyed while no Activity is
     * started, so it can fire more than once.
     */
    public interface OnApplicationDestroyListener{
        void onDestroy();
    }

    /**
     * 自定义异常类
     */
    public static class InstantiationException extends RuntimeException {

        /**
         * Unchecked, so initHybridFramework can throw it without declaring it; the cause is null,
         * so no exception is wrapped.
         */
        public InstantiationException(String message) {
            super(message, null);
        }
    }
}
