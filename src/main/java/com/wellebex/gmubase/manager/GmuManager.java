package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellebex.gmubase.Interface.ICopyAssetsResource;
import com.wellebex.gmubase.crash.LightCrashManager;
import com.wellebex.gmubase.Interface.IGMUGlobalJSBridge;
import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.network.GMUDefaultHttpAdapter;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.network.IGMUHttpAdapter;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GMU管理：初始化沙盒资源、读取xxx.gmu配置、按 gmu://name[/pageid][?args] 打开页面
 */
public class GmuManager {

    private static final String TAG = "GmuManager";
    private static final String GMU_SCHEME = "gmu://";
    private static final String GMU_FILE_SUFFIX = ".gmu";
    private static final String GMU_ICON_DIR = "gmu_icon";

    /** 打开成功 */
    private static final int RESULT_OK = 0;
    /** gmu或模板不存在 */
    private static final int RESULT_NOT_FOUND = -2;

    private static GmuManager sInstance;

    /** gmu配置所在目录名（沙盒及assets下），可由 reloadGMU 切换为多语言目录 */
    private String mGmuDirName = GmuKeys.GMU_FILE_NAME;
    private GmuConfig mMainGmuConfig;
    private final Map<String, Object> mGmuCallbacks = new HashMap<String, Object>();
    private IGMUGlobalJSBridge mGlobalJSBridge;
    private IHotfixManager mHotfixManager;

    public interface InitFinishback {
        void initResult(boolean success);
    }

    /**
     * 热修复模块（可选，经 ServiceLoader 提供实现）
     */
    public interface IHotfixManager {
        void queryAndPatch();
    }

    private GmuManager() {
    }

    public static synchronized GmuManager getInstance() {
        if (sInstance == null) {
            sInstance = new GmuManager();
        }
        return sInstance;
    }

    public Context getContext() {
        HybridCore core = HybridCore.getInstance();
        return core != null ? core.getContext() : null;
    }

    /**
     * 拷贝assets中的gmu、www、stream资源到沙盒，完成后注册默认模板并在主线程回调
     */
    public void init(final InitFinishback finishback) {
        final Context context = getContext();
        final boolean firstRun = !"false".equalsIgnoreCase(HybridCore.getInstance().readConfig("APP_IS_FIRST_RUNNING"));
        // copyFilesFromAssets 中每个资源目录（www、gmu、stream）拷贝完成各回调一次
        final AtomicInteger remaining = new AtomicInteger(3);
        GmuUtils.copyFilesFromAssets(new ICopyAssetsResource() {
            @Override
            public void copyFirstRun() {
                onCopied();
            }

            @Override
            public void copyGmuResource() {
            }

            @Override
            public void copyWWWResource() {
            }

            @Override
            public void copyCoverage() {
                onCopied();
            }

            @Override
            public void copyStreamResource() {
                // 预置离线包：记录其hash与加密配置清单，补齐文件夹完整性标志
                GmuOfflinePackManager.getInstance().storePresetStreamHashJSON(context);
                GmuOfflinePackManager.getInstance().fillFolderIntegrity();
            }

            private void onCopied() {
                if (remaining.decrementAndGet() != 0) {
                    return;
                }
                if (firstRun) {
                    // 记录首次运行已完成及当前版本，下次启动走版本比较分支
                    HybridCore.getInstance().writeConfig("APP_VERSION", BaseTool.getAppVersionNumber(context));
                    HybridCore.getInstance().writeConfig("APP_VERSION_CODE", BaseTool.getVersionCode(context));
                    HybridCore.getInstance().writeConfig("APP_IS_FIRST_RUNNING", "false");
                }
                HybridCore.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        afterAssetsCopied(finishback);
                    }
                });
            }
        });
    }

    private void afterAssetsCopied(InitFinishback finishback) {
        mMainGmuConfig = null;
        GmuUtils.listGmu(new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER));
        TemplateList.getInstance().registeDefalutModules();
        AppInitServices.getInstance().invokeInitAfterAssetsCopy();
        if (finishback != null) {
            finishback.initResult(true);
        }
    }

    public static void initService() {
        GMUServiceHelper.getInstance().init(null);
        // 统计/崩溃服务：appKey 与上报地址取自网关配置（light_ubasKey、ubasserver），GMUActivity 启动时 reset
        LightCrashManager.getInstance().initServiceWithAppkey(getInstance().getContext(), "", "");
    }

    public static void initJSN(Application application) {
        try {
            Class<?> clazz = Class.forName("com.wellebex.jsnative.JsNativeManager");
            Object manager = clazz.getMethod("getInstance").invoke(null);
            clazz.getMethod("init", Application.class).invoke(manager, application);
        } catch (Exception e) {
            LogUtils.d(TAG, "jsnative module not found");
        }
    }

    public static boolean isDisableDiffService() {
        return GmuOfflinePackManager.isDisableDiffService();
    }

    /**
     * 关闭Android P上使用非SDK接口时弹出的警告框
     */
    public void closeAndroidPDialog() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cls.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field warningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            warningShown.setAccessible(true);
            warningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            LogUtils.d(TAG, "closeAndroidPDialog: " + e.getMessage());
        }
    }

    /*********************************** gmu配置 ***********************************/

    /**
     * 沙盒根目录（以"/"结尾），其下为 gmu/、data/、stream/
     */
    public String getGmuFilePath() {
        return AppConfig.QII__LOCAL_FILEPATH_TRANSFER;
    }

    /**
     * 读取 name.gmu 的JSON内容；沙盒中还没有时读取assets中的，都不存在时返回null
     */
    public JSONObject loadGmuConfig(String name) {
        if (TextUtils.isEmpty(name) || getContext() == null) {
            return null;
        }
        String fileName = name + GMU_FILE_SUFFIX;
        String content = GmuUtils.readFileFromStorage(getContext(), getGmuFilePath() + mGmuDirName + "/" + fileName);
        if (content == null && GmuUtils.assetExists(GmuUtils.constructAssetName(mGmuDirName), fileName)) {
            content = GmuUtils.readFileFromAssets(getContext(), GmuUtils.constructAssetName(mGmuDirName) + "/" + fileName);
        }
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse " + fileName + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * main.gmu 的配置；没有main.gmu时为空配置
     */
    public GmuConfig getMainGmuConfig() {
        if (mMainGmuConfig == null) {
            mMainGmuConfig = new GmuConfig(loadGmuConfig(GmuKeys.GMU_NAME_MAIN));
        }
        return mMainGmuConfig;
    }

    public JSONArray getMainMenus() {
        JSONArray menus = getMainGmuConfig().getMainMenus();
        return menus != null ? menus : new JSONArray();
    }

    /**
     * main.gmu 中 config.version
     */
    public String getGMUVersion() {
        JSONObject config = getMainGmuConfig().getConfig();
        return config != null ? config.optString("version") : "";
    }

    /**
     * main.gmu 中 config.jsapiPrefix：JSAPI实现类的包名前缀
     */
    public String getJSAPIPrefix() {
        JSONObject config = getMainGmuConfig().getConfig();
        return config != null ? config.optString("jsapiPrefix") : "";
    }

    /**
     * main.gmu 中 config.jsapi：JSAPI命名空间到实现类名的映射
     */
    public Map getJSAPIMap() {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject config = getMainGmuConfig().getConfig();
        JSONObject jsapi = config != null ? config.optJSONObject("jsapi") : null;
        if (jsapi != null) {
            Iterator<String> keys = jsapi.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsapi.optString(key));
            }
        }
        return map;
    }

    /**
     * 是否处于应用预览模式：应用预览模块（AppPreviewLogManager）存在时为预览容器，资源位于沙盒 www/ 下
     */
    public boolean getPreviewStatus() {
        return HybridCore.getAppPreviewLogManager() != null;
    }

    /**
     * gmu_icon 目录下的图标路径：沙盒中存在时为绝对路径，否则为assets路径
     */
    public String getGMUIconDirectory(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        String fileName = icon.lastIndexOf('.') > 0 ? icon : icon + ".png";
        String sandboxPath = getGmuFilePath() + mGmuDirName + "/" + GMU_ICON_DIR + "/" + fileName;
        if (GmuUtils.fileIsExists(sandboxPath)) {
            return sandboxPath;
        }
        return GmuUtils.constructAssetName(mGmuDirName + "/" + GMU_ICON_DIR) + "/" + fileName;
    }

    /**
     * 切换gmu配置目录（如 gmu、gmu-en），目录不存在时返回false
     */
    public boolean reloadGMU(String gmuPath) {
        if (TextUtils.isEmpty(gmuPath)) {
            return false;
        }
        boolean exists = GmuUtils.fileIsExists(getGmuFilePath() + gmuPath);
        if (!exists) {
            try {
                String[] files = getContext().getAssets().list(GmuUtils.constructAssetName(gmuPath));
                exists = files != null && files.length > 0;
            } catch (Exception e) {
                exists = false;
            }
        }
        if (!exists) {
            return false;
        }
        mGmuDirName = gmuPath;
        mMainGmuConfig = null;
        return true;
    }

    /**
     * 离线包更新了gmu配置后重新读取
     */
    public void reloadOfflineGmu() {
        mMainGmuConfig = null;
        GmuUtils.setGmuFileNamesList(null);
        GmuUtils.listGmu(new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER));
    }

    /**
     * 安装离线包后重新读取配置并从首页重新进入
     */
    public void restartOfflineGMU() {
        reloadOfflineGmu();
        Context context = getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        HybridCore.getInstance().clearAllPages();
        context.startActivity(intent);
    }

    /**
     * 结束小程序(LMA)的任务
     */
    public void finishAllLMATask() {
        HybridCore.getInstance().getPageManager().killMiniappProcess();
    }

    /**
     * 解析 gmu://name[/pageid][?k=v&...] 为 {template, pageid, args}
     */
    public JSONObject parseGmuUrl(String url) {
        JSONObject result = new JSONObject();
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        try {
            String rest = url.startsWith(GMU_SCHEME) ? url.substring(GMU_SCHEME.length()) : url;
            String query = null;
            int q = rest.indexOf('?');
            if (q >= 0) {
                query = rest.substring(q + 1);
                rest = rest.substring(0, q);
            }
            int slash = rest.indexOf('/');
            String name = slash >= 0 ? rest.substring(0, slash) : rest;
            String pageId = slash >= 0 ? rest.substring(slash + 1) : "";
            result.put("template", name);
            if (!TextUtils.isEmpty(pageId)) {
                result.put("pageid", pageId);
            }
            if (query != null) {
                result.put("args", parseQuery(query));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return result;
    }

    private static JSONObject parseQuery(String query) throws JSONException {
        JSONObject args = new JSONObject();
        // startPage 的值本身可能带有 ? 和 &，取其后全部内容
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            if (GmuKeys.JSON_KEY_START_PAGE.equals(key) && i < pairs.length - 1) {
                StringBuilder sb = new StringBuilder(value);
                for (int j = i + 1; j < pairs.length; j++) {
                    sb.append('&').append(pairs[j]);
                }
                value = sb.toString();
                i = pairs.length;
            }
            args.put(key, Uri.decode(value));
        }
        return args;
    }

    public String getGmuName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isWebUrl(url)) {
            return GmuKeys.GMU_NAME_WEB_PAGE;
        }
        return parseGmuUrl(url).optString("template");
    }

    /**
     * 解析url对应的gmu配置，url中的参数合并到 inputParams
     */
    public GmuConfig parseGmuConfig(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        JSONObject parsed = parseWebOrGmuUrl(url);
        return parseGmuConfig(parsed.optString("template"), parsed.optString("pageid", null), parsed.optJSONObject("args"));
    }

    /**
     * 读取 template.gmu（没有该文件时为空配置）；指定pageid时使用其 pages 中对应页面的配置覆盖；
     * inputParams合并到配置的 inputParams
     */
    public GmuConfig parseGmuConfig(String template, String pageId, JSONObject inputParams) {
        if (TextUtils.isEmpty(template)) {
            return null;
        }
        JSONObject raw = loadGmuConfig(template);
        if (raw == null) {
            raw = new JSONObject();
        }
        try {
            if (!TextUtils.isEmpty(pageId)) {
                JSONArray pages = raw.optJSONArray("pages");
                if (pages != null) {
                    for (int i = 0; i < pages.length(); i++) {
                        JSONObject page = pages.optJSONObject(i);
                        if (page != null && pageId.equals(page.optString(GmuKeys.JSON_KEY_PAGE_ID))) {
                            Iterator<String> keys = page.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                raw.put(key, page.get(key));
                            }
                            break;
                        }
                    }
                }
                raw.put(GmuKeys.JSON_KEY_PAGE_ID, pageId);
            }
            JSONObject input = raw.optJSONObject(GmuKeys.JSON_KEY_INPUT_PARAMS);
            if (input == null) {
                input = new JSONObject();
                raw.put(GmuKeys.JSON_KEY_INPUT_PARAMS, input);
            }
            merge(input, inputParams);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return new GmuConfig(raw);
    }

    /**
     * Tab等入口使用的参数Bundle
     */
    public Bundle getGmuBundle(String action) {
        Bundle bundle = new Bundle();
        bundle.putString(GmuKeys.BUNDLE_KEY_GMU_URL, action);
        if (!TextUtils.isEmpty(action)) {
            bundle.putString(GmuKeys.BUNDLE_KEY_GUM_NAME, getGmuName(action));
        }
        return bundle;
    }

    /*********************************** 可选模块 ***********************************/

    public ILiveUpdateManager getLiveUpdateManager() {
        Object manager = getModuleInstance("com.wellebex.servicegmu.LiveUpdateManager");
        return manager instanceof ILiveUpdateManager ? (ILiveUpdateManager) manager : null;
    }

    public IOfflineUpdateManager getOfflineUpdateManager() {
        Object manager = getModuleInstance("com.wellebex.servicegmu.OfflineUpdateManager");
        return manager instanceof IOfflineUpdateManager ? (IOfflineUpdateManager) manager : null;
    }

    public IGMUGlobalJSBridge getGMUGlobalJSBridge() {
        if (mGlobalJSBridge == null) {
            mGlobalJSBridge = loadService(IGMUGlobalJSBridge.class);
        }
        return mGlobalJSBridge;
    }

    public IHotfixManager getHotfixManager() {
        if (mHotfixManager == null) {
            mHotfixManager = loadService(IHotfixManager.class);
        }
        return mHotfixManager;
    }

    public IGMUHttpAdapter getGMUHttpAdapter() {
        return GMUDefaultHttpAdapter.getInstance();
    }

    /**
     * 注册某个gmu的回调对象（如 IWebGMUCallback）
     */
    public void registerGMUCallback(String gmuName, Object callback) {
        mGmuCallbacks.put(gmuName, callback);
    }

    public Object getGMUCallback(String gmuName) {
        return mGmuCallbacks.get(gmuName);
    }

    private static Object getModuleInstance(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return clazz.getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            LogUtils.d(TAG, className + " not found");
            return null;
        }
    }

    private static <T> T loadService(Class<T> service) {
        try {
            Iterator<T> iterator = ServiceLoader.load(service).iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        } catch (Throwable e) {
            LogUtils.e(TAG, "load " + service.getName() + " failed: " + e.getMessage());
        }
        return null;
    }

    /*********************************** 打开gmu ***********************************/

    public int openGmu(Context context, String url) {
        return openGmu(context, url, null, null, null);
    }

    public int openGmu(Context context, String url, JSONObject params, Bundle extras) {
        return openGmu(context, url, null, params, extras);
    }

    /**
     * 打开gmu页面
     *
     * @param url    gmu://name[/pageid][?args]、gmu名称，或 http(s)/file 网页地址（用web gmu打开）
     * @param pageId 页面id，优先于url中的pageid
     * @param params 输入参数，合并到 inputParams；含 containerId 时把Fragment页面嵌入到该容器
     * @return 0 打开成功，-2 模板或页面类不存在
     */
    public int openGmu(Context context, String url, String pageId, JSONObject params, Bundle extras) {
        return open(context, url, pageId, params, extras, false);
    }

    /**
     * 预加载Fragment页面到 params.containerId 容器中（不隐藏容器中已有页面）
     */
    public void preLoadGmuPage(Activity activity, String url, JSONObject params, Bundle extras) {
        open(activity, url, null, params, extras, true);
    }

    private int open(Context context, String url, String pageId, JSONObject params, Bundle extras, boolean preload) {
        if (TextUtils.isEmpty(url)) {
            return RESULT_NOT_FOUND;
        }
        if (context == null) {
            context = HybridCore.getInstance().getCurrentActivity();
            if (context == null) {
                context = getContext();
            }
        }
        JSONObject parsed = parseWebOrGmuUrl(url);
        String gmuName = parsed.optString("template");
        String pid = !TextUtils.isEmpty(pageId) ? pageId : parsed.optString("pageid", null);
        JSONObject input = new JSONObject();
        try {
            merge(input, parsed.optJSONObject("args"));
            merge(input, params);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        GmuConfig config = parseGmuConfig(gmuName, pid, input);
        if (config == null) {
            LogUtils.e(TAG, "gmu not found: " + url);
            return RESULT_NOT_FOUND;
        }
        String templateName = config.getRawValue().optString(GmuKeys.JSON_KEY_TEMPLATE, gmuName);
        if (TextUtils.isEmpty(templateName)) {
            templateName = gmuName;
        }
        TemplateItem template = HybridCore.getInstance().getTemplateParser().getTemplate(templateName);
        if (template == null) {
            LogUtils.e(TAG, "template not found: " + templateName);
            return RESULT_NOT_FOUND;
        }
        Class<?> clz;
        try {
            clz = Class.forName(template.getClassname());
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "class not found: " + template.getClassname());
            return RESULT_NOT_FOUND;
        }

        Bundle bundle = new Bundle();
        if (extras != null) {
            bundle.putAll(extras);
        }
        bundle.putAll(template.getBundle());
        bundle.putParcelable(GmuKeys.BUNDLE_KEY_GMU_CONFIG, config);
        bundle.putString(GmuKeys.BUNDLE_KEY_GMU_ORIGIN_URL, url);
        bundle.putString(GmuKeys.BUNDLE_KEY_GUM_NAME, gmuName);
        bundle.putString("hl_key_template_name", templateName);
        String configPageId = config.getInputParams().optString(GmuKeys.JSON_KEY_PAGE_ID);
        if (TextUtils.isEmpty(configPageId)) {
            configPageId = pid;
        }
        if (!TextUtils.isEmpty(configPageId)) {
            bundle.putString(GmuKeys.BUNDLE_KEY_PAGE_ID, configPageId);
        }

        if (Fragment.class.isAssignableFrom(clz)) {
            int containerId = config.getInputParams().optInt(GmuKeys.JSON_KEY_CONTAINER_ID, 0);
            if (containerId != 0 && context instanceof FragmentActivity) {
                return showFragment((FragmentActivity) context, clz, containerId, configPageId, bundle, !preload);
            }
            // 以fragment_wrapper承载Fragment页面
            TemplateItem wrapperTemplate = HybridCore.getInstance().getTemplateParser().getTemplate("fragment_wrapper");
            if (wrapperTemplate == null) {
                LogUtils.e(TAG, "fragment_wrapper activity is not defined in template.xml!");
                return RESULT_NOT_FOUND;
            }
            try {
                Class<?> wrapper = Class.forName(wrapperTemplate.getClassname());
                bundle.putString(GmuKeys.BUNDLE_KEY_FRAGMENT_CLASS, template.getClassname());
                bundle.putAll(wrapperTemplate.getBundle());
                startActivity(context, wrapper, bundle);
            } catch (ClassNotFoundException e) {
                LogUtils.e(TAG, "class not found: " + wrapperTemplate.getClassname());
                return RESULT_NOT_FOUND;
            }
        } else if (Activity.class.isAssignableFrom(clz)) {
            startActivity(context, clz, bundle);
        } else {
            // 动作类模板（如 share、slidemenu）：execute(Context, JSONObject, Bundle)
            try {
                Object action = clz.newInstance();
                clz.getMethod("execute", Context.class, JSONObject.class, Bundle.class)
                        .invoke(action, context, config.getInputParams(), bundle);
            } catch (Exception e) {
                LogUtils.e(TAG, "can't execute template " + templateName + ": " + e.getMessage());
                return RESULT_NOT_FOUND;
            }
        }
        return RESULT_OK;
    }

    private void startActivity(Context context, Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(context, clz);
        intent.putExtras(bundle);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (bundle.containsKey("hl_key_request_code") || bundle.containsKey(GmuKeys.BUNDLE_KEY_REQUEST_RESULT_CODE)) {
                activity.startActivityForResult(intent, bundle.getInt("hl_key_request_code", 0));
            } else {
                activity.startActivity(intent);
            }
            if (bundle.containsKey("hl_key_anim_in") || bundle.containsKey("hl_key_anim_out")) {
                HybridCore.getInstance().setCustomAnimations(activity, bundle);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 在容器中显示Fragment页面：已创建的页面直接显示，否则新建并加入；showOnly时隐藏容器中的其他页面
     */
    private int showFragment(FragmentActivity activity, Class<?> clz, int containerId, String pageId, Bundle bundle, boolean hideOthers) {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = (Fragment) pageManager.pageIsCreated(pageId, clz);
        if (hideOthers) {
            for (Fragment f : fm.getFragments()) {
                if (f != fragment && f.getId() == containerId && !f.isHidden()) {
                    ft.hide(f);
                    pageManager.hidePage(f);
                }
            }
        }
        if (fragment == null) {
            try {
                fragment = (Fragment) clz.newInstance();
            } catch (Exception e) {
                LogUtils.e(TAG, "can't instantiate " + clz.getName() + ": " + e.getMessage());
                return RESULT_NOT_FOUND;
            }
            fragment.setArguments(bundle);
            if (fragment instanceof PageBaseFragment) {
                // 页面以pageId入栈，Fragment在onCreateView之前也要知道自己的pageId（同FragmentWrapperActivity）
                ((PageBaseFragment) fragment).setPageId(pageId);
            }
            ft.add(containerId, fragment, pageId);
            pageManager.pushPage(fragment, pageId, bundle.getBoolean(GmuKeys.BUNDLE_KEY_NEED_CACHE, true));
        } else {
            ft.show(fragment);
            pageManager.showPage(fragment);
        }
        ft.commitAllowingStateLoss();
        return RESULT_OK;
    }

    /**
     * 网页地址按 web gmu 的 startPage 处理，gmu名称按 gmu://name 处理
     */
    private JSONObject parseWebOrGmuUrl(String url) {
        if (isWebUrl(url)) {
            JSONObject result = new JSONObject();
            try {
                result.put("template", GmuKeys.GMU_NAME_WEB_PAGE);
                result.put("args", new JSONObject().put(GmuKeys.JSON_KEY_START_PAGE, url));
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getMessage());
            }
            return result;
        }
        return parseGmuUrl(url);
    }

    private static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://");
    }

    private static void merge(JSONObject target, JSONObject source) throws JSONException {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }
}
