/*
 * A title-less dialog that centers an inflated loading layout, 140 density-independent units
 * square, inside a transparent container that fills the dialog. onKeyDown and onTouchEvent return
 * true for every event and do not call the superclass handling.
 */
package com.wellebex.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.wellebex.gmubase.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout container = new LinearLayout(getContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                  LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams.gravity = Gravity.CENTER;
        container.setLayoutParams(containerParams);
        container.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout loadingView = (LinearLayout) View.inflate(getContext(), R.layout.hlgb_share_loading, null);
        // Density turns dp into pixels. On a screen with density 3.0, 140 dp becomes 420 px on
        // each side.
        float scale = getContext().getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            (int)(scale * 140), (int)(scale * 140));
        layoutParams.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(layoutParams);

        container.addView(loadingView);

        setContentView(container);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as handled without passing it to Dialog's default key handling.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touch events that reach the dialog and skips the superclass handling.
        return true;
    }
}
