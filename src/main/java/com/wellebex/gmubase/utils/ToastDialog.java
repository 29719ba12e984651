/*
 * Shows a single shared dialog with an optional message, centered and lightly dimmed, held in a
 * static field. show builds it only when none exists; otherwise it returns the current one
 * unchanged. dismisDialog closes it and clears the field so the next show builds anew, and
 * setAutoDismiss schedules that call on a static Handler.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellebex.gmubase.R;

public class ToastDialog extends Dialog {

    private static ToastDialog dialog;
    /**
     * Created when the class loads, so it is bound to the Looper of that thread, and delayed
     * dismissals run there.
     */
    private static Handler mHandler = new Handler();

    public ToastDialog(Context context) {
        super(context);
    }

    public ToastDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * 更新提示内容
     * @param message
     */
    public void setMessage(CharSequence message) {
        // A null or empty message leaves the old text as it is. A non-empty one also reshows the
        // view that show hides when it has no message.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    /**
     * 显示toast，当前不会自动消失
     * @param context
     * @param message
     * @param cancelable
     */
    public static ToastDialog show(Context context, CharSequence message, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {

        // A call made while a dialog exists ignores message, cancelable and listener and returns
        // the current dialog; setMessage changes its text.
        if(dialog == null) {
            dialog = new ToastDialog(context, R.style.hlgb_Custom_Progress);
            dialog.setTitle("");
            dialog.setContentView(R.layout.hlgb_toast_dialog);
            if (message == null || message.length() == 0) {
                dialog.findViewById(R.id.message).setVisibility(View.GONE);
            } else {
                ((TextView) dialog.findViewById(R.id.message)).setText(message);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.2f;
            dialog.getWindow().setAttributes(lp);

            // The context is cast to Activity, so callers pass an Activity. For a finishing
            // activity the dialog is built and stored but not shown, and it stays in the field
            // until dismisDialog runs.
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
        return dialog;
    }

    public static void setAutoDismiss(boolean autoDismiss, long delayedTime) {
        if (autoDismiss) {
            // The runnable dismisses whatever dialog is current when it fires, which may be one
            // shown after this call. autoDismiss false schedules nothing.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismisDialog();
                }
            }, delayedTime);
        }
    }

    public static void dismisDialog() {
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
