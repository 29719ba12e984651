/*
 * Defines the contract an analytics backend implements: setup, page open/close and resume/pause,
 * custom events and user identity. One implementation is registered through a static holder that
 * stays null until setInstance is called; LightJSAPI checks it for null before each use. A second
 * static holder keeps a shared string map.
 */
package com.wellebex.gmubase.buryingPoint;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点分析抽象类
 */
public abstract class InformationCollection {

    /**
     * 初始化埋点服务
     */
    public abstract void init(Context context);

    /**
     * 初始化埋点服务
     * @param appKey 指定的key
     * @param map 定制化的特殊参数
     */
    public abstract void init(Context context, String appKey, Map<Object, Object> map);

    /**
     * 打开页面
     */
    public abstract void openPage(String pageName, Map pageParam);

    /**
     * 关闭页面
     */
    public abstract void closePage(String pageName, Map pageParam);

    /**
     * 页面恢复
     */
    public abstract void onResume(Context context, String pageName);

    /**
     * 页面暂停
     */
    public abstract void onPause(Context context, String pageName);

    /**
     * 记录自定义事件
     */
    public abstract void sendEvent(String eventId, Map<String, String> attributes);

    /**
     * 记录自定义事件
     */
    public abstract void sendEvent(String eventId, Map<String, String> attributes, long duration);

    /**
     * Global registration point; a later setInstance replaces the earlier backend for every
     * caller.
     */
    private static InformationCollection instance;

    public static InformationCollection getInstance() {
        return instance;
    }

    public static void setInstance(InformationCollection instance) {
        InformationCollection.instance = instance;
    }

    /**
     * Shared map with no synchronization; it is stored and returned as a reference.
     */
    private static HashMap<String, String> map;

    public static HashMap<String, String> getMap() {
        return map;
    }

    public static void setMap(HashMap<String, String> map) {
        InformationCollection.map = map;
    }

    /**
     * 清除用户id标识
     */
    public abstract void clearUserId();

    /**
     * 设置用户id标识
     */
    public abstract void setUserId(String userId);

    /**
     * 设置用户信息对象的标识
     */
    public abstract void sendUserInfo(String userInfo);

    /**
     * 摧毁清除等操作
     */
    public void onDestroy() {
    }

}
