package com.wellebex.gmubase.utils;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 调试开关
 */
public class DebugTool {

    /**
     * 调试时每次启动都用assets中的资源更新沙盒资源
     */
    private static boolean sDebugUpdateLightSandboxResource = false;

    /**
     * 调试时强制打开全局JSAPI权限开关
     */
    private static boolean sDebugGlobalJSAPIPermissionSwitch = false;

    /**
     * 当前应用是否为可调试(debug)包
     */
    public static boolean isDebug() {
        HybridCore core = HybridCore.getInstance();
        return core != null && BaseTool.isApkDebugable(core.getContext());
    }

    public static boolean isDebugUpdateLightSandboxResource() {
        return sDebugUpdateLightSandboxResource;
    }

    public static boolean isDebugGlobalJSAPIPermissionSwitch() {
        return sDebugGlobalJSAPIPermissionSwitch;
    }
}
