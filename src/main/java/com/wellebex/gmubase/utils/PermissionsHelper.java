/*
 * Requests Android runtime permissions through a transparent activity that asks for one permission
 * per launch and relaunches itself for the rest. The static checkPermission overloads skip the
 * flow below API 23 or when nothing is missing. Otherwise they park the callbacks and a chain-wide
 * result map in PermissionToastManager and start the activity with the first permission under
 * "request" and the rest under "requests". Each result ends the chain with onSucessed or onFailed,
 * or launches the next step. A main-thread handler shows caller-supplied toast text per step, and
 * splash-mode denials are timestamped so later splash calls skip recent refusals.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellebex.gmubase.manager.HybridCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;

/**
 * 权限操作类
 *
 */
@Deprecated
public class PermissionsHelper extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    // 请求码
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Request code used when isSplash is set; onRequestPermissionsResult checks it to record
     * denial timestamps, which the plain code 0 never does.
     */
    private static final int PERMISSION_REQUEST_CODE_SPLASH = 1;

    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    public static final String RESULT_PERMISSIONS = "result_permissions"; //权限列表
    public static final String RESULT_GRANTRESULTS = "result_grantresult"; //权限列表授权结果列表
    /**
     * Static list rebuilt by each checkPermission call with the distinct requested permissions;
     * hasAllPermissionsGranted removes every entry that comes back denied.
     */
    private static ArrayList<String> mHasRequestedList;

    /**
     * Set only by the notice dialog's buttons; while true, onResume finishes the activity instead
     * of asking again.
     */
    private boolean isForceClose;

    /**
     * Read from the "isSplash" extra and selects PERMISSION_REQUEST_CODE_SPLASH; later chain steps
     * are launched with it false or absent, so only the first step runs in splash mode.
     */
    private boolean isSplash;            //链式调用标记

    private AlertDialog mNoticeDialog;
    /**
     * True makes the next onResume issue the request; a denied result sets it false, so that
     * resume only re-arms the flag instead of asking again.
     */
    private boolean isRequireCheck; // 是否需要判断权限标记

    /**
     * Single-element array from the "request" extra: the one permission this activity instance
     * asks for.
     */
    private String[] mRequestPermissions;   //当前需要申请的权限
    /**
     * Remaining permissions from the "requests" extra; non-null means another chain step is
     * launched after this result.
     */
    private String[] mNeedCheckPermissions;     //之后需要检测的权限
    private LinearLayout mLayout;

    private String[] mNeedCheckPermissionsToastTitleList;    //需要检测的权限toast提示文案列表
    private String[] mNeedCheckPermissionsToastMessageList;    //需要检测的权限toast提示文案列表


    // dangerous rights  which may have user data privacy touch.
    public static final String[] DANGEROUS_RIGHTS = {
            //--- Storage -----------------------------------------------------------------
            android.Manifest.permission.READ_EXTERNAL_STORAGE,

            //--- Calendar ----------------------------------------------------------------
            android.Manifest.permission.WRITE_CALENDAR,
            android.Manifest.permission.CAMERA,

            //--- Contacts ----------------------------------------------------------------
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.GET_ACCOUNTS,

            //--- Location ----------------------------------------------------------------
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,

            //--- record ----------------------------------------------------------------------
            android.Manifest.permission.RECORD_AUDIO,

            //--- Phone -------------------------------------------------------------------
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.WRITE_CALL_LOG,
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            android.Manifest.permission.USE_SIP,
            android.Manifest.permission.PROCESS_OUTGOING_CALLS,

            //---- Sensors ---------------------------------------------------------------
            android.Manifest.permission.BODY_SENSORS,

            //---- SMS -------------------------------------------------------------------
            android.Manifest.permission.SEND_SMS,
            android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.RECEIVE_WAP_PUSH,
            android.Manifest.permission.RECEIVE_MMS,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,

            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_CALENDAR,
    };

    private static final String EXTRA_PERMISSIONS = "zhumy.permission.extra_permission";  //申请权限

    /**
     * Copied from the "allResultCallbackSuccess" extra; true makes every step continue the chain
     * whatever the user chose and defers the callback to the last step.
     */
    private boolean allResultCallbackSuccess = false;

    /**
     * =======================对外使用对应接口==================================================
     * 注：checkPermission方法的调用分两种场景，一是没有自定义Toast提示文案的，二是有自定义Toast提示文案的
     * ========================================================================================
     */

    /**
     * @param activity           activity
     * @param permissionCallBack 回调类
     */
    public static void checkPermission(Activity activity, PermissionCallBack permissionCallBack) {
        checkPermission(activity, null, permissionCallBack);
    }

    /**
     * @param activity           activity
     * @param permissions        需要检测的权限
     * @param permissionCallBack 回调类
     */
    public static void checkPermission(Activity activity, String[] permissions, PermissionCallBack permissionCallBack) {
        checkPermission(activity, permissions, permissionCallBack, false);
    }

    /**
     * @param activity           activity
     * @param permissions        需要检测的权限
     * @param permissionCallBack 回调类
     * @param isSplash           是否为启动页调用(调用时会跳过48小时内拒绝过的权限)
     */
    public static void checkPermission(Activity activity, String[] permissions, PermissionCallBack permissionCallBack, boolean isSplash) {
        // Delegates with allResultCallbackSuccess false, so the first denial ends the chain with
        // onFailed.
        checkPermission(activity, permissions, permissionCallBack, isSplash, false);
    }

    /**
     * @param activity                   activity
     * @param permissions                需要检测的权限
     * @param permissionCallBack         回调类
     * @param isSplash                   是否为启动页调用(调用时会跳过48小时内拒绝过的权限)
     * @param allResultCallbackSuccess   是否要等链式调用完成后再回调(默认为false，如果为true,则要保证链式调用的最后一个checkPermission的allResultCallbackSuccess参数也为true)
     * @param mNeedCheckPermissionsToastTitleList       链式调用时，需要检测的权限toast提示标题列表
     * @param mNeedCheckPermissionsToastMessageList     链式调用时，需要检测的权限toast提示文案列表
     * @param toastCallBack                             监听toast显示/隐藏回调
     */
    public static void checkPermission(Activity activity, String[] permissions, PermissionCallBack permissionCallBack, boolean isSplash, boolean allResultCallbackSuccess,
                                       JSONArray mNeedCheckPermissionsToastTitleList, JSONArray mNeedCheckPermissionsToastMessageList, PermissionToastCallBack toastCallBack) {

        // The title and message arrays are kept statically and consumed front-first by
        // toastHandler, one pair per chain step, so pair i is shown while step i's system dialog
        // is pending.
        PermissionsHelper.mToastTitleList = mNeedCheckPermissionsToastTitleList;
        PermissionsHelper.mToastMessageList = mNeedCheckPermissionsToastMessageList;
        PermissionToastManager.setmPermissionToastCallBack(toastCallBack);
        checkPermission(activity, permissions, permissionCallBack, isSplash, allResultCallbackSuccess);
    }

    /**
     * @param activity                 activity
     * @param permissions              需要检测的权限
     * @param permissionCallBack       回调类
     * @param isSplash                   是否为启动页调用(调用时会跳过48小时内拒绝过的权限)
     * @param allResultCallbackSuccess 是否要等链式调用完成后再回调(默认为false，如果为true,则要保证链式调用的最后一个checkPermission的allResultCallbackSuccess参数也为true)
     */
    public static void checkPermission(Activity activity, String[] permissions, PermissionCallBack permissionCallBack, boolean isSplash, boolean allResultCallbackSuccess) {
        // Below API 23 permissions are granted at install, so success is reported straight away
        // with a null bundle.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The lacking list only decides whether any work is needed: a null result (nothing
            // missing, or null or empty input) goes straight to onSucessed, while the full
            // permissions array is what gets requested below.
            String[] mReuqestPermissions = PermissionsHelper.getLackPermissions(permissions, activity); // 权限检查
            if (mReuqestPermissions != null) {
                if (isSplash) {
                    // Drops permissions denied within the last 48 hours; if that leaves nothing,
                    // the caller gets onFailed(null) without any dialog. Example: CAMERA denied 10
                    // hours ago and RECORD_AUDIO never denied leaves {RECORD_AUDIO}.
                    permissions = checkPermissionDeniedTimeliness(activity, permissions, 48); // 检查权限拒绝时效
                    if (permissions == null || permissions.length < 1) {
                        if (permissionCallBack != null) {
                            permissionCallBack.onFailed(null);
                        }
                        return;
                    }
                }

                boolean need_check = true;
                // 申请权限列表记录
                mHasRequestedList = new ArrayList<String>();
                if (permissions != null) {
                    need_check = false;
                    for (int i = 0; i < permissions.length; i++) {
                        if (!mHasRequestedList.contains(permissions[i])) {
                            mHasRequestedList.add(permissions[i]);
                            need_check = true;
                        }
                    }
                }

                if (need_check) { // 需要申请的权限不为空
                    Intent intent = new Intent(activity, PermissionsHelper.class);
                    // The callback is parked in the static manager because the activity is
                    // launched by intent and cannot receive the object itself.
                    PermissionToastManager.setmPermissionCallBack(permissionCallBack);
                    if (permissions != null) {
                        // A fresh map collects grant results across the steps of this chain.
                        PermissionToastManager.setPermissionsListForGrantResults(new HashMap<String, Integer>());
                        // Fills the "request" and "requests" extras and schedules the first toast
                        // 300 ms ahead.
                        PermissionsHelper.checkPermissions(permissions, intent);
                    }
                    if(isSplash){
                        intent.putExtra("isSplash", isSplash);
                    }
                    intent.putExtra("allResultCallbackSuccess", allResultCallbackSuccess);
                    // A negative request code means no result comes back to the caller's
                    // onActivityResult; outcomes travel only through the callback.
                    ActivityCompat.startActivityForResult(activity, intent, -1, null);
                } else {
                    if (permissionCallBack != null) {
                        permissionCallBack.onSucessed(null); // 调用权限授权成功接口
                    }
                }
            } else {
                if (permissionCallBack != null) {
                    permissionCallBack.onSucessed(null); // 调用权限授权成功接口
                }
            }

        } else {
            if (permissionCallBack != null) {
                permissionCallBack.onSucessed(null); // 调用权限授权成功接口
            }
        }
    }

    /**
     * Main-thread handler driven by two message codes: 50 shows the next toast pair, 60 hides it.
     * The show is posted with a 300 ms delay, so a result arriving sooner cancels it through
     * removeMessages(50).
     */
    private static Handler toastHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int SHOW_TOAST_MSG = 50;
            if(msg.what == SHOW_TOAST_MSG){
                String title = null;
                if(mToastTitleList != null && mToastTitleList.length() > 0){
                    // JSONArray.remove(0) consumes the entry, so the next chain step shows the
                    // following one.
                    title = mToastTitleList.remove(0).toString();
                }
                String message = null;
                if(mToastMessageList != null && mToastMessageList.length() > 0){
                    message = mToastMessageList.remove(0).toString();
                }
                // Both texts and the callback must be present; if either list runs out first,
                // later steps show nothing even though the other list's entry was consumed.
                if(title != null && message != null && PermissionToastManager.getmPermissionToastCallBack() != null){
                    PermissionToastManager.getmPermissionToastCallBack().onShow(title, message);
                }
            }

            int DISMISS_TOAST_MSG = 60;
            // Sent only in collect-all mode, when a result arrives.
            if(msg.what == DISMISS_TOAST_MSG){
                if(PermissionToastManager.getmPermissionToastCallBack() != null){
                    PermissionToastManager.getmPermissionToastCallBack().onDismiss();
                }
            }
            return true;
        }
    });

    /**
     * Shared-preferences key of a map from permission name to the millisecond time of its last
     * splash denial, stored as a string.
     */
    private static final String DENIED_TIMELINESS_KEY = "permission_denied_timeliness";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView();
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        // The static list is otherwise only built by checkPermission, so an instance started
        // another way creates an empty one here and hasAllPermissionsGranted does not touch null.
        if (mHasRequestedList == null) {
            mHasRequestedList = new ArrayList<String>();
        }
        // Extras written by checkPermissions: "request" holds one permission, "requests" the rest,
        // absent on the last step.
        mRequestPermissions = intent.getStringArrayExtra("request");
        mNeedCheckPermissions = intent.getStringArrayExtra("requests");
        mNeedCheckPermissionsToastTitleList = intent.getStringArrayExtra("requestsToastTitleList");
        mNeedCheckPermissionsToastMessageList = intent.getStringArrayExtra("requestsToastMessageList");
        isSplash = intent.getBooleanExtra("isSplash", false);
        allResultCallbackSuccess = intent.getBooleanExtra("allResultCallbackSuccess", false);
        // An empty transparent layout fills the window (-1 is MATCH_PARENT), so only the system
        // permission dialog is visible.
        mLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        mLayout.setBackgroundColor(Color.TRANSPARENT);
        mLayout.setLayoutParams(params);
        setContentView(mLayout);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isForceClose) {
            finish();
        } else {
            if (isRequireCheck) {
                String[] permissions;
                if (mRequestPermissions != null && mRequestPermissions.length != 0) {
                    permissions = mRequestPermissions;
                } else {
                    // Without a "request" extra the activity falls back to every dangerous
                    // permission declared in the manifest that is not yet granted.
                    permissions = PermissionsHelper.getLackPermissions(getPermisson(this), this); // 权限检查
                }

                if (permissions == null || permissions.length == 0) {
                    return;
                }
                requestPermissions(permissions);
            } else {
                // A skipped round only re-arms the flag, so the following resume requests again.
                isRequireCheck = true;
            }
        }
    }

    /**
     * 权限拒绝时效性检查，如果拒绝时间超过需要检查的时效,假定权限没有被拒绝
     *
     * @param context         上下文
     * @param checkList       权限列表
     * @param checkHoursLimit 时效性限制 单位:小时(传负数返回原来的权限列表)
     */
    public static String[] checkPermissionDeniedTimeliness(Context context, String[] checkList, int checkHoursLimit) {
        // Null or empty input, a missing or empty history, and any storage error all return
        // checkList unchanged; if every entry is filtered out the result is null, not an empty
        // array.
        ArrayList<String> result = new ArrayList<String>();

        if (checkList == null || checkList.length < 1) return checkList;
        try {
            HashMap<String, String> deniedHist = new SharedPreferencesManager(context).getMapDataFromSharePreference(DENIED_TIMELINESS_KEY);
            if (deniedHist == null || deniedHist.size() < 1) return checkList;
            long now = System.currentTimeMillis();
            boolean hit = false;
            for (String perm : checkList) {
                String timeHist = deniedHist.get(perm);
                hit = false;
                try {
                    // A permission with no stored time makes parseLong throw on null; the
                    // exception is caught and the permission stays in the list.
                    long previous = Long.parseLong(timeHist);
                    // Limit in ms: 48 hours gives 48*60*60*1000 = 172,800,000. A denial stored 10
                    // hours (36,000,000 ms) ago falls inside it and is dropped; one stored 50
                    // hours ago is kept.
                    if (now - previous < checkHoursLimit * 60 * 60 * 1000) {
                        hit = true;
                    }
                } catch (Exception e) {
                }
                if (!hit) {
                    result.add(perm);
                }
            }

            String[] ret = null;
            if (result.size() != 0) {
                ret = new String[result.size()];
                result.toArray(ret);
            }
            return ret;
        } catch (Exception e) {
        }
        return checkList;
    }

    /**
     * 请求权限兼容低版本
     *
     * @param permissions
     */
    private void requestPermissions(String... permissions) {
        // Splash requests use code 1 so the result handler knows to timestamp denials.
        if(isSplash){
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE_SPLASH);
        }else{
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Cancels a toast still waiting out its 300 ms delay, so it does not appear after the
        // dialog has closed.
        toastHandler.removeMessages(50);
        // Holds the raw arrays of this step only; passed to onFailed when the chain stops on a
        // denial.
        Bundle permissionHistory = new Bundle();
        permissionHistory.putStringArray(RESULT_PERMISSIONS, permissions);
        permissionHistory.putIntArray(RESULT_GRANTRESULTS, grantResults);

        // Runs before either branch, so splash denials are stored even when the chain goes on.
        if(requestCode == PERMISSION_REQUEST_CODE_SPLASH){
            markAllPermissionsDenied(permissions, grantResults, this);
        }
        // Collect-all mode: the chain continues whether or not the permission was granted, and
        // success is reported once at the end.
        if(allResultCallbackSuccess){

            toastHandler.sendEmptyMessage(60);

            if(PermissionToastManager.getPermissionsListForGrantResults() != null){
                for(int i = 0; i <grantResults.length; i++){
                    // Adds this step's outcome to the chain-wide map, keyed by permission name.
                    PermissionToastManager.getPermissionsListForGrantResults().put(permissions[i], grantResults[i]);
                }
            }

            //链式调用时
            if(mNeedCheckPermissions != null){
                Intent intent = new Intent(this, PermissionsHelper.class);
                PermissionsHelper.checkPermissions(mNeedCheckPermissions, intent);
                if(isSplash){
                     // Later steps pass false so their results are not timestamped.
                     intent.putExtra("isSplash", false);
                }
                intent.putExtra("allResultCallbackSuccess", true);
                // The next step is launched from this activity, which finishes right after.
                // Example: chain {CAMERA, RECORD_AUDIO} asks CAMERA here and RECORD_AUDIO in the
                // new instance, which has no "requests" and so ends the chain.
                ActivityCompat.startActivityForResult(this, intent, -1, null);
            }else{
                Bundle result = new Bundle();

                if (PermissionToastManager.getPermissionsListForGrantResults() != null && PermissionToastManager.getPermissionsListForGrantResults().size() > 0) {
                    // Keys and values are copied in the same keySet order, so index i of
                    // RESULT_PERMISSIONS matches index i of RESULT_GRANTRESULTS; in this mode a
                    // value may be PERMISSION_DENIED (-1) while the callback is still onSucessed.
                    Set<String> set = PermissionToastManager.getPermissionsListForGrantResults().keySet();
                    ArrayList<String> keys = new ArrayList<String>();
                    ArrayList<Integer> values = new ArrayList<Integer>();
                    for (String key : set) {
                        keys.add(key);
                        values.add(PermissionToastManager.getPermissionsListForGrantResults().get(key));
                    }
                    if(keys.size() > 0){
                        result.putStringArray(RESULT_PERMISSIONS, keys.toArray(new String[keys.size()]));
                    }
                    if(values.size() > 0){
                        int[] arrayInt = new int[values.size()];
                        for(int i = 0; i < values.size(); i++){
                            arrayInt[i] = values.get(i);
                        }
                        result.putIntArray(RESULT_GRANTRESULTS, arrayInt);
                    }

                }

                if (PermissionToastManager.getmPermissionCallBack() != null) {
                    PermissionToastManager.getmPermissionCallBack().onSucessed(result);
                }
                // Clearing the static state ends the chain, so a later call starts fresh and the
                // callbacks are no longer held.
                PermissionToastManager.setmPermissionCallBack(null);
                PermissionToastManager.setmPermissionToastCallBack(null);
                PermissionToastManager.setPermissionsListForGrantResults(null);
            }

            finish();

            return;
        }

        // Stop-on-denial mode: when all are granted the chain continues or completes; any denial
        // goes to the else branch.
        if ((requestCode == PERMISSION_REQUEST_CODE || requestCode == PERMISSION_REQUEST_CODE_SPLASH) && hasAllPermissionsGranted(permissions, grantResults)) {

            if(PermissionToastManager.getPermissionsListForGrantResults() != null){
                for(int i = 0; i <grantResults.length; i++){
                    PermissionToastManager.getPermissionsListForGrantResults().put(permissions[i], grantResults[i]);
                }
            }

            //链式调用时
            if(mNeedCheckPermissions != null){
                Intent intent = new Intent(this, PermissionsHelper.class);
                PermissionsHelper.checkPermissions(mNeedCheckPermissions, intent);

                // The next step inherits neither splash mode nor collect-all; no toast dismiss
                // message is sent in this mode.
                intent.putExtra("allResultCallbackSuccess", false);
                ActivityCompat.startActivityForResult(this, intent, -1, null);

            }else{
                Bundle result = new Bundle();

                if (PermissionToastManager.getPermissionsListForGrantResults() != null && PermissionToastManager.getPermissionsListForGrantResults().size() > 0) {
                    Set<String> set = PermissionToastManager.getPermissionsListForGrantResults().keySet();
                    ArrayList<String> keys = new ArrayList<String>();
                    ArrayList<Integer> values = new ArrayList<Integer>();
                    for (String key : set) {
                        keys.add(key);
                        values.add(PermissionToastManager.getPermissionsListForGrantResults().get(key));
                    }
                    if(keys.size() > 0){
                        result.putStringArray(RESULT_PERMISSIONS, keys.toArray(new String[keys.size()]));
                    }
                    if(values.size() > 0){
                        int[] arrayInt = new int[values.size()];
                        for(int i = 0; i < values.size(); i++){
                            arrayInt[i] = values.get(i);
                        }
                        result.putIntArray(RESULT_GRANTRESULTS, arrayInt);
                    }

                }

                if (PermissionToastManager.getmPermissionCallBack() != null) {
                    PermissionToastManager.getmPermissionCallBack().onSucessed(result);
                }
                PermissionToastManager.setmPermissionCallBack(null);
                PermissionToastManager.setmPermissionToastCallBack(null);
                PermissionToastManager.setPermissionsListForGrantResults(null);
            }
            isRequireCheck = true;
        } else {
            // A denial reports only this step's arrays to onFailed; results collected by earlier
            // steps remain in the shared map and are not reported.
            isRequireCheck = false;
            if (PermissionToastManager.getmPermissionCallBack() != null) {
                PermissionToastManager.getmPermissionCallBack().onFailed(permissionHistory);
            }
        }
        finish();
    }

    /**
     * Splits a list for one chain step: the first permission goes to "request", the remaining
     * distinct permissions to "requests", which is omitted when empty so the receiving step knows
     * it is last. Example: {A, B, A, C} gives request {A} and requests {B, C}. Needs at least one
     * element, since permissions[0] is read.
     */
    public static void checkPermissions(String[] permissions, Intent intent) {

        intent.putExtra("request", new String[]{permissions[0]});
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (!list.contains(permissions[i])) {
                list.add(permissions[i]);
            }
        }
        // List.remove(Object) drops one occurrence, which is enough because the list is already
        // de-duplicated.
        list.remove(permissions[0]);

        if (list.size() > 0) {
            intent.putExtra("requests", list.toArray(new String[list.size()]));
        }

        // Each step posts its own delayed toast, matching one title and message pair per requested
        // permission.
        toastHandler.sendEmptyMessageDelayed(50, 300);
    }

    //功能：拒绝的权限名和拒绝的时间保存到表中，已授权的权限从表中移除
    //参数：权限名称数组， 授权回调数组，上下文
    public static void markAllPermissionsDenied(String[] permissions, int[] grantResults, Context context) {
        if (permissions == null || grantResults == null) return;
        long timeStamp = 0;
        SharedPreferencesManager storage = null;
        int counts = grantResults.length;
        HashMap<String, String> deniedHist = null;

        // A read failure is swallowed and the history starts empty.
        try {
            storage = new SharedPreferencesManager(context);
            deniedHist = storage.getMapDataFromSharePreference(DENIED_TIMELINESS_KEY);
        } catch (Exception e) {
        }

        if (deniedHist == null) {
            deniedHist = new HashMap<String, String>();
        }

        // Stops at the shorter of the two arrays; grant values other than PERMISSION_DENIED or
        // PERMISSION_GRANTED leave the entry unchanged.
        for (int i = 0; i < counts && i < permissions.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                timeStamp = System.currentTimeMillis();
                deniedHist.put(permissions[i], String.valueOf(timeStamp));
            }
            else if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                deniedHist.remove(permissions[i]);
            }
        }

        // The whole map is written back, so entries for permissions not in this call survive.
        try {
            storage.saveMapDataToSharePreference(DENIED_TIMELINESS_KEY, deniedHist);
        } catch (IOException e) {
        }
    }

    /**
     * True when no entry is PERMISSION_DENIED; null arrays, and empty arrays where the loop never
     * runs, also give true. Each denied name is removed from the static mHasRequestedList.
     */
    private boolean hasAllPermissionsGranted(String[] tosettings, int[] grantResults) {

        if ((tosettings == null || grantResults == null)) {
            return true;
        }

        boolean result = true;
        int allcounts, i;
        allcounts = grantResults.length;
        for (i = 0; i < allcounts; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                result = false;
                mHasRequestedList.remove(tosettings[i]);
            }
        }
        return result;
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // Built once and reused; a later call dismisses and re-shows the same dialog. Exit reports
        // onFailed(null) and force-closes; Settings opens the app details page. Back presses and
        // outside taps cannot cancel it.
        if (mNoticeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("帮助");
            builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。\n\n" +
                    "最后点击两次后退按钮，即可返回。");

            // 拒绝, 退出应用
            builder.setNegativeButton("退出",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isForceClose = true;

                            if (PermissionToastManager.getmPermissionCallBack() != null) {
                                PermissionToastManager.getmPermissionCallBack().onFailed(null);
                            }

                            mNoticeDialog.dismiss();
                            finish();
                        }
                    });

            builder.setPositiveButton("设置",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isForceClose = false;
                            startAppSettings();
                            mNoticeDialog.dismiss();
                            finish();
                        }
                    });
            builder.setCancelable(false);
            if(!isFinishing()) {
                mNoticeDialog = builder.show();
            }
        } else {
            if(!isFinishing() && mNoticeDialog.isShowing()) {
                mNoticeDialog.dismiss();
            }
            if(!isFinishing()) {
                mNoticeDialog.show();
            }
        }
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Builds "package:" plus this app's package name so the system opens this app's own
        // details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 获取应用清单中申请的危险权限
     */
    public static String[] getPermisson(Context context) {

        // Starts as an empty array, so a NameNotFoundException returns no permissions.
        String[] permissions = new String[0];
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            String packageName = pManager.getPackageInfo(context.getPackageName(), 0).packageName;
            pInfo = pManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);


            // Non-dangerous entries are overwritten with "-" in the array from PackageInfo, then
            // the rest are copied out in order. Example: {INTERNET, CAMERA, READ_SMS} becomes
            // {"-", CAMERA, READ_SMS} and returns {CAMERA, READ_SMS}.
            permissions = pInfo.requestedPermissions;
            if (permissions == null) {
                return new String[]{};
            }
            int allcounts = permissions.length;
            int counts = 0;
            for (int i = 0; i < allcounts; ++i) {
                if (isDangerousRight(permissions[i])) {
                    counts++;
                } else {
                    permissions[i] = "-";
                }
            }

            if (counts == 0) return new String[0];

            String[] purified_permissions = new String[counts];
            counts = 0;
            for (int i = 0; i < allcounts; ++i) {
                if (!"-".equals(permissions[i])) {
                    purified_permissions[counts++] = permissions[i];
                }
            }

            return purified_permissions;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissions;
    }

    /**
     * Keeps, in input order, each permission checkSelfPermission reports as PERMISSION_DENIED.
     * Returns null rather than an empty array when nothing is missing or the input is null, and
     * callers test for null. Example: {CAMERA, READ_SMS} with only CAMERA granted returns
     * {READ_SMS}.
     */
    public static String[] getLackPermissions(String[] tosettings, Context context) {
        ArrayList<String> al = new ArrayList<String>();

        if(tosettings != null){
            int i, counts;
            counts = tosettings.length;
            for (i = 0; i < counts; ++i) {
                if (ContextCompat.checkSelfPermission(context, tosettings[i]) == PackageManager.PERMISSION_DENIED) {
                    al.add(tosettings[i]);
                }
            }
        }

        String[] result = null;
        if (al.size() != 0) {
            result = new String[al.size()];
            al.toArray(result);
        }

        return result;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Backing out counts as failure and reports onFailed with no bundle.
        super.onBackPressed();

        if (PermissionToastManager.getmPermissionCallBack() != null) {
            PermissionToastManager.getmPermissionCallBack().onFailed(null);
        }
        finish();
    }


    /**
     * Case-insensitive linear search of DANGEROUS_RIGHTS; the argument must be non-null.
     */
    public static boolean isDangerousRight(String permission) {
        int i, length = DANGEROUS_RIGHTS.length;
        for (i = 0; i < length; ++i) {
            if (permission.equalsIgnoreCase(DANGEROUS_RIGHTS[i])) return true;
        }
        return false;
    }

    /**
     * Toast texts set by the eight-argument checkPermission and consumed front-first by
     * toastHandler; the other overloads leave them as they are.
     */
    private static JSONArray mToastTitleList;
    private static JSONArray mToastMessageList;

    // 所有权限均已授予时返回1，否则返回0
    public static int checkPermission(String[] permisions) {
        // checkSelfPermission returns 0 for granted and -1 for denied, so any denial makes the sum
        // negative and the result 0. Example: CAMERA granted and READ_SMS denied sum to -1, giving
        // 0. With no current activity or an empty array nothing is checked and 1 is returned.
        int state = 0;
        Activity activity = HybridCore.getInstance().getCurrentActivity();
        for (String permision : permisions) {
            if (activity != null) {
                state += ActivityCompat.checkSelfPermission(activity, permision);
            }
        }

        if (state == 0) {
            return 1;
        }
        return 0;
    }


}
