/*
 * Tracks the active theme and the registered theme names. The registered list is kept as JSON in
 * shared preferences, and the active name is kept in HybridCore's memory and persistent config.
 * Switching to a registered theme that differs from the current one saves it in both configs, then
 * sends a local SwitchTheme broadcast carrying the new name. The path helpers map the active theme
 * to a resource root and fall back to the default root for files the theme lacks.
 */
package com.wellebex.gmubase.manager;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述 主题管理器
 */

public class ThemeManager {
    private String currentTheme;
    private ArrayList<String> themeList;

    private Gson gson;
    private static ThemeManager mInstance;

    public synchronized static ThemeManager getInstance() {
        if (null == mInstance) {
            mInstance = new ThemeManager();
        }
        return mInstance;
    }

    /**
     * Restores state in order: the theme list from the themelist preference (empty when missing or
     * unparsable to null), then the current theme from memory config, else persisted config, else
     * default.
     */
    public ThemeManager() {
        gson = new Gson();
        themeList = gson.fromJson(SharedPreferencesManager.getStringPreferenceSaveValue("themelist"), new TypeToken<List<String>>() {
        }.getType());
        if (themeList == null) {
            themeList = new ArrayList<>();
        }
        currentTheme = HybridCore.getInstance().readMemoryConfig("current_theme");
        if (TextUtils.isEmpty(currentTheme)) {
            currentTheme = HybridCore.getInstance().readConfig("current_theme");
            if (TextUtils.isEmpty(currentTheme)) {
                currentTheme = "default";
            }
        }
        LogUtils.d("HSLight", "currentTheme =" + currentTheme);
    }


    //注册主题
    public void registTheme(String themeName) {
        // Registering the first custom theme also adds default, so switching back to it passes the
        // registration check. Empty names and duplicates are ignored, and the list is saved only
        // when it grows.
        if (!TextUtils.isEmpty(themeName) && themeList != null && !themeList.contains(themeName)) {
            themeList.add(themeName);
            if (!themeList.contains("default")) {
                themeList.add("default");
            }
            SharedPreferencesManager.setPreferenceValue("themelist", gson.toJson(themeList));
        }
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public boolean switchTheme(String themeName) {
        if (TextUtils.isEmpty(themeName)) {
            return false;
        }
        // Registration is checked case-sensitively, but sameness with the current theme ignores
        // case. Switching to Dark while dark is current therefore returns false, even when both
        // names are registered.
        if (themeList != null && !themeList.contains(themeName)) {
            LogUtils.d("HSLight", "需要切换的主题未注册");
            return false;
        } else if (themeName.equalsIgnoreCase(currentTheme)) {
            return false;
        }
        currentTheme = themeName;

        // Written to both configs so a newly built ThemeManager finds it again; the broadcast goes
        // out only after the new name is saved.
        HybridCore.getInstance().writeConfig("current_theme", currentTheme);
        HybridCore.getInstance().writeMemoryConfig("current_theme", currentTheme);
        Intent intent = new Intent("SwitchTheme");
        intent.putExtra("currentTheme", currentTheme);
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(intent);
        return true;
    }

    /**
     * 获取当前主题资源地址根目录
     */
    public String getCurrentThemePath() {
        // Example: theme dark gives QII_LOCAL_PATH + res/dark/, while default, in any letter case,
        // returns the root itself.
        if ("default".equalsIgnoreCase(currentTheme)) {
            return AppConfig.QII_LOCAL_PATH;
        } else {
            return AppConfig.QII_LOCAL_PATH + "res" + File.separator + currentTheme + File.separator;
        }
    }

    /**
     * @param fileName uri
     * @return 带主题的响应的文件路径
     */
    public String getCurrentThemePathWithFileName(String fileName) {
        // Falls back to the unthemed root when the themed file does not exist; for example, a
        // missing res/dark/a.png yields QII_LOCAL_PATH + a.png.
        String filePath = getCurrentThemePath() + fileName;
        if (!GmuUtils.fileIsExists(filePath)) {
            filePath = AppConfig.QII_LOCAL_PATH + fileName;
        }
        return filePath;
    }

}
