package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置：让页面内容延伸到状态栏下方，状态栏背景使用指定颜色
 * （页面自身的 BaseLayout 用状态栏高度的 view 填充状态栏区域）。
 */
public class SystemBarSetting {

    /**
     * @param activity 页面
     * @param content  页面的内容根视图（android.R.id.content）
     * @param color    状态栏颜色，透明时由页面内容填充状态栏区域
     */
    public static void setSystemBar(Activity activity, View content, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (content != null) {
            content.setFitsSystemWindows(false);
        }
    }
}
