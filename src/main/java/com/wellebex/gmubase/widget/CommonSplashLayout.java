package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.ResUtil;

/**
 * 启动页视图：背景图、初始化进度文字、进度条、版本号。
 * 子视图的 id 为应用资源 splash_text3、qii_splash_bg_image、progress、splash_version，
 * CommonSplashActivity 按名称查找。
 */
public class CommonSplashLayout extends RelativeLayout {

    public CommonSplashLayout(Context context) {
        super(context);

        // 背景图
        ImageView bgImage = new ImageView(context);
        bgImage.setId(ResUtil.getID(context, "qii_splash_bg_image"));
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setImageDrawable(ResUtil.getDrawable(context, "splash_bg"));
        addView(bgImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 版本号
        TextView versionText = new TextView(context);
        versionText.setId(ResUtil.getID(context, "splash_version"));
        versionText.setGravity(Gravity.CENTER);
        versionText.setTextColor(Color.GRAY);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        LayoutParams versionParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        versionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        versionParams.bottomMargin = dp(context, 20);
        addView(versionText, versionParams);

        // 进度条
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(ResUtil.getID(context, "progress"));
        progressBar.setMax(100);
        LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.ABOVE, versionText.getId());
        progressParams.leftMargin = dp(context, 40);
        progressParams.rightMargin = dp(context, 40);
        progressParams.bottomMargin = dp(context, 10);
        addView(progressBar, progressParams);

        // 进度文字
        TextView progressText = new TextView(context);
        progressText.setId(ResUtil.getID(context, "splash_text3"));
        progressText.setGravity(Gravity.CENTER);
        progressText.setTextColor(Color.GRAY);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ABOVE, progressBar.getId());
        textParams.bottomMargin = dp(context, 6);
        addView(progressText, textParams);
    }

    /** 闪屏先于框架初始化创建，不能使用依赖沙盒路径的GmuUtils */
    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
