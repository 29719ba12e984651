package com.wellebex.gmubase.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.manager.HybridCore;

import java.util.ArrayList;

/**
 * 权限申请入口：弹出权限申请dialog逐个申请权限，并缓存每个权限最近的申请结果
 */
public class PermissionUtils {

    private static final String PERMISSION_STATUS_CACHE = "light_permission_status_cache";
    private static final String DIALOG_TAG = "light_permission_request_dialog";

    public static void requestPermission(Activity activity, String permission, IPermissionCallback callback) {
        requestPermission(activity, new PermissionBean(permission), callback);
    }

    public static void requestPermission(final Activity activity, PermissionBean permissionBean, final IPermissionCallback callback) {
        if (activity == null || permissionBean == null) {
            return;
        }
        final ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
        permissionBeans.add(permissionBean);
        // the dialog answers while the fragment manager runs its own transactions (onActivityCreated):
        // hand the answer on after them, so that the caller may add fragments or start activities
        final IPermissionCallback afterDialog = callback == null ? null : new IPermissionCallback() {
            @Override
            public void onPermissionResult(final ArrayList<PermissionBean> results) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPermissionResult(results);
                    }
                });
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Bundle arguments = new Bundle();
                arguments.putParcelableArrayList(PermissionRequestDialogHolder.ARGUMENT_KEY_PERMISSION_BEANS, permissionBeans);
                if (activity instanceof FragmentActivity) {
                    PermissionRequestAndroidxDialog dialog = new PermissionRequestAndroidxDialog();
                    dialog.setArguments(arguments);
                    dialog.setPermissionCallback(afterDialog);
                    dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), DIALOG_TAG);
                } else {
                    PermissionRequestNonAndroidxDialog dialog = new PermissionRequestNonAndroidxDialog();
                    dialog.setArguments(arguments);
                    dialog.setPermissionCallback(afterDialog);
                    dialog.show(activity.getFragmentManager(), DIALOG_TAG);
                }
            }
        });
    }

    /**
     * 缓存权限申请结果
     *
     * @param status {@link PermissionBean.PermissionStatus}
     */
    public static void savePermissionStatusCache(String permission, @PermissionBean.PermissionStatus int status) {
        SharedPreferences sp = getCacheSharedPreferences();
        if (sp != null) {
            sp.edit().putInt(permission, status).apply();
        }
    }

    /**
     * 读取缓存的权限申请结果，无缓存时为 {@link PermissionBean#PERMISSION_DENIED}
     */
    public static int getPermissionStatusCache(String permission) {
        SharedPreferences sp = getCacheSharedPreferences();
        if (sp == null) {
            return PermissionBean.PERMISSION_DENIED;
        }
        return sp.getInt(permission, PermissionBean.PERMISSION_DENIED);
    }

    private static SharedPreferences getCacheSharedPreferences() {
        Context context = HybridCore.getInstance() == null ? null : HybridCore.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PERMISSION_STATUS_CACHE, Context.MODE_PRIVATE);
    }
}
