package com.wellebex.servicegmu.download;

import android.content.DialogInterface;

/**
 * 保存升级提示框（UpdateDialogActivity）按钮的点击监听
 */
public class UpdateDialogHelper {

    private static UpdateDialogHelper mInstance;

    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    private UpdateDialogHelper() {
    }

    public static synchronized UpdateDialogHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateDialogHelper();
        }
        return mInstance;
    }

    public void registListener(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        mPositiveListener = positiveListener;
        mNegativeListener = negativeListener;
    }

    DialogInterface.OnClickListener getPositiveListener() {
        return mPositiveListener;
    }

    DialogInterface.OnClickListener getNegativeListener() {
        return mNegativeListener;
    }
}
