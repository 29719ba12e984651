/*
 * Shows a permission explanation panel by adding an inflated layout directly to the Activity's
 * WindowManager. It fills the panel's icon and title from the app's own package info and routes
 * its two buttons to an IOverlayPermissionCallBack. show and dismiss both post their work to the
 * main looper, so they can be called from any thread and run in call order there. The view field
 * links the panel that show adds to the one that dismiss removes. The context is held weakly, so
 * the panel does not keep the Activity alive.
 */
package com.wellebex.gmubase.widget.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;

import java.lang.ref.WeakReference;

public class PermissionTipView {

    private View view;
    /**
     * Because the context is weakly held, each get() can return null once it has been collected.
     */
    private WeakReference<Context> mContext;

    public PermissionTipView(Context context) {
        mContext = new WeakReference(context);
    }

    public void show(int resourceId, IOverlayPermissionCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null root with attachToParent false leaves the view without a parent, which
                // WindowManager.addView requires.
                view = LayoutInflater.from(mContext.get()).inflate(resourceId, null, false);
                // Only an Activity supplies the window manager used below. For any other context
                // the view is inflated and stored but never added.
                if (view != null && mContext.get() instanceof Activity) {
                    ImageView icon = (ImageView) view.findViewById(R.id.permission_overlay_icon);
                    TextView title = (TextView) view.findViewById(R.id.permission_overlay_title);
                    Button btnQuit = (Button) view.findViewById(R.id.permission_overlay_quitbtn);
                    Button btnNext = (Button) view.findViewById(R.id.permission_overlay_nextbtn);
                    Drawable drawable = getDrawable(mContext.get());
                    // If the icon lookup fails, the icon keeps whatever the layout set.
                    if (drawable != null) {
                        icon.setImageDrawable(drawable);
                    }
                    String appName = getAppName(mContext.get());
                    if (appName != null) {
                        // The title reads "<app label> needs the following permissions from you".
                        // If the label lookup fails, the layout's text stays.
                        title.setText(appName + "需要您以下权限");
                    }
                    btnQuit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Neither button removes the panel; the callback, or a later dismiss
                            // call, decides when it goes.
                            if (callBack != null) {
                                callBack.onQuit();
                            }
                        }
                    });
                    btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callBack != null) {
                                callBack.onNext();
                            }
                        }
                    });
                    WindowManager wManager = ((Activity) mContext.get()).getWindowManager();
                    WindowManager.LayoutParams params =
                            new WindowManager.LayoutParams(1000, 256, WindowManager.LayoutParams.WRAP_CONTENT);
                    //android 9适配刘海屏
                    if (android.os.Build.VERSION.SDK_INT >= 28) {
                        // SHORT_EDGES lets the panel lay out into a display cutout along the short
                        // screen edges, a mode available from API 28.
                        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                    wManager.addView(view, params);
                }
            }
        });
    }

    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a view whose context is an Activity was added in show, so the same check
                // selects the window to remove it from. removeViewImmediate detaches the view
                // synchronously.
                if (view != null && view.getContext() != null && view.getContext() instanceof Activity) {
                    ((Activity) view.getContext()).getWindowManager().removeViewImmediate(view);
                }
                // The field is cleared every time, so a second dismiss does nothing.
                view = null;
            }
        });
    }

    /**
     * Returns the application label from the package's own PackageInfo. It returns null if any
     * step throws, including when the context is null.
     */
    public synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the app's icon, or null when the package is not found. Only NameNotFoundException is
     * caught here.
     */
    public synchronized Drawable getDrawable(Context context) {
        Drawable drawable = null;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            drawable = packageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return drawable;
    }

}
