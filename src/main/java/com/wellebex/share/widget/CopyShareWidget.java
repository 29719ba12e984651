/*
 * Copies the share URL, or the title when no URL is set, to the system clipboard as plain text and
 * confirms with a toast. share reads mUrl, mTitle and mContext, so setParams must run first; init
 * and setShareCallBack do nothing, so no callback reports the result.
 */
package com.wellebex.share.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.R;
import com.wellebex.share.utils.MessageUtils;

import org.json.JSONObject;

/**
 * <功能描述> 复制链接
 */

public class CopyShareWidget extends AbstractShareWidget implements IShareWidget {
    private static final String TAG = CopyShareWidget.class.getSimpleName();

    public CopyShareWidget(String name) {
        mWidgetName = name;
    }
    public CopyShareWidget(String name,int iconId) {
        mWidgetName = name;
        mWidgetIcon= iconId;
    }

    @Override
    public void share() {
        // The URL takes precedence over the title; if both are null or empty, nothing is copied
        // and no toast appears.
        if (!TextUtils.isEmpty(mUrl)) {
            copyToDataClipboard(mUrl);
        } else if (!TextUtils.isEmpty(mTitle)) {
            copyToDataClipboard(mTitle);
        }
    }

    private void copyToDataClipboard(String txt) {
        ClipboardManager cbm = (ClipboardManager) (mContext.getSystemService(Context.CLIPBOARD_SERVICE));
        // If the clipboard service is unavailable, the copy and the toast are both skipped without
        // any error.
        if (cbm != null) {
            // "copy" is only the clip's label; the clipboard content is txt.
            ClipData clip = ClipData.newPlainText("copy", txt);
            cbm.setPrimaryClip(clip);
            MessageUtils.showToast(mContext, mContext.getString(R.string.hlgb_copied));
        }
    }

    @Override
    public void init(Context context, JSONObject data) {

    }

    @Override
    public void setShareCallBack(IShareCallBack callBack) {

    }

}
