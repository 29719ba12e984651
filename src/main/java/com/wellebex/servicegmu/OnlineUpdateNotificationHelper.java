/*
 * Shows the toasts, alert and confirm dialogs, system notice and full-screen loading overlay used
 * by light apps, all through static methods and static state. sAlertDialog tracks the current
 * in-app alert: showSystemNotificationDialog and alert return early while it is set, and button
 * handlers plus clearOnDismiss reset it. The loading overlay pairs sLoadingDialog with the
 * sShowLoadingDialog flag, so a dismissProgressDialog call made before a delayed show fires
 * cancels that show. confirmDialog and alertDialog work differently: they register listeners with
 * UpdateDialogHelper and open UpdateDialogActivity using HybridCore's context.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.servicegmu.download.UpdateDialogActivity;
import com.wellebex.servicegmu.download.UpdateDialogHelper;

public final class OnlineUpdateNotificationHelper {
     

    /** alert type dialog */
    private static AlertDialog sAlertDialog;
    
    /** 轻应用loading */
    private static Dialog sLoadingDialog;
    /**
     * True from showProgressDilalog until dismissProgressDialog. The posted runnable reads this
     * flag at run time, so a dismiss made during the delay keeps the overlay from appearing.
     */
    private static boolean sShowLoadingDialog;
    
    /** 延迟弹出loading */
    private static Handler sHanderIdle;
    

    /**
     * 显示Toast消息
     * 
     * @param context
     * @param message 消息内容
     */
    public static void showMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centred on screen and shifted 20 pixels down from the centre.
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.show();
    }
    
    /**
     * 轻应用专用-显示系统公告通知
     * 
     * @param context
     * @param content 内容
     */
    public static void showSystemNotificationDialog(final Context context, String content) {
        
        // Only one tracked alert at a time. A request made while one is showing is dropped, not
        // queued.
        if(sAlertDialog != null){
            return;
        }
        
        if(TextUtils.isEmpty(content)) {
            return;
        }
        
        // A null context counts as finished. A non-Activity context, such as the application,
        // passes this check.
        if (isActivityFinished(context)) {
            return;
        }
        
        final View contentView = View.inflate(context, R.layout.hlsc_qii_widget_system_notification, null);
        TextView systemNotificationContent =  (TextView) contentView.findViewById(R.id.system_notification_content);
        systemNotificationContent.setText(content);
        
        // Builder.show() creates and displays a default dialog first. setContentView then replaces
        // its whole content, so only the custom notification layout is visible.
        sAlertDialog = new AlertDialog.Builder(context).show();
        sAlertDialog.setContentView(contentView);
        sAlertDialog.setCanceledOnTouchOutside(false);
        // Frees the sAlertDialog slot however the dialog closes, for example by the back key, not
        // only through the button below.
        clearOnDismiss(sAlertDialog);
        sAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.hlsc_x_style_rounded_rectangle_system_notification);
        
        contentView.findViewById(R.id.system_notification_button).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Clearing the field lets the next notification or alert be shown.
                if(sAlertDialog != null) {
                    sAlertDialog.dismiss();
                    sAlertDialog = null;
                }
            }
        });
    }
    
    /**
     * 显示轻应用的loading页面
     * 
     * @param activity
     * @param sClew
     * @param isOneSecond 是否要延迟一秒再显示
     */
    public static void showProgressDilalog(final Activity activity, final String sClew, final boolean isOneSecond) {
        // Delay in milliseconds: 0 posts the show to run on the next handler pass, and 1000 waits
        // one second.
        int showDelayEndTime = 0;
        if (isOneSecond) {
            showDelayEndTime = 1000;
        }

        final Context application = activity.getApplicationContext();
        // Returns when an overlay already exists, so at most one overlay is shown at a time.
        if (application == null || sLoadingDialog != null) {
            return;
        }

        if (activity == null || activity.isFinishing()) {
            return;
        }
        
        // Created lazily without a Looper argument, so the handler binds to the looper of the
        // thread that makes the first call, and all later shows run on that thread.
        if (sHanderIdle == null) {
            sHanderIdle = new Handler();
        }
        
        // Set before posting, so the runnable sees true unless dismissProgressDialog clears it in
        // between.
        sShowLoadingDialog = true;
        
        Runnable showProgressdialogRunnable = new Runnable() {
            public void run() {
                
                // For example, with isOneSecond true and a dismiss 300 ms later, the flag is false
                // when this runs and nothing is shown.
                if (sShowLoadingDialog) {
                    
                    if (activity != null && activity.isFinishing()) {
                        return;
                    }
                    
                    // Two quick calls both pass the early check because no dialog exists yet, so
                    // two runnables are posted. The second one finds the first one's dialog here
                    // and returns.
                    if (sLoadingDialog != null) {
                        return;
                    }
                    // -------------------显示对话框----------------------

                    Display display = activity.getWindowManager()
                            .getDefaultDisplay();
                    // 增加loading界面自定义dialog
                    Dialog progressDialog = new Dialog(activity, R.style.hlsc_qii_progress_dialog) {
                        @Override
                        public boolean dispatchKeyEvent(KeyEvent event) {
                            // Releasing the back key goes through dismissProgressDialog so the
                            // static flag and reference are reset too. The event is still passed
                            // on to the default handling.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                    && event.getAction() == KeyEvent.ACTION_UP) {
                                dismissProgressDialog();
                            }
                            return super.dispatchKeyEvent(event);
                        }
                    };

                    Window dialogWindow = progressDialog.getWindow();
                    dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // The window is sized to the full display, so the transparent overlay covers
                    // the whole screen.
                    lp.height = display.getHeight();
                    lp.width = display.getWidth();
                    dialogWindow.setAttributes(lp);

                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);

                    // 设置内容
                    View layout = LinearLayout.inflate(
                            activity, R.layout.hlsc_qii_progress_dialog, null);

                    TextView clew = (TextView) layout.findViewById(R.id.qii_msg_loadding_clew);
                    // With an empty or null sClew, the text from the layout stays as it is.
                    if (!TextUtils.isEmpty(sClew)) {
                        clew.setText(sClew);
                    }
                    // 加载动画
                    View iv = layout.findViewById(R.id.loading_img);
                    Animation hyperspaceJumpAnimation = AnimationUtils
                            .loadAnimation(application,
                                    R.anim.hlsc_loading_animation);
                    iv.startAnimation(hyperspaceJumpAnimation);

                    // Content width is the display width minus 20 pixels; for example, a 1080-wide
                    // display gives 1060.
                    progressDialog.addContentView(layout,
                            new LinearLayout.LayoutParams(display.getWidth() - 20,
                                    LinearLayout.LayoutParams.MATCH_PARENT));

                    // Stored before show() so that calls made during or after showing see the
                    // overlay as present.
                    sLoadingDialog = progressDialog;
                    sLoadingDialog.show();
                }
            }
        };
        
        sHanderIdle.postDelayed(showProgressdialogRunnable, showDelayEndTime);
    }
    
    /**
     * 隐藏轻应用的loading页面
     */
    public static void dismissProgressDialog() {
        
        // The flag is cleared first so that a pending delayed show is cancelled. The reference is
        // nulled even if the dialog was never shown.
        sShowLoadingDialog = false;
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            sLoadingDialog.dismiss();
        }
        sLoadingDialog = null;
    }


    /**
     * 弹出警告框
     * 
     * @param context 当前activity
     * @param message 警告框内容
     */
    public static void alert(final Context context, String message,
            final DialogInterface.OnClickListener listener, String title,
            String negativeText) {
        // Shares the single sAlertDialog slot with the system notification, so neither opens while
        // the other is tracked.
        if (sAlertDialog != null) {
            return;
        }

        if (isActivityFinished(context)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(
                android.R.drawable.ic_dialog_alert);

        builder.setTitle(title).setMessage(message);

        // 设置确定按钮
        DialogInterface.OnClickListener alertOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The slot is cleared before the caller's listener runs, so that listener can open
                // a new alert right away.
                sAlertDialog = null;
                dialog.dismiss();

                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };

        // The dialog cannot be cancelled, so the single button is the only way to close it.
        builder.setCancelable(false);

        // The only button sits in the negative slot, so the caller's listener receives
        // BUTTON_NEGATIVE as which.
        builder.setNegativeButton(negativeText, alertOk);

        sAlertDialog = builder.show();
        sAlertDialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * 确认 对话框
     * @param context
     * @param title
     * @param message
     * @param positiveText
     * @param positiveListener
     * @param negativeText
     * @param negativeListener
     */
    public static void confirmDialog(Context context, int type,String title, String message, 
            String positiveText,
            DialogInterface.OnClickListener positiveListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener) {
        // The listeners are held by UpdateDialogHelper until the dialog page reports a choice. The
        // page opens in mode 2 with the given type, using HybridCore's context.
        UpdateDialogHelper.getInstance().registListener(positiveListener, negativeListener);
        UpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(),2, title, message, positiveText, negativeText, type);
    }
    
    /**
     * 知道了对话框
     * @param context
     * @param message
     * @param positiveListener
     * @param title
     * @param okText
     */
    public static void alertDialog(Context context,String message,
            DialogInterface.OnClickListener positiveListener, 
            String title,String okText) {
        UpdateDialogHelper.getInstance().registListener(positiveListener, null);
        // Opens the same page in mode 3 with an empty negative label, and only a positive listener
        // is registered.
        UpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(),3, title, message, okText, "");
    }

    /**
     * 弹出确认框
     * 
     * @param context 当前activity
     * @param title 标题
     * @param message 内容
     */
    public static void confirm(final Context context, String title, String message,
            String positiveText, final DialogInterface.OnClickListener positiveClick,
            String negativeText, final DialogInterface.OnClickListener negativeClick) {
        
        // Unlike alert, this does not check sAlertDialog, so it opens even while another alert is
        // tracked and then replaces the reference.
        if (isActivityFinished(context)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert);

        builder.setTitle(title).setMessage(message);

        // 设置确定和取消按钮，其中包括点击后的监听器对象
        DialogInterface.OnClickListener alertOkNo = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sAlertDialog = null;
                // The callback is chosen by which. For example, a positive tap with a null
                // positiveClick just closes the dialog.
                if (DialogInterface.BUTTON_POSITIVE == which && positiveClick != null) {
                    positiveClick.onClick(dialog, which);
                } else if (DialogInterface.BUTTON_NEGATIVE == which
                        && negativeClick != null) {
                    negativeClick.onClick(dialog, which);
                }
            }
        };

        // An empty label leaves that button out. If both labels are empty, the dialog has no
        // buttons and closes only by the back key, which clearOnDismiss handles.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, alertOkNo);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, alertOkNo);
        }
        sAlertDialog = builder.show();
        sAlertDialog.setCanceledOnTouchOutside(false);
        clearOnDismiss(sAlertDialog);
    }

    /**
     * 弹出一个带自定义View的dialog
     * 
     * @param context
     * @param view 自定义的view
     * @param title
     * @param positiveText
     * @param positiveClick
     * @param negativeText
     * @param negativeClick
     */
    public static void confirm(final Context context, View view, String title, String message,
            String positiveText, final DialogInterface.OnClickListener positiveClick,
            String negativeText, final DialogInterface.OnClickListener negativeClick) {
        if (isActivityFinished(context)) {
            return;
        }

        AlertDialog.Builder builder = null;
        // With a null view, this behaves like the plain-message confirm.
        if (view == null) {
            builder = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(context).setView(view).setIcon(
                    android.R.drawable.ic_dialog_alert);
        }

        builder.setTitle(title).setMessage(message);

        // 设置确定和取消按钮，其中包括点击后的监听器对象
        DialogInterface.OnClickListener alertOkNo = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed and the slot freed before the caller's listener runs,
                // the same order as the other overload.
                dialog.dismiss();
                sAlertDialog = null;
                if (DialogInterface.BUTTON_POSITIVE == which && positiveClick != null) {
                    positiveClick.onClick(dialog, which);
                } else if (DialogInterface.BUTTON_NEGATIVE == which
                        && negativeClick != null) {
                    negativeClick.onClick(dialog, which);
                }
            }
        };

        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, alertOkNo);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, alertOkNo);
        }
        // Tracked in the shared slot, so a later alert or notification waits until this one
        // closes.
        sAlertDialog = builder.show();
        sAlertDialog.setCanceledOnTouchOutside(false);
        clearOnDismiss(sAlertDialog);

    }

    private static void clearOnDismiss(AlertDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Compares identity, so closing an older dialog does not clear a newer one. For
                // example, after confirm is shown twice, dismissing the first leaves the second
                // tracked.
                if (sAlertDialog == d) {
                    sAlertDialog = null;
                }
            }
        });
    }

    private static boolean isActivityFinished(Context context) {
        
        if(null == context) {
            return true;
        }
        
        // A cast of a non-null reference is never null, so the result is isFinishing() for an
        // Activity and false for any other context.
        return context instanceof Activity ? (null == ((Activity) context) ? true
                : ((Activity) context).isFinishing()) : false;
    }
}
