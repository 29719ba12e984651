/*
 * Shows a title-less loading dialog: an inflated loading layout, 140 dp square, centered in a
 * transparent container that fills the window, and it consumes touch and key events itself.
 */
package com.wellebex.videogmu.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.wellebex.videogmu.R;

public class CompressDialog extends Dialog {

    public CompressDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since window features must be requested before content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout rootLL = new LinearLayout(getContext());
        LinearLayout.LayoutParams lpRootLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpRootLL.gravity = Gravity.CENTER;
        rootLL.setLayoutParams(lpRootLL);
        rootLL.setBackgroundColor(Color.TRANSPARENT);

        View dialogContentView = View.inflate(getContext(), R.layout.hlvd_compress_loading, null);

        // Converts 140 dp to pixels; at density 2.0 the loading view is 280 by 280 pixels.
        float scale = getContext().getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lpLoadingView = new LinearLayout.LayoutParams((int) (scale * 140), (int) (scale * 140));
        lpLoadingView.gravity = Gravity.CENTER;
        dialogContentView.setLayoutParams(lpLoadingView);
        rootLL.addView(dialogContentView);

        setContentView(rootLL);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true without calling Dialog's own handler, so touches reaching the dialog are
        // consumed here.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, including back, without reaching Dialog's default key
        // handling.
        return true;
    }
}
