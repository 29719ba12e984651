/*
 * Shows a short centered toast, and keeps at most one confirmation alert dialog open across
 * callers through a static field. showDialog clears the stored dialog if its Activity has
 * finished. It builds a new dialog only when none is stored and the target Activity is not
 * finishing; otherwise the message is dropped.
 */
package com.wellebex.share.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

public class MessageUtils {
    /**
     * Shared by every caller. It is cleared by the dialog's button or by the finished-Activity
     * check.
     */
    private static AlertDialog mAlertDialog = null;

    /**
     * 显示ToastMessage
     * @param content    消息内容
     */
    public static void showToast(Context context, String content) {

        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        // Centered, shifted 20 px down.
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.show();
    }

    /**
     * 显示Dialog
     * @param msg        消息内容
     * @param listener    确定之后的回调函数
     * @param title            标题
     * @param btnConfirm        确定按钮标题
     */
    public static void showDialog(final Context mainActivity, String msg,
                                  final DialogInterface.OnClickListener listener, String title, String btnConfirm) {

        // 上一个对话框所属的Activity已经finish, 则不再视为打开
        if (mAlertDialog != null && ActivityUtils.isActivityFinished(
                ((ContextWrapper) mAlertDialog.getContext()).getBaseContext())) {
            // The dialog's context is unwrapped one level to reach the Activity it was built with.
            // That Activity has finished, so the stale reference no longer blocks new dialogs.
            mAlertDialog = null;
        }

        // 对话框没有打开的情况下, 且Activity没有finish
        if(mAlertDialog == null && !ActivityUtils.isActivityFinished(mainActivity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title).setMessage(msg);

            // The confirm text is placed on the negative button, which is the only button.
            builder.setNegativeButton(btnConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared before the listener runs, so the listener can open the next dialog.
                    mAlertDialog = null;
                    dialog.dismiss();
                    if (listener != null)
                        listener.onClick(dialog, which);
                }
            });

            // Not cancelable by back or outside touch, so the button is the only user path that
            // clears mAlertDialog.
            builder.setCancelable(false);
            mAlertDialog = builder.show();
            mAlertDialog.setCanceledOnTouchOutside(false);
        }
    }
}
