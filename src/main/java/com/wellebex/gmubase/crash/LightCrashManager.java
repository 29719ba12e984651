/*
 * Holds one lazily created manager that forwards every crash-service call to a replaceable
 * HLCrashServiceInterface delegate. The constructor loads HLCrashServiceImpl by class name, and
 * setCrashAction can swap in another implementation later. Each forwarding method checks the
 * delegate for null first, so if loading failed, every call is skipped without error. The two
 * setup methods also fill an empty key or URL from stored preferences before forwarding.
 */
package com.wellebex.gmubase.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.utils.SharedPreferencesManager;

/**
 * 框架crash统计服务管理
 * 反射方式实现service切换
 */
public class LightCrashManager implements HLCrashServiceInterface {

    private static final String TAG = "LightCrashManager";
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static LightCrashManager _crashManager = null;
    private HLCrashServiceInterface crashAction;

    /**
     * 构造函数中，利用类的反射动态加载统计类服务类
     */
    private LightCrashManager() {
        try {
            Class<?> objClass = Class.forName("com.wellebex.gmubase.crash.HLCrashServiceImpl");
            // newInstance needs an accessible no-argument constructor; if any of the three caught
            // exceptions occurs, crashAction stays null.
            crashAction = (HLCrashServiceInterface) objClass.newInstance();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "LightCrashManager:ClassNotFoundException- ", e);
        } catch (IllegalAccessException e1) {
            Log.e(TAG, "LightCrashManager:IllegalAccessException- ", e1);
        } catch (InstantiationException e2) {
            Log.e(TAG, "LightCrashManager:InstantiationException- ", e2);
        }
    }

    /**
     * 获取Light崩溃统计对象
     */
    public static LightCrashManager getInstance() {
        if (_crashManager == null) {
            _crashManager = new LightCrashManager();
        }
        return _crashManager;
    }

    /**
     * 获取当前的crash统计服务
     *
     * @return crash服务对象接口
     */
    public HLCrashServiceInterface getCrashAction() {
        return crashAction;
    }

    /**
     * 设置 crash统计服务 crashService 必须是实现 HLCrashServiceInterface 接口的对象
     *
     * @param crashService crash统计对象
     */
    public void setCrashAction(HLCrashServiceInterface crashService) {
        // Null is accepted as well, which turns every forwarding method into a no-op.
        crashAction = crashService;
    }

    /**
     * 初始化 自动统计服务
     */
    @Override
    public void initServiceWithAppkey(Context context, String serviceID,
                                      String serviceUrl) {
        if (crashAction != null) {
            // Null or empty arguments fall back to the values stored under "light_ubasKey" and
            // "ubasserver"; here this lookup happens only when a delegate exists.
            if (TextUtils.isEmpty(serviceID))
                serviceID = SharedPreferencesManager.getStringPreferenceSaveValue("light_ubasKey");
            if (TextUtils.isEmpty(serviceUrl))
                serviceUrl = SharedPreferencesManager.getStringPreferenceSaveValue("ubasserver");
            crashAction.initServiceWithAppkey(context, serviceID, serviceUrl);
        }
    }

    /**
     * 初始化 自动统计服务
     */
    @Override
    public void resetServiceWithAppkey(Context context, String serviceID,
                                       String serviceUrl) {
        // Unlike initServiceWithAppkey, the preference fallback runs before the null check, so
        // preferences are read even when no delegate is set.
        if (TextUtils.isEmpty(serviceID))
            serviceID = SharedPreferencesManager.getStringPreferenceSaveValue("light_ubasKey");
        if (TextUtils.isEmpty(serviceUrl))
            serviceUrl = SharedPreferencesManager.getStringPreferenceSaveValue("ubasserver");

        if (crashAction != null) {
            crashAction.resetServiceWithAppkey(context, serviceID, serviceUrl);
        }
    }

    /**
     * 设置全局用户数据
     */
    @Override
    public void setUserInfo(CrashUserInfo userInfo) {
        // The delegate decides how to treat a null userInfo; HLCrashServiceImpl returns early on
        // it.
        if (crashAction != null) {
            crashAction.setUserInfo(userInfo);
        }
    }

    /**
     * 设置自定义标签值
     */
    @Override
    public void setCustomValue(String key, String value) {
        if (crashAction != null) {
            crashAction.setCustomValue(key, value);
        }
    }

    /**
     * 手动快照 异常信息
     */
    @Override
    public void reportException(Exception ex) {
        if (crashAction != null) {
            crashAction.reportException(ex);
        }
    }

    /**
     * 手动快照 error信息
     */
    @Override
    public void reportError(Error err) {
        if (crashAction != null) {
            crashAction.reportError(err);
        }
    }
}
