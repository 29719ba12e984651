/*
 * Prepares the TBS X5 engine. It resets QbSdk unless the stored key tbs_Install_X5 is "finish",
 * and registers a listener that stores "finish" once an install reports 200. It then starts X5
 * initialization with a callback that ignores both of its events.
 */
package com.wellebex.filegmu;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

/**
 * Tbs 预加载相关
 */
public class TbsPrepareManager {

    public static void prepareTbsLibrary() {
        //X5内核尚未安装完成时重置
        if(!"finish".equals(AppConfig.getConfig("tbs_Install_X5"))) {
            LogUtils.d("QbSdk","------------initTbsReset------------");
            QbSdk.reset(HybridCore.getInstance().getContext());
        }

        // The listener is registered before initX5Environment is called, so it is in place when
        // initialization starts.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                //下载完成监听
            }
            @Override
            public void onInstallFinish(int i) {
                // Only status 200 is recorded; every other install status leaves the key
                // unchanged.
                if (i == 200) {
                    LogUtils.d("QbSdk","onDownloadFinish -->下载X5内核完成：" + i);
                    AppConfig.setConfig("tbs_Install_X5", "finish");
                }
            }
            @Override
            public void onDownloadProgress(int i) {
                //下载进度监听
            }
        });

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败
            }

            @Override
            public void onCoreInitFinished() {
                //X5内核初始化完成
            }
        };

        //x5内核初始化接口
        QbSdk.initX5Environment(HybridCore.getInstance().getContext(), cb);

    }
}
