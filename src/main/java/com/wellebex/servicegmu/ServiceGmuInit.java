/*
 * Runs at application start. It parses the service GMU configuration synchronously, then cleans up
 * offline package directories on a pool thread. The cleanup runs only in the main process,
 * identified by the process name equalling the package name. For each cached offline widget entry,
 * the part of the key before the first dot names the gmu directory, and the value's JSON "version"
 * names the version to keep. When that version's folder exists and passes the integrity check, all
 * other version folders are deleted.
 */
package com.wellebex.servicegmu;

import android.app.Application;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.DefaultAppInitializerImpl;
import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGmuInit extends DefaultAppInitializerImpl {
	
	/**
	 * The pool singleton is fetched when the initializer is constructed and reused for the
	 * background cleanup.
	 */
	private HSThreadPool pool = HSThreadPool.getInstance();
	
    @Override
    public boolean initOnApplicationCreate(Application application) {
		// Runs on the caller's thread, before the background work is queued.
		LightRequestHelper.getInstance().parseServiceGMU();
    	
    	// Queued without waiting, so initOnApplicationCreate returns before the cleanup finishes.
    	pool.execute(new Runnable() {
            @Override
            public void run() {
                
                // 获取当前进程名
                String currentProcessName = GmuUtils
                        .getCurrentProcessName(HybridCore.getInstance().getContext());
                // 在主进程中进行
                if (HybridCore.getInstance().getContext().getPackageName().equals(currentProcessName)) {
                    
                    // 在主进程初始化一次，并初始化进程中的数据
                    // 防止被别的进程初始化。
                    
                    ConcurrentHashMap<String, String> allOfflineWidgetCache = OfflineLocalCacheUtils
                            .getAllOfflineWidgetCache();
                    
                    // A null or empty cache means there is nothing to clean up.
                    if (allOfflineWidgetCache != null && !allOfflineWidgetCache.isEmpty()) {
                        
                        Set<Map.Entry<String, String>> entrySet = allOfflineWidgetCache.entrySet();
                        Map.Entry<String, String> widgetInfo;
                        for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator
                                .hasNext();) {
                            // Each entry is handled on its own. A JSONException on one entry is
                            // printed and the loop moves on to the next. For example, key
                            // "news.cfg" gives gmuDir "news".
                            widgetInfo = iterator.next();
                            try {
                                // gmu 目录
                                String gmuDir = widgetInfo.getKey().substring(0,
                                        widgetInfo.getKey().indexOf("."));
                                // optString returns an empty string when "version" is absent, and
                                // the isEmpty check below then skips the entry.
                                JSONObject jsonObject = new JSONObject(widgetInfo.getValue());
                                // gmu 版本号
                                String gmuVersion = jsonObject.optString("version");
                                File offlineSourceFile = OfflineFileUtils
                                        .getOfflineSourceFile(gmuDir, gmuVersion);
                                // 文件夹存在
                                if (!TextUtils.isEmpty(gmuVersion)
                                        && offlineSourceFile.exists()) { 
                                    // 判断是否完整
                                    boolean checkFolderIntegrity = GmuUtils
                                            .checkFolderIntegrity(gmuDir, gmuVersion);
                                    // Deletion happens only when the kept version is complete, so
                                    // an incomplete folder never causes the other versions to be
                                    // removed.
                                    if (checkFolderIntegrity == true) {
                                        // 服务器版本： 删除其他版本
                                        LogUtils.d("HSLight", "离线包：" + gmuDir
                                                + " 开始删除非【服务器版本：" + gmuVersion + "】 的文件夹");
                                        OfflineFileUtils.deleteOtherVersionDir(gmuDir, gmuVersion);
                                        LogUtils.d("ServiceGmuInit", gmuDir + "删除完成");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();  
                            }

                        }
                    }
                }

            }
        });
    	
    	// Returns true at once, whatever the queued cleanup later does.
    	return true;
    }
    

    @Override
    public boolean initAfterPrivacy() {
        // Nothing to initialize after privacy consent, so it only reports success.
        return true;
    }
}
