package com.wellebex.servicegmu.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.utils.SharedPreferencesManager;

/**
 * 应用升级提示框。按钮的点击监听由 UpdateDialogHelper.registListener 注册。
 * type 2：确认框（立即更新/暂不更新），选择暂不更新后 ignoreNotifyDay 天内同一版本不再提示；
 * type 3：强制升级提示框，只有确认按钮，不能关闭。
 */
public class UpdateDialogActivity extends Activity {
    private static final int TYPE_FORCE = 3;
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_POSITIVE_TEXT = "positiveText";
    private static final String EXTRA_NEGATIVE_TEXT = "negativeText";
    private static final String EXTRA_IGNORE_NOTIFY_DAY = "ignoreNotifyDay";

    private AlertDialog mDialog;

    public static void openDialogPage(Context context, int type, String title, String message, String positiveText, String negativeText) {
        openDialogPage(context, type, title, message, positiveText, negativeText, 0);
    }

    public static void openDialogPage(Context context, int type, String title, String message, String positiveText, String negativeText,
                                      int ignoreNotifyDay) {
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_POSITIVE_TEXT, positiveText);
        intent.putExtra(EXTRA_NEGATIVE_TEXT, negativeText);
        intent.putExtra(EXTRA_IGNORE_NOTIFY_DAY, ignoreNotifyDay);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final int type = intent.getIntExtra(EXTRA_TYPE, TYPE_FORCE);
        final int ignoreNotifyDay = intent.getIntExtra(EXTRA_IGNORE_NOTIFY_DAY, 0);
        String negativeText = intent.getStringExtra(EXTRA_NEGATIVE_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra(EXTRA_TITLE))
                .setMessage(intent.getStringExtra(EXTRA_MESSAGE))
                .setCancelable(false)
                .setPositiveButton(intent.getStringExtra(EXTRA_POSITIVE_TEXT), null);
        if (type != TYPE_FORCE && !TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, null);
        }
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 强制升级时提示框保持显示
                        if (type != TYPE_FORCE) {
                            close();
                        }
                        DialogInterface.OnClickListener listener = UpdateDialogHelper.getInstance().getPositiveListener();
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
                View negativeButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ignoreNotifyDay > 0) {
                                SharedPreferencesManager.setPreferenceValue("live_notify_time",
                                        System.currentTimeMillis() + ignoreNotifyDay * ONE_DAY);
                            }
                            close();
                            DialogInterface.OnClickListener listener = UpdateDialogHelper.getInstance().getNegativeListener();
                            if (listener != null) {
                                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
                }
            }
        });
        mDialog.show();
    }

    private void close() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // 须通过按钮选择
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
