package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 加载中对话框（可在任意线程调用）
 */
public class DialogUtils {

    private static DialogUtils mInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mDialog;

    private DialogUtils() {
    }

    public static synchronized DialogUtils getInstance() {
        if (mInstance == null) {
            mInstance = new DialogUtils();
        }
        return mInstance;
    }

    public void showDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                dismiss();
                mDialog = new ProgressDialog(activity);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        });
    }

    public void dismissDialog() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                try {
                    mDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 所属 Activity 已销毁
                }
            }
            mDialog = null;
        }
    }
}
