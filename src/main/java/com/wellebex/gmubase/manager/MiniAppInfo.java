/*
 * Keeps per-mini-app state in MultiProcessDataHelper as JSON strings: app configs under
 * "miniapplist", a splash-activity-to-app-key table under "splashpage" and launch modes under
 * "miniappMode". Each helper reads the whole string, changes one entry and writes it back.
 * generateSplashClassName uses these stores to choose which of five LMASplashActivity variants
 * hosts an app. It scans live tasks, reuses the variant already recorded for the same key or else
 * takes the lowest free slot, and records the choice in both the app config and the splash table.
 */
package com.wellebex.gmubase.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.MultiProcessDataHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniAppInfo {
    public String id;
    public String offlineWidgetId;
    public int packageType;//小程序进入类型
    public String url;

    public static final int MINI_PACKAGE_TYPE_PLATFORM = 0;
    public static final int MINI_PACKAGE_TYPE_OFFLINE = 1;
    public static final int MINI_PACKAGE_TYPE_NETWORK = 2;

    /**
     * 通过广场配置信息生成SplashPage
     */
    public static String generateSplashClassName(Context context, String fullXUIKey, JSONObject jsonObject) {
        //收集任务栈中本应用存活的LMASplashActivity
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 30 tasks; a task counts only when its base activity belongs to
        // this package and its short class name contains "LMASplashActivity".
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(30);
        String packageName = context.getPackageName();
        ArrayList<String> lmaActivityList = new ArrayList<>();
        // Slot i is set to 1 when variant i+1 is live; slot 0 is the plain LMASplashActivity and
        // slots 1 to 4 are LMASplashActivity2 to LMASplashActivity5.
        int[] splash = {0, 0, 0, 0, 0};
        for (int j = 0; j < runningTaskInfos.size(); j++) {
            ComponentName appTask = runningTaskInfos.get(j).baseActivity;
            if (packageName.equals(appTask.getPackageName())) {
                if (appTask.getShortClassName().contains("LMASplashActivity")) {
                    lmaActivityList.add(appTask.getShortClassName());
                }
            }
        }
        // With no live splash activity both tables are dropped, so no stale splash-to-key mapping
        // can be reused below.
        if (lmaActivityList.size() == 0) {
            //3.清除内存中记录的splash和miniapp key表
            MiniAppInfo.clearSplashMiniappKeyTable();
        }

        //4.读取该小程序已记录的splashPage
        JSONObject miniAppConfig = null;
        // getConfig returns an empty object rather than null, so splashPage is "" when nothing was
        // recorded.
        miniAppConfig = MiniAppInfo.getConfig(fullXUIKey);
        String splashPage = "";
        if (miniAppConfig != null) {
            splashPage = miniAppConfig.optString("splashPage");
        }
        //确定scene的值
        int scene;
        // An explicit "scene" wins (default 1000). Without it, 1037 is used when the caller is a
        // splash or LMAActivity context or the JSON has "openbyminiapp"; otherwise 1000.
        if (jsonObject != null && jsonObject.has("scene")) {
            scene = jsonObject.optInt("scene", 1000);
        } else {
            boolean needOverrideScene = false;
            if (context.getClass().getSimpleName().contains("LMASplashActivity") || "LMAActivity".equals(context.getClass().getSimpleName())) {
                needOverrideScene = true;
            }
            //特殊处理小程序跳转
            if (jsonObject != null && jsonObject.has("openbyminiapp")) {
                needOverrideScene = true;
            }
            if (needOverrideScene) {
                scene = 1037;
            } else {
                scene = 1000;
            }
        }
        //新splash页面的序号，1对应无序号的默认页面
        int splashIndex;
        if (lmaActivityList.size() > 0) {
            int newSplashNum = 1;
            for (int i = 0; i < lmaActivityList.size(); i++) {
                int splashNum;
                // Example: "com.wellebex.miniapp.LMASplashActivity3" leaves suffix "3", so
                // splashNum is 3; the plain name counts as 1.
                if (!"com.wellebex.miniapp.LMASplashActivity".equals(lmaActivityList.get(i))) {
                    String substring = lmaActivityList.get(i).substring("com.wellebex.miniapp.LMASplashActivity".length());
                    splashNum = Integer.parseInt(substring);
                } else {
                    splashNum = 1;
                }
                // Reuse happens only when this variant is the recorded splashPage and the splash
                // table maps it back to the same key. Marking all five slots makes the free-slot
                // search below find nothing, so newSplashNum keeps the reused number.
                if (lmaActivityList.get(i).equals(splashPage)) {
                    //已有到当前通道
                    String miniApiKey = MiniAppInfo.getMiniAppKeyBySplashPage(splashPage);
                    if (fullXUIKey.equals(miniApiKey)) {
                        splash = new int[]{1, 1, 1, 1, 1};
                        newSplashNum = splashNum;
                        break;
                    }
                }

                // Reached on the last entry when no reuse happened. With more than four variants
                // live, all five slots are taken, so the last live variant is reassigned to this
                // app and returned at once.
                if (i == lmaActivityList.size() - 1) {
                    HybridCore.getInstance().deleteConfig(fullXUIKey);
                    if (lmaActivityList.size() > 4) {
                        //如果splash池数确实需要达到上限
                        String name = lmaActivityList.get(i);
                        if (miniAppConfig != null) {
                            try {
                                miniAppConfig.put("splashPage", name);
                                miniAppConfig.put("scene", scene);
                                MiniAppInfo.setConfig(fullXUIKey, miniAppConfig);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        MiniAppInfo.updateSplashPageList(name, fullXUIKey);
                        return name;
                    }
                }
                // Marks this variant's slot as occupied.
                splash[splashNum - 1] = 1;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                stringBuilder.append("splash").append("[").append(i).append("]=").append(splash[i]);
            }

            // Picks the lowest free slot; with the plain and LMASplashActivity2 live, splash is
            // [1,1,0,0,0] and newSplashNum becomes 3.
            for (int i = 0; i < splash.length; i++) {
                if (splash[i] == 0) {
                    newSplashNum = i + 1;
                    break;
                }
            }
            // The modulo keeps the index within 0 to 5; both 0 and 1 map to the plain class name
            // below.
            splashIndex = newSplashNum % 6;
        } else {
            splashIndex = 1;
        }

        // Example: splashIndex 3 gives "com.wellebex.miniapp.LMASplashActivity3", and 1 gives
        // "com.wellebex.miniapp.LMASplashActivity".
        splashPage = "com.wellebex.miniapp." + (splashIndex != 0 && splashIndex != 1 ? "LMASplashActivity" + splashIndex : "LMASplashActivity");
        //产生新的splashPage 需要更新到小程序配置中
        if (miniAppConfig != null) {
            try {
                miniAppConfig.put("splashPage", splashPage);
                // This path stores the scene under "lmajumpscene", while the overflow path above
                // stores it under "scene".
                miniAppConfig.put("lmajumpscene", scene);
                MiniAppInfo.setConfig(fullXUIKey, miniAppConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //更新或添加当前存活的splash页面对应到config中的
        MiniAppInfo.updateSplashPageList(splashPage, fullXUIKey);
        return splashPage;
    }

    /**
     * Returns this key's entry from "miniapplist", or a new empty object when the store is empty,
     * the key is absent or the JSON fails to parse; never null.
     */
    public static JSONObject getConfig(String fullXUIKey) {
        JSONObject oldMiniApp = null;
        String configList = MultiProcessDataHelper.getInstance().get("miniapplist");
        if (!TextUtils.isEmpty(configList)) {
            try {
                JSONObject mJsonObj = new JSONObject(configList);
                oldMiniApp = mJsonObj.optJSONObject(fullXUIKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldMiniApp == null) {
            oldMiniApp = new JSONObject();
        }
        return oldMiniApp;
    }

    /**
     * An empty key does nothing. A null config or JSONObject.NULL removes the entry and deletes
     * the whole store once it is empty; any other config replaces the entry.
     */
    public static void setConfig(String fullXUIKey, JSONObject configJson) {
        if (!TextUtils.isEmpty(fullXUIKey)) {
            JSONObject mJsonObj;
            if (configJson == null || configJson == JSONObject.NULL) {
                String configList = MultiProcessDataHelper.getInstance().get("miniapplist");
                try {
                    mJsonObj = new JSONObject(configList);
                    mJsonObj.remove(fullXUIKey);
                    if (mJsonObj.length() == 0) {
                        MultiProcessDataHelper.getInstance().delete("miniapplist");
                    } else {
                        MultiProcessDataHelper.getInstance().set("miniapplist", mJsonObj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    //1.获取List
                    String configListString = MultiProcessDataHelper.getInstance().get("miniapplist");
                    if (TextUtils.isEmpty(configListString)) {
                        mJsonObj = new JSONObject();
                    } else {
                        mJsonObj = new JSONObject(configListString);
                    }
                    mJsonObj.put(fullXUIKey, configJson);
                    MultiProcessDataHelper.getInstance().set("miniapplist", mJsonObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteConfig(String fullXUIKey) {
        setConfig(fullXUIKey, null);
    }

    /**
     * Maps a splash class name to the mini app key, overwriting any earlier owner of that splash.
     */
    public static void updateSplashPageList(String splash, String miniAppKey) {
        JSONObject mJsonObj;
        //1.获取List
        String configListString = MultiProcessDataHelper.getInstance().get("splashpage");
        try {
            if (TextUtils.isEmpty(configListString)) {
                mJsonObj = new JSONObject();
            } else {
                mJsonObj = new JSONObject(configListString);
            }
            mJsonObj.put(splash, miniAppKey);
            MultiProcessDataHelper.getInstance().set("splashpage", mJsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the store is empty or has no entry for the splash name.
     */
    public static String getMiniAppKeyBySplashPage(String splash) {
        String miniapkey = "";
        JSONObject mJsonObj;
        String configListString = MultiProcessDataHelper.getInstance().get("splashpage");
        try {
            if (TextUtils.isEmpty(configListString)) {
                mJsonObj = new JSONObject();
            } else {
                mJsonObj = new JSONObject(configListString);
            }
            miniapkey = mJsonObj.optString(splash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return miniapkey;
    }

    /**
     * Clears configs and the splash table together; "miniappMode" is kept.
     */
    public static void clearSplashMiniappKeyTable() {
        //3.清除内存中记录的splash和miniapp key表
        MultiProcessDataHelper.getInstance().delete("miniapplist");
        MultiProcessDataHelper.getInstance().delete("splashpage");
    }

    /**
     * Stores one boolean per mini app key, replacing any earlier value.
     */
    public static void setMiniAppLaunchMode(String miniAppKey, boolean isPlatform) {
        //1.获取List
        String miniappModes = MultiProcessDataHelper.getInstance().get("miniappMode");
        JSONObject mJsonObj;
        try {
            if (TextUtils.isEmpty(miniappModes)) {
                mJsonObj = new JSONObject();
            } else {
                mJsonObj = new JSONObject(miniappModes);
            }
            mJsonObj.put(miniAppKey, isPlatform);
           MultiProcessDataHelper.getInstance().set("miniappMode", mJsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to true when the key is empty, nothing is stored, the key is absent or parsing
     * fails.
     */
    public static boolean getMiniAppLaunchMode(String fullXUIKey) {
        boolean isPlatform = true;
        if (!TextUtils.isEmpty(fullXUIKey)) {
            String miniappModes = MultiProcessDataHelper.getInstance().get("miniappMode");
            if (!TextUtils.isEmpty(miniappModes)) {
                try {
                    JSONObject modeObject = new JSONObject(miniappModes);
                    isPlatform = modeObject.optBoolean(fullXUIKey, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isPlatform;
    }

    public MiniAppInfo() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOfflineWidgetId() {
        return offlineWidgetId;
    }

    public void setOfflineWidgetId(String offlineWidgetId) {
        this.offlineWidgetId = offlineWidgetId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Deprecated
    public int getPackageType() {
        return packageType;
    }

    @Deprecated
    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }
}
