/*
 * Shows a CompressDialog inside its own borderless activity, so the dialog can be opened from any
 * Context and closed from static code. openDialogPage starts the activity, and onCreate records it
 * in the static activity field and shows the shared static dialog. closeDialog dismisses that
 * dialog and finishes whichever instance was recorded last. Both static fields are shared by all
 * instances, and the page is pushed to and popped from the HybridCore page manager.
 */
package com.wellebex.videogmu.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.videogmu.view.CompressDialog;

public class LoadingDialogActivity extends AppCompatActivity {

    private static CompressDialog progressDialog = null;
    private static LoadingDialogActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate with zero animations, so the page appears without a
        // transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        activity = this;
        // Must follow the assignment above, since displayProgressDialog reads the static activity
        // field.
        displayProgressDialog(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // The window takes 90% of the display width; for example, 1080 px gives 972.
        p.width = (int) (d.getWidth() * 0.9);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        HybridCore.getInstance().getPageManager().pushPage(LoadingDialogActivity.this, LoadingDialogActivity.class.getSimpleName(), false);
    }

    private void displayProgressDialog(Context context) {
        // An existing dialog is reused, even one built with an earlier instance's context.
        if (progressDialog == null) {
            progressDialog = new CompressDialog(context);
        }
        if (activity.isFinishing()) {
            return;
        }
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void openDialogPage(Context context) {
        Intent intent = new Intent(context, LoadingDialogActivity.class);
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void closeDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        HybridCore.getInstance().getPageManager().popPage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recently created instance clears the shared dialog, so destroying an older
        // one leaves a newer one's dialog showing.
        if (activity == this) {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        HybridCore.getInstance().getPageManager().popPage(this);
    }
}
