/*
 * Discovers InitializerListener implementations through ServiceLoader, sorts them by descending
 * priority, and runs them in three one-shot phases: on Application creation, after assets are
 * copied, and after privacy consent. In each phase, checkNotInitMutuallyExclusive decides whether
 * a listener may run, and the name of every listener whose phase call returns true is recorded
 * against its exclusive group, so later listeners of that group are skipped. Listeners that must
 * wait for privacy are held back from the first phase until consent is recorded, and instead
 * receive their application-create call inside the privacy phase. The duration of each successful
 * call is logged at a level chosen by two thresholds.
 */
package com.wellebex.gmubase.manager;

import android.app.Application;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.InitializerListener;
import com.wellebex.gmubase.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * App各模块初始化<br/>
 * 按 priority 从高到低依次初始化<br>
 * <p>
 * 注意：这里是对AppInitServices 使用了单例
 */
public class AppInitServices {

    private final static String TAG = "AppInitServices";

    /**
     * One flag per phase; once a phase has run, later calls to it return immediately.
     */
    private boolean applicationCreateInitFinish = false;
    private boolean afterAssetsCopyInitFinish = false;
    private boolean afterPrivacyInitFinish = false;

    private static final String STORAGE_KEY_SHOW_PRIVACY = "HAS_SHOW_PRIVACY";
    /**
     * True once the HAS_SHOW_PRIVACY marker holds any non-empty value. It is evaluated only when
     * the instance is built, so the marker written by invokeInitAfterPrivacy takes effect for the
     * next instance.
     */
    @Deprecated
    private boolean hasShowPrivacy = !TextUtils.isEmpty(HybridCore.getInstance().readConfig(STORAGE_KEY_SHOW_PRIVACY));
    /**
     * 保存所有初始化实现
     */
    private ArrayList<InitializerListener> initializerListenerArrayList;
    /**
     * 保存所有初始化实现的name
     */
    private ArrayList<String> initializerNameList;
    /**
     * 保存需要互斥初始化的MAP
     */
    private HashMap<String, String> moduleGroupMutuallyExclusiveName;


    private static AppInitServices instance;

    /**
     * 初始化耗时上限 Millisecond 小于20MS的耗时以debug级别打印
     */
    private static final long RATIONAL_DURATION = 20;
    /**
     * 初始化可以继续耗时的上限 Millisecond 大于80MS的耗时会打印警报
     */
    private static final long WARN_DURATION = 80;

    /**
     * Lazily creates the single instance, which runs the discovery in the constructor on first
     * use.
     */
    public static AppInitServices getInstance() {
        if (instance == null)
            instance = new AppInitServices();
        return instance;
    }

    private AppInitServices() {

        // A stored FIRST_RUN_INIT of "false", in any letter case, also counts as privacy already
        // shown.
        if ("false".equalsIgnoreCase(AppConfig.getConfig("FIRST_RUN_INIT")))
            hasShowPrivacy = true;
        if (initializerListenerArrayList == null) {
            // Instantiates every InitializerListener registered for ServiceLoader and records its
            // name; the name list is used later to detect mutually exclusive implementations.
            ServiceLoader<InitializerListener> serviceLoader = ServiceLoader.load(InitializerListener.class);
            Iterator<InitializerListener> iterator = serviceLoader.iterator();
            initializerListenerArrayList = new ArrayList<>();
            initializerNameList = new ArrayList<>();
            moduleGroupMutuallyExclusiveName = new HashMap<>();
            while (iterator.hasNext()) {
                InitializerListener initializerListener = iterator.next();
                initializerListenerArrayList.add(initializerListener);
                initializerNameList.add(initializerListener.getInitializerName());
            }
            Collections.sort(initializerListenerArrayList, new Comparator<InitializerListener>() {
                @Override
                public int compare(InitializerListener o1, InitializerListener o2) {
                    // o2 minus o1 sorts in descending priority, so priority 10 runs before 5;
                    // listeners with equal priority keep ServiceLoader order because
                    // Collections.sort is stable.
                    return o2.priority() - o1.priority();
                }
            });
        } else {
            LogUtils.d(TAG, "AppInitServices 已经遍历过初始化实现类");
        }

    }

    public void invokeInitOnApplicationCreate(final Application application) {
        if (initializerListenerArrayList == null || initializerListenerArrayList.size() == 0 || applicationCreateInitFinish)
            return;
        for (InitializerListener initializerListener : initializerListenerArrayList) {
            // Listeners that must wait for privacy are skipped while privacy has not been shown;
            // invokeInitAfterPrivacy later gives them their initOnApplicationCreate call.
            if (initializerListener.shouldFirstInitAfterPrivacy() && !hasShowPrivacy) {
                continue;
            }
            long currMs = System.currentTimeMillis();
            // The exclusion check runs first, so an excluded listener is never called, and a group
            // is claimed only when the init call returns true.
            if (checkNotInitMutuallyExclusive(initializerListener)
                    && initializerListener.initOnApplicationCreate(application)) {
                addModuleHasInitName(initializerListener);
                log(initializerListener, "initOnApplicationCreate", System.currentTimeMillis() - currMs);
            }
        }
        // Set even if every listener declined or was skipped, so this phase never repeats for this
        // instance.
        applicationCreateInitFinish = true;
    }

    public void invokeInitAfterAssetsCopy() {
        if (initializerListenerArrayList == null || initializerListenerArrayList.size() <= 0 || afterAssetsCopyInitFinish)
            return;
        for (InitializerListener initializerListener : initializerListenerArrayList) {
            long currMs = System.currentTimeMillis();
            if (checkNotInitMutuallyExclusive(initializerListener)
                    && initializerListener.initAfterAssetsCopy()) {
                addModuleHasInitName(initializerListener);
                log(initializerListener, "invokeInitAfterAssetsCopy", System.currentTimeMillis() - currMs);
            }
        }
        afterAssetsCopyInitFinish = true;
    }

    public void invokeInitAfterPrivacy() {
        invokeInitAfterPrivacy(true);
    }

    /**
     * hasPrivacyShow is only forwarded to each initAfterPrivacy call; the no-argument overload
     * passes true.
     */
    public void invokeInitAfterPrivacy(boolean hasPrivacyShow) {
        if (initializerListenerArrayList == null || initializerListenerArrayList.size() == 0 || afterPrivacyInitFinish) {
            return;
        }
        for (InitializerListener initializerListener : initializerListenerArrayList) {
            // Both calls below are timed from this single start, so the second logged duration
            // includes the first call.
            long currMs = System.currentTimeMillis();
            if (checkNotInitMutuallyExclusive(initializerListener)) {
                if (initializerListener.shouldFirstInitAfterPrivacy() && !hasShowPrivacy) {
                    // Catches up the listeners skipped in invokeInitOnApplicationCreate, casting
                    // the application context to Application for them.
                    if (initializerListener.initOnApplicationCreate((Application) HybridCore.getInstance().getContext().getApplicationContext())) {
                        addModuleHasInitName(initializerListener);
                        log(initializerListener, "initOnApplicationCreate after privacy", System.currentTimeMillis() - currMs);
                    }
                }

                if (initializerListener.initAfterPrivacy(hasPrivacyShow)) {
                    addModuleHasInitName(initializerListener);
                    log(initializerListener, "invokeInitAfterPrivacy", System.currentTimeMillis() - currMs);
                }
            }
        }
        afterPrivacyInitFinish = true;
        // Persists the marker so that the next instance built reads hasShowPrivacy as true and
        // lets these listeners run in the first phase.
        HybridCore.getInstance().writeConfig(STORAGE_KEY_SHOW_PRIVACY, STORAGE_KEY_SHOW_PRIVACY);

    }

    /**
     * @param initializerListener 将同组互斥的已初始化module 保存
     */
    private void addModuleHasInitName(InitializerListener initializerListener) {
        // Records the first name to succeed for a group; the check that runs first stops any other
        // name from reaching this point for a group that is already claimed.
        if (!TextUtils.isEmpty(initializerListener.moduleGroupNameForMutuallyExclusive())) {
            moduleGroupMutuallyExclusiveName.put(initializerListener.moduleGroupNameForMutuallyExclusive(),
                    initializerListener.getInitializerName());
        }
    }

    /**
     * @param initializerListener
     * @return 通过以下两种规则校验是否初始化 :<br/>
     * 1.存在与其互斥的初始化实现时不初始化<br/>
     * 2.同组已有其他模块初始化时不初始化<br/>
     */
    private boolean checkNotInitMutuallyExclusive(InitializerListener initializerListener) {
        // Rule one tests whether an excluded name was discovered at all, not whether it ran, so
        // the mere presence of a conflicting implementation blocks this listener in every phase.
        String[] excludeNames = initializerListener.initializerNameMutuallyExclusive();
        if (excludeNames != null) {
            for (String excludeName : excludeNames) {
                if (initializerNameList.contains(excludeName)) {
                    LogUtils.w(TAG, initializerListener + " 因为和[" + excludeName + "]互斥，取消初始化");
                    return false;
                }
            }
        }

        // Rule two: if group "push" was claimed by listener A, listener B in the same group is
        // skipped, while A itself still passes in later phases because its own name matches the
        // recorded one.
        if (!TextUtils.isEmpty(initializerListener.moduleGroupNameForMutuallyExclusive())
                && moduleGroupMutuallyExclusiveName.containsKey(initializerListener.moduleGroupNameForMutuallyExclusive())
                && !initializerListener.getInitializerName().equals(moduleGroupMutuallyExclusiveName.get(initializerListener.moduleGroupNameForMutuallyExclusive()))) {
            LogUtils.w(TAG, initializerListener + " 因为同组已有模块初始化，本取消初始化");
            return false;
        }

        return true;
    }

    /**
     * 初始化耗时Log输出
     */
    private void log(InitializerListener initializerListener, String key, long duration) {
        // Durations under 20 ms are logged at debug, 20 to 79 ms at warning, and 80 ms or more at
        // error; for example, 50 ms gives a warning.
        if (duration < RATIONAL_DURATION)
            LogUtils.d(TAG, "[" + initializerListener + "] " + key + " use " + duration + " ms");
        else if (duration < WARN_DURATION)
            LogUtils.w(TAG, "[" + initializerListener + "] " + key + " use " + duration + " ms");
        else
            LogUtils.e(TAG, "[" + initializerListener + "] " + key + " use " + duration + " ms,check the reason");
    }


}
