/*
 * Contract for offline package management. It provides path lookups by package name and
 * configured, full and server-driven updates. Requests and downloads answer through the nested
 * Callback. Finished temporary downloads can be unzipped, and a local config check reports whether
 * any package changed.
 */
package com.wellebex.gmubase.Interface;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.wellebex.gmubase.bean.OfflineResultData;

import java.util.List;

public interface IOfflineUpdateManager {
    /**
     *  获取离线包保存的路径 （使用Gmu协议window.gmuNative.getOfflinePath(pkgName,function(path){}) 获取的路径）
     * @param pkgName 包名
     */
    String getFallbackPath(String pkgName);

    /**
     * 获取离线包保存任务版本的路径 （使用Gmu协议window.gmuNative.getOfflinePath(pkgName,function(path){}) 获取的路径）
     * @param pkgName 包名
     */
    String getLocalMaxVersionFilePath(String pkgName);

    /**
     * 配置式离线升级
     * @param activity activity
     */
    void configPackUpdate(Activity activity);

    /**
     *  获取离线包的doRequset请求
     */
    void requestOfflineData(Activity activity, String url, Callback callback);

    /**
     * Same request bound to a Fragment instead of an Activity; the result also arrives through
     * Callback.
     */
    void requestOfflineData(Fragment fragment, String url, Callback callback);

    /**
     * Downloads a named, versioned package from an explicit URL and reports through the same
     * Callback.
     */
    void downloadPackWithSpecifiedUrl(String url, String name, String version, Callback callback);

    /**
     * 检查下载临时文件是否可以解压
     */
    void checkAndUnzipAllTempFile();

    /**
     * 全量包离线升级
     */
    void fullPackUpdate(Context context);

    /**
     * 检查本地离线配置更新
     * @return 包是否发生变化
     */
    boolean checkLocalConfigUpdate();

    /**
     * 服务器离线包更新
     */
    void checkPkgUpdate(Context context, List<String> packs, IPkgUpdateCallback callback);

    /**
     * 检查并更新离线包
     * @param packs 配置的离线包集合
     * @param callback 更新结果回调
     */
    void doPkgUpdate(Context activity, List<String> packs, IPkgUpdateCallback callback);

    boolean isSyncPack(String basename);

    /**
     * Single-method result sink shared by both request overloads and the URL download.
     */
    interface Callback {
        void result(OfflineResultData offlineData);
    }
}
