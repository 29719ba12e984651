/*
 * Opens the system share UI in one of three ways, chosen by mType. "file" shares a local file
 * through SystemShare. "image" saves mBitmap as a PNG on external storage after a storage-write
 * permission check and sends it together with the text. Any other type sends the text as plain
 * text. The file branch gets its activity from HybridCore, while the other branches start
 * activities from mContext, so setParams must supply a context before share is called. init and
 * setShareCallBack are empty, so no result is reported back.
 */
package com.wellebex.share.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.share.ShareFileUtils;
import com.wellebex.share.SystemShare;
import com.wellebex.share.utils.BitmapUtils;
import com.wellebex.share.utils.MessageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * <功能描述>更多分享
 */

public class MoreShareWidget extends AbstractShareWidget implements IShareWidget {
    private static final String TAG = MoreShareWidget.class.getSimpleName();
    private SystemShare mSystemShare;

    public MoreShareWidget(String name) {
        mWidgetName = name;
    }
    public MoreShareWidget(String name,int iconId) {
        mWidgetName = name;
        mWidgetIcon=iconId;
    }
    @Override
    public void share() {
        // For the "file" type, mUrl is a local file path rather than a link.
        if ("file".equals(mType)) {
            // The prefix check also catches "https", so every remote address stops here with a
            // toast.
            if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("http")) {
                // The toast is skipped when HybridCore has no instance, but the method returns in
                // either case.
                if (HybridCore.getInstance() != null) {
                    MessageUtils.showToast(HybridCore.getInstance().getContext(), "打开系统分享有误，原因:暂不支持远程地址的文件");
                }
                return;
            }
            // The path is turned into a Uri by ShareFileUtils, and SystemShare opens the picker
            // titled "分享到".
            File file = new File(mUrl);
            mSystemShare = new SystemShare.Builder(HybridCore.getInstance().getCurrentActivity())
                    .setShareFileUri(ShareFileUtils.getFileUri(HybridCore.getInstance().getCurrentActivity(), file))
                    .setTitle("分享到").build();
            mSystemShare.shareBySystem();

        } else {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Joins title, description and URL with newlines and uses empty strings for missing
            // parts; for example, title "A", no description and URL "u" give "A\n\nu". The extra
            // is omitted when all three are empty.
            if (!TextUtils.isEmpty(mTitle) || !TextUtils.isEmpty(mDesc) || !TextUtils.isEmpty(mUrl)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(mTitle) ? "" : mTitle) + "\n"+(TextUtils.isEmpty(mDesc) ? "":mDesc) + "\n"+ (TextUtils.isEmpty(mUrl) ? "" : mUrl));
            }
            // The image branch keeps this text extra and adds the picture as a stream.
            if ("image".equals(mType)) {
                String[] perssioin = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The permission result arrives asynchronously, so all image work runs in the
                // callback; shareIntent is final so the callback can capture it.
                PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(), perssioin, new PermissionCallBack() {
                    @Override
                    public void onSucessed(Bundle bundle) {
                        try {
                            // Always writes to the same file name at the external storage root, so
                            // each image share overwrites the previous one.
                            BitmapUtils.saveBitmapToFile(mBitmap, Environment.getExternalStorageDirectory().getCanonicalPath() + "/shot_more_share.png");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            shareIntent.setAction(Intent.ACTION_SEND);
                            Uri data = null;
                            int appTargetSDK = HybridCore.getInstance().getContext().getApplicationInfo().targetSdkVersion;
                            if (appTargetSDK < Build.VERSION_CODES.N || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                data = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/shot_more_share.png"));
                            } else {
                                try {
                                    String path = MediaStore.Images.Media.insertImage(HybridCore.getInstance().getContext().getContentResolver(), Environment.getExternalStorageDirectory().getCanonicalPath() + "/shot_more_share.png", "", null);
                                    data = Uri.parse(path);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, data);
                            shareIntent.setType("image/*");
                            mContext.startActivity(Intent.createChooser(shareIntent, "分享到："));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailed(Bundle bundle) {
                        // If storage permission is denied, the user sees a toast and nothing is
                        // shared.
                        MessageUtils.showToast(mContext, "未获取读写权限！");
                    }
                });
            } else {
                // Text-only shares start ACTION_SEND directly, without wrapping it in a chooser.
                shareIntent.setType("text/plain");
                mContext.startActivity(shareIntent);
            }
        }
    }

    @Override
    public void init(Context context, JSONObject extension) {

    }

    @Override
    public void setShareCallBack(IShareCallBack callBack) {

    }

}
