package com.wellebex.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

/**
 * <功能描述> 通过系统分享面板（Intent.ACTION_SEND 选择器）分享文件
 */

public class SystemShare {
    private static final String TAG = SystemShare.class.getSimpleName();

    private Activity mActivity;
    private Uri mShareFileUri;
    private String mTitle;

    private SystemShare(Builder builder) {
        mActivity = builder.activity;
        mShareFileUri = builder.shareFileUri;
        mTitle = builder.title;
    }

    /**
     * 打开系统分享
     */
    public void shareBySystem() {
        if (mActivity == null || mShareFileUri == null) {
            Log.e(TAG, "shareBySystem: no activity or file uri");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, mShareFileUri);
        shareIntent.setType(getMimeType());
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mActivity.startActivity(Intent.createChooser(shareIntent, mTitle));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "shareBySystem: " + e.getMessage());
        }
    }

    /**
     * 文件类型：先问内容提供者（FileProvider按扩展名给出），否则按扩展名查，都没有时为 * / *
     */
    private String getMimeType() {
        String type = null;
        if ("content".equals(mShareFileUri.getScheme())) {
            type = mActivity.getContentResolver().getType(mShareFileUri);
        }
        if (TextUtils.isEmpty(type)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(mShareFileUri.toString());
            if (!TextUtils.isEmpty(extension)) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }

    public static class Builder {
        private Activity activity;
        private Uri shareFileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SystemShare build() {
            return new SystemShare(this);
        }
    }
}
