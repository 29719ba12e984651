/*
 * Runs the permission flow shared by both dialog hosts, walking the bean list one entry at a time
 * through currentShowTipIndex. For each bean it does one of four things: skips it if already
 * granted, handles a permanent denial read from the cache, folds a weaker same-group permission
 * into its stronger partner, or asks the system and shows the bean's hint. The system answer
 * arrives in onRequestPermissionsResult, which records the status and then either shows the
 * go-to-settings panel or moves on. When the index passes the end, each bean's status is copied to
 * its weak children, the list goes to the callback and the host is dismissed.
 */
package com.wellebex.gmubase.utils.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.wellebex.gmubase.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * 申请权限弹出框
 */
final class PermissionRequestDialogHolder {

    /**
     * Host through which the flow checks, requests and dismisses.
     */
    private IDialogFragment dialogFragment;

    private LinearLayout tipGroup;
    private TextView tipTitleTv;
    private TextView tipContextTv;

    private LinearLayout settingGroup;

    private TextView settingTipTv;

    private TextView settingTipTitleTv;

    private TextView settingCancelTv;

    private TextView settingGoToTv;

    private ArrayList<PermissionBean> permissionBeans;

    /**
     * Static, so one callback is shared by every holder, and the most recent setPermissionCallback
     * call on any holder replaces it.
     */
    private static IPermissionCallback permissionCallback;

    /**
     * Index of the bean being handled. It only ever increases, and reaching permissionBeans.size()
     * ends the flow.
     */
    private int currentShowTipIndex = 0;

    /**
     * Code used to filter system results. A result with any other code only hides the hint.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;
    public static final String ARGUMENT_KEY_PERMISSION_BEANS = "permission_beans";

    /**
     * Maps a weaker permission to the stronger one in its group. When both are listed, the weaker
     * one is requested together with the stronger one rather than on its own.
     */
    private static final HashMap<String, String> SAME_GROUP_PERMISSION = new HashMap<>();

    static {
        SAME_GROUP_PERMISSION.put(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SAME_GROUP_PERMISSION.put(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public PermissionRequestDialogHolder(IDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    public PermissionRequestDialogHolder(IDialogFragment dialogFragment, ArrayList<PermissionBean> permissionBeans) {
        this.dialogFragment = dialogFragment;
        this.permissionBeans = permissionBeans;
    }

    public void setPermissionCallback(IPermissionCallback permissionCallback) {
        PermissionRequestDialogHolder.permissionCallback = permissionCallback;
    }

    public void setPermissionBeans(ArrayList<PermissionBean> permissionBeans) {
        this.permissionBeans = permissionBeans;
    }

    /**
     * Must run before onActivityCreated, because the flow writes to these views.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hlgb_permission_dialog, container, false);
        tipGroup = rootView.findViewById(R.id.tip_ll);
        tipTitleTv = rootView.findViewById(R.id.tip_title_tv);
        tipContextTv = rootView.findViewById(R.id.tip_content_tv);
        settingGroup = rootView.findViewById(R.id.guide_to_setting_ll);
        settingTipTv = rootView.findViewById(R.id.setting_tip_tv);
        settingTipTitleTv = rootView.findViewById(R.id.setting_tip_title_tv);
        settingCancelTv = rootView.findViewById(R.id.setting_cancel_tv);
        settingGoToTv = rootView.findViewById(R.id.setting_go_to_tv);
        return rootView;
    }

    /**
     * Starts the flow; the host calls it once its activity exists.
     */
    public void onActivityCreated() {
        showToastAndRequestPermission();
    }

    /**
     * 显示权限提示toast界面和请求权限
     */
    private void showToastAndRequestPermission() {

        // A missing, empty or finished list goes straight to the result callback and dismissal.
        if (permissionBeans == null
                || permissionBeans.isEmpty()
                || currentShowTipIndex >= permissionBeans.size()) {
            callbackResultAndDismissDialog();
            return;
        }
        PermissionBean currentBean = permissionBeans.get(currentShowTipIndex);

        // 判断是否已经被授予同意或者永久拒绝，如果是则不再弹出toast提示
        if (dialogFragment.checkPermission(currentBean.getPermission())) {
            // A granted bean is cached and skipped without showing a hint.
            currentBean.setPermissionStatus(PermissionBean.PERMISSION_GRANTED);
            PermissionUtils.savePermissionStatusCache(currentBean.getPermission(), PermissionBean.PERMISSION_GRANTED);
            currentShowTipIndex++;
            showToastAndRequestPermission();
        } else if (PermissionUtils.getPermissionStatusCache(currentBean.getPermission()) == PermissionBean.PERMISSION_PERMANENT_DENIED) {
            currentBean.setPermissionStatus(PermissionBean.PERMISSION_PERMANENT_DENIED);
            if (currentBean.isGuideToSettingIfPermanentDenied()) {
                showGuideToSetting(currentBean);
            } else {
                currentShowTipIndex++;
                showToastAndRequestPermission();
            }
        } else if (hasGroupPermission(currentBean)) {
            currentShowTipIndex++;
            showToastAndRequestPermission();
        } else {
            // 申请权限
            dialogFragment.requestPermissions(PERMISSION_REQUEST_CODE, currentBean.getRequestPermissions());
            // The hint appears right after the system prompt is launched and is hidden again when
            // the result arrives.
            showPermissionToastView(currentBean);
        }
    }

    /**
     * 显示权限申请提示
     */
    private void showPermissionToastView(PermissionBean currentBean) {
        // INVISIBLE hides the hint area but keeps its space in the layout.
        if (TextUtils.isEmpty(currentBean.getToastTitle())) {
            tipGroup.setVisibility(View.INVISIBLE);
        } else {
            tipGroup.setVisibility(View.VISIBLE);
        }
        tipTitleTv.setText(currentBean.getToastTitle());
        tipContextTv.setText(currentBean.getToastMessage());
    }

    private void hidePermissionToastView() {
        tipGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * 引导至APP设置页面
     */
    private void showGuideToSetting(PermissionBean currentBean) {

        // The hint is hidden while this panel shows. An empty tip text leaves whatever text the
        // view already holds.
        settingGroup.setVisibility(View.VISIBLE);
        hidePermissionToastView();
        if (!TextUtils.isEmpty(currentBean.getGotoSettingTipMessage())) {
            settingTipTv.setText(currentBean.getGotoSettingTipMessage());
        }
        if (!TextUtils.isEmpty(currentBean.getGotoSettingTipTitle())) {
            settingTipTitleTv.setText(currentBean.getGotoSettingTipTitle());
        }
        // Cancel keeps the status already set on the bean.
        settingCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuideToSettingView();
                currentShowTipIndex++; //显示下一条权限申请，没有时则回调
                showToastAndRequestPermission();
            }
        });
        // Ends the whole flow at once. Beans after this one are reported with whatever status they
        // already carry.
        settingGoToTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBean.setPermissionStatus(PermissionBean.PERMISSION_PERMANENT_DENIED);
                currentBean.setUserSelectGuideToSetting(true);
                PermissionUtils.savePermissionStatusCache(currentBean.getPermission(), PermissionBean.PERMISSION_PERMANENT_DENIED);
                gotoSetting();
                callbackResultAndDismissDialog();
            }
        });
    }

    private void hideGuideToSettingView() {
        settingGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * Judges the current bean by grantResults[0], which belongs to its main permission because
     * getRequestPermissions puts that permission first.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        hidePermissionToastView();
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A result that arrives after the list is finished only closes the host, without any
            // callback.
            if (permissionBeans == null || currentShowTipIndex >= permissionBeans.size()) {
                if (dialogFragment != null) {
                    dialogFragment.dismissDialog();
                }
                return;
            }
            PermissionBean currentPermissionBean = permissionBeans.get(currentShowTipIndex);
            // An empty result array ends the flow and reports the statuses gathered so far.
            if (grantResults.length == 0) {
                callbackResultAndDismissDialog();
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 权限申请成功授权
                currentPermissionBean.setPermissionStatus(PermissionBean.PERMISSION_GRANTED);
                PermissionUtils.savePermissionStatusCache(currentPermissionBean.getPermission(), PermissionBean.PERMISSION_GRANTED);
                currentShowTipIndex++;
                showToastAndRequestPermission();
            } else {
                //失败，且未被永久拒绝
                if (ActivityCompat.shouldShowRequestPermissionRationale(dialogFragment.getCurrentActivity(), currentPermissionBean.getPermission())) {
                    currentPermissionBean.setPermissionStatus(PermissionBean.PERMISSION_DENIED);
                    // The DENIED status is cached, so a later run requests this permission again.
                    PermissionUtils.savePermissionStatusCache(currentPermissionBean.getPermission(), PermissionBean.PERMISSION_DENIED);
                    if (currentPermissionBean.isGuideToSettingIfDenied()) {
                        showGuideToSetting(currentPermissionBean);
                    } else {
                        currentShowTipIndex++;
                        showToastAndRequestPermission();
                    }
                } else {
                    // No rationale after a denial is treated as permanent. It is cached so a later
                    // run skips the system prompt, as handled in showToastAndRequestPermission.
                    currentPermissionBean.setPermissionStatus(PermissionBean.PERMISSION_PERMANENT_DENIED);
                    PermissionUtils.savePermissionStatusCache(currentPermissionBean.getPermission(), PermissionBean.PERMISSION_PERMANENT_DENIED);
                    if (currentPermissionBean.isGuideToSettingIfPermanentDenied()) {
                        showGuideToSetting(currentPermissionBean);
                    } else {
                        currentShowTipIndex++;
                        showToastAndRequestPermission();
                    }
                }
            }
        }
    }

    /**
     * 回调所有做权限申请的方法，并关闭本界面
     */
    private void callbackResultAndDismissDialog() {
        // With no callback or no beans nothing is reported, but the host is still dismissed.
        if (permissionCallback != null && permissionBeans != null && !permissionBeans.isEmpty()) {
            for (PermissionBean permissionBean : permissionBeans) {
                ArrayList<PermissionBean> weakPermissionBeans = permissionBean.getSameGroupWeakPermissionList();
                if (weakPermissionBeans != null) {
                    for (PermissionBean weakPermissionBean : weakPermissionBeans) {
                        // Weak children take their partner's status because they were answered in
                        // the same system request.
                        weakPermissionBean.setPermissionStatus(permissionBean.getPermissionStatus());
                    }
                }
            }
            permissionCallback.onPermissionResult(permissionBeans);
        }
        dialogFragment.dismissDialog();
    }

    /**
     * 是否包含权限申请组的权限，包含则从同意权限检查中排除同组的权限
     */
    private boolean hasGroupPermission(PermissionBean permissionBean) {
        // Only map keys, the weaker permissions, can be folded into a partner; a stronger
        // permission is never attached to another bean.
        if (SAME_GROUP_PERMISSION.containsKey(permissionBean.getPermission())) {
            for (PermissionBean groupPermissionBean : permissionBeans) {
                if (Objects.equals(SAME_GROUP_PERMISSION.get(permissionBean.getPermission()), groupPermissionBean.getPermission())) {
                    // The first listed bean that holds the partner permission receives this bean.
                    groupPermissionBean.addSameGroupWeakPermission(permissionBean);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 跳转设置界面
     */
    private void gotoSetting() {
        // Opens this app's details page in system settings. The caller dismisses the dialog right
        // away, without waiting for the user to come back.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + dialogFragment.getCurrentActivity().getPackageName());
        intent.setData(uri);
        dialogFragment.getCurrentActivity().startActivity(intent);
    }
}
