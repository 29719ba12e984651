/*
 * Builds a two-button confirmation dialog from a layout that the constructor inflates once, then
 * wraps that same view in a new non-cancelable AlertDialog on each show call. The colour setters
 * change the inflated text views, so their effect carries over to later shows. The left button
 * dismisses the dialog and notifies the OnConfirmListener; the right button only dismisses it.
 * dismiss closes the dialog that show created most recently.
 */
package com.wellebex.gmubase.widget.dialog;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.utils.GmuUtils;

/**
 * 自定义提示框控件
 */
public class HLConfirmDialog {
    private Activity activity;
    private AlertDialog dialog;
    private final View view;
    private TextView text;
    private TextView confirm;
    private TextView cancel;
    /**
     * Divider between the two buttons. It is hidden whenever either button is hidden, so a single
     * button stands alone.
     */
    private final View sperate;

    public HLConfirmDialog(Activity context) {
        activity = context;
        view = View.inflate(activity, R.layout.hlgb_confirm_dialog, null);
        text = (TextView) view.findViewById(R.id.hlgb_cd_text);
        confirm = (TextView) view.findViewById(R.id.hlgb_cd_confirm);
        cancel = (TextView) view.findViewById(R.id.hlgb_cd_cancel);
        sperate = view.findViewById(R.id.hlgb_cd_sperate);
    }

    public void setContentColor(String color) {
        if (text != null) {
            try {
                // Color.parseColor throws on input such as "#12345" (five digits), and the catch
                // leaves the current colour as it is.
                text.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                //如果color格式不对，颜色不变
            }
        }
    }

    public void setButtonTextColor(String color) {
        if (confirm != null) {
            try {
                confirm.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                //如果color格式不对，颜色不变
            }
        }
        if (cancel != null) {
            try {
                cancel.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                //如果color格式不对，颜色不变
            }
        }
    }

    public void show(String content, String leftBtnText, String rightBtnText, final OnConfirmListener confirmListener) {
        // Null or empty content keeps the text from the layout or from an earlier show.
        if (!TextUtils.isEmpty(content)) {
            text.setText(content);
        }

        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        dialog.show();
        // The view is reused across calls and may still be attached to the previous dialog's
        // window. Detaching it first avoids the "child already has a parent"
        // IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog.setContentView(view);
        // A transparent window background means only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // 宽度为屏幕的3/4
        dialog.getWindow().setLayout(GmuUtils.getCurrScreenWidth(activity) / 4 * 3, ActionBar.LayoutParams.WRAP_CONTENT);

        if (!TextUtils.isEmpty(leftBtnText)) {
            confirm.setText(leftBtnText);
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismisses before the callback runs, so the listener runs with the dialog
                    // already closing. The listener may be null.
                    dialog.dismiss();
                    if (confirmListener != null)
                        confirmListener.onConfirmClick();

                }
            });
        } else {
            // A null or empty label hides the button instead of showing it blank.
            confirm.setVisibility(View.GONE);
            sperate.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rightBtnText)) {
            cancel.setText(rightBtnText);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else {
            cancel.setVisibility(View.GONE);
            sperate.setVisibility(View.GONE);
        }

    }

    public void dismiss() {
        // Clears the field only when the dialog is showing. A button press dismisses the dialog
        // without clearing this field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }

    public interface OnConfirmListener {
        void onConfirmClick();
    }

}
