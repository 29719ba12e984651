package com.wellebex.servicegmu.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.widget.WebViewActivity;
import com.wellebex.servicegmu.CustomActivityManager;
import com.wellebex.servicegmu.LiveUpdateManager;

import java.io.File;

/**
 * 自定义H5升级提示页：显示沙盒中的 data/app_upgrade/index.html，
 * 新版本信息以查询参数 version、desc、url、isFocus 传给页面；
 * 页面通过升级JSAPI开始升级(upgradeStart)或取消(upgradeCancel，关闭本页)；返回键等同取消，强制升级时不能返回。
 */
public class CustomUpdateDialogActivity extends WebViewActivity {
    private static final String EXTRA_VERSION = "version";
    private static final String EXTRA_DESC = "desc";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_FORCE = "isFocus";

    public static void openDialogPage(Context context, String version, String desc, String url, boolean force) {
        Intent intent = new Intent(context, CustomUpdateDialogActivity.class);
        intent.putExtra(EXTRA_VERSION, version);
        intent.putExtra(EXTRA_DESC, desc);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FORCE, force);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomActivityManager.getInstance().pushActivity(this);
    }

    @Override
    public String parseUrlfromGmu() {
        Intent intent = getIntent();
        return Uri.fromFile(new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html")).buildUpon()
                .appendQueryParameter(EXTRA_VERSION, intent.getStringExtra(EXTRA_VERSION))
                .appendQueryParameter(EXTRA_DESC, intent.getStringExtra(EXTRA_DESC))
                .appendQueryParameter(EXTRA_URL, intent.getStringExtra(EXTRA_URL))
                .appendQueryParameter(EXTRA_FORCE, String.valueOf(intent.getBooleanExtra(EXTRA_FORCE, false)))
                .build().toString();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(EXTRA_FORCE, false)) {
            return;
        }
        // 返回即取消升级
        LiveUpdateManager.getInstance().upgradeCancel();
    }
}
