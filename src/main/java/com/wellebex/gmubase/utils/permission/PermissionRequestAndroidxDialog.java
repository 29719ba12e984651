/*
 * Hosts the shared request flow in a full-screen AndroidX DialogFragment that the user cannot
 * cancel. onCreate reads the beans from the fragment arguments and gives them, with the callback,
 * to a PermissionRequestDialogHolder. The holder builds the view, and the flow starts once
 * onActivityCreated runs. The IDialogFragment methods carry out the holder's checks, requests and
 * dismissal through this fragment, and system results are passed back to the holder.
 */
package com.wellebex.gmubase.utils.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.wellebex.gmubase.R;

import java.util.ArrayList;

/**
 * 适用androidx包的权限申请dialog
 */
public final class PermissionRequestAndroidxDialog extends DialogFragment implements IDialogFragment {

    private PermissionRequestDialogHolder requestHolder;

    private IPermissionCallback permissionCallback;

    /**
     * Must be called before onCreate, which passes the callback to the holder; a later call never
     * reaches the holder.
     */
    public void setPermissionCallback(IPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
        // Arguments must hold the bean list under ARGUMENT_KEY_PERMISSION_BEANS; if no arguments
        // Bundle was set, getArguments() returns null and this line throws.
        permissionBeans = getArguments().getParcelableArrayList(PermissionRequestDialogHolder.ARGUMENT_KEY_PERMISSION_BEANS);
        requestHolder = new PermissionRequestDialogHolder(this);
        requestHolder.setPermissionBeans(permissionBeans);
        requestHolder.setPermissionCallback(permissionCallback);
        // Back presses and outside taps cannot close the dialog, so the holder's flow decides when
        // it closes.
        setCancelable(false);
    }

    private ArrayList<PermissionBean> permissionBeans;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return requestHolder.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestHolder.onActivityCreated();
    }

    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public boolean checkPermission(String permission) {
        return ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Swaps the holder's argument order to match the fragment's own requestPermissions, so the
     * answer comes back in onRequestPermissionsResult below.
     */
    @Override
    public void requestPermissions(int requestCode, String[] requestPermission) {
        requestPermissions(requestPermission, requestCode);
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on after super so the holder can record the outcome and move to the next bean.
        requestHolder.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
