/*
 * Runs an app version check against the deploygw service and drives the upgrade flow that follows.
 * checkLiveUpdateVersion posts device and app details. The reply comes back through
 * mRequstCallback and MyHandler, and onLiveUpdateVersionResponse either hands reshaped data to a
 * check callback or calls doUpdate to decide on and show an upgrade prompt. The prompt is a local
 * HTML page opened through CustomUpdateDialogActivity when that page exists on disk, and a native
 * alert or confirm dialog otherwise. Links whose path ends in .apk are downloaded in-app after a
 * storage permission check, while other links open in a viewer and end the process. Result
 * callbacks are fields on the shared singleton and are mostly set to null once they fire, while
 * shared preferences keep the last seen version, update type and postponement time across runs.
 */
package com.wellebex.servicegmu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.download.CustomUpdateDialogActivity;
import com.wellebex.servicegmu.download.DownloadUtils;
import com.wellebex.servicegmu.download.UpdateHelper;
import com.wellebex.servicegmu.download.UpdateUtil;
import com.wellebex.update.ICheckUpdateCallBack;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.IShowUpdateDialogCallBack;
import com.wellebex.update.IUpdateStartCallBack;
import com.wellebex.update.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Used as one process-wide instance, so every callback and the cached version data live in its
 * fields and successive checks share and overwrite them.
 */
public class LiveUpdateManager implements ILiveUpdateManager {
    private final static String TAG = LiveUpdateManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and never reset.
     */
    private static LiveUpdateManager mInstance = null;// 实例对象

    /**
     * Built during construction, so the handler binds to the looper of the thread that first calls
     * getInstance, and network replies are handled on that thread.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Result codes passed to onLiveUpdateResult: OK when no prompt is needed or a download was
     * started, UPDATE_FAILED on a failed check or no newer version, DONT_UPDATE when the user
     * declines.
     */
    public static final int OK = 0;
    public static final int UPDATE_FAILED = 1;
    public static final int DONT_UPDATE = 2;

    /**
     * Set by setLiveUpdateCallback; most paths clear it after reporting, so one check gets one
     * result and the caller sets it again before the next check.
     */
    private ILiveUpdateCallback mLiveUpdateCallback;

    /**
     * While set, a successful check only reports reshaped version data and doUpdate is skipped.
     */
    private ICheckUpdateCallBack checkUpdateCallBack;
    private IShowUpdateDialogCallBack showUpdateDialogCallBack;

    private String bizAppid = "";
    private IUpdateStartCallBack updateStartCallBack;
    /**
     * Last non-empty data object from the server; showUpgradeDialog reuses it when no HTML page
     * exists.
     */
    private JSONObject tempOldCheckUpdate = null;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static final synchronized LiveUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new LiveUpdateManager();
        }
        return mInstance;
    }

    /**
     * Posts the raw reply to mHandler instead of handling it here, moving the work onto the
     * handler's thread; a null result still becomes a message whose obj is null.
     */
    private IGMUServiceCallback mRequstCallback = new IGMUServiceCallback() {
        @Override
        public void onResult(JSONObject result) {
            Message message = mHandler.obtainMessage();
            message.obj = result;
            mHandler.sendMessage(message);
        }
    };

    @Override
    public void checkLiveUpdateVersion(Activity activity) {
        // At least one of the two result callbacks must be set, since otherwise nothing could
        // receive the outcome.
        if (mLiveUpdateCallback == null && checkUpdateCallBack == null) {
            LogUtils.e(TAG, "Please set the callback.");
            return;
        }
        String appId = AppConfig.getAppId();
        // Refreshed on every call and kept in a field rather than a local.
        bizAppid = LightRequestHelper.getInstance().getLightId();
        String appVersion = AppConfig.getServiceAppVersion();
        boolean isRoot = BaseTool.isDeviceRoot();
        boolean isWifi = NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext());
        // Only two values are sent: wifi, or wwan for anything isWifi does not report as Wi-Fi.
        String network = isWifi ? "wifi" : "wwan";
        String userId = UserManager.getUid();
        String userName = UserManager.getNickname();
        String model = BaseTool.getDeviceBrand();
        String sysInfo = AppConfig.getSysVersionInfo();
        String deviceId = LightRequestHelper.getInstance().getDeviceUUID();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", appId);
            jsonObject.put("platform", "android");
            jsonObject.put("bizAppId", bizAppid);
            jsonObject.put("appVersion", appVersion);
            jsonObject.put("breakout", isRoot);
            jsonObject.put("network", network);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("model", model);
            jsonObject.put("sysInfo", sysInfo);
            jsonObject.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            jsonObject.put("deviceId", deviceId);
            // The same device UUID is sent under both deviceId and udid.
            jsonObject.put("udid", deviceId);
            jsonObject.put("customTag", HLGrayReleaseManager.getInstance().getReleaseTags());

            // Asynchronous: the reply arrives later through mRequstCallback, not as a return
            // value.
            LightRequestHelper.getInstance()
                    .request("deploygw", LightServiceBean.getFuctionVersion(), null, jsonObject, mRequstCallback);
        } catch (Exception mException) {
            // Any exception while building or sending the request is reported as internal error
            // 10004 to the check callback and as UPDATE_FAILED to the live callback, and each is
            // cleared afterwards.
            Log.e(TAG,mException.getMessage(),mException.getCause());
            if (checkUpdateCallBack !=null){
                checkUpdateCallBack.checkFail("10004","API内部错误:"+mException.getMessage());
                checkUpdateCallBack = null;
            }
            if(mLiveUpdateCallback != null){
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                mLiveUpdateCallback = null;
            }
        }
    }

    @Override
    public void setLiveUpdateCallback(ILiveUpdateCallback mCallback) {
        this.mLiveUpdateCallback = mCallback;
    }

    @Override
    public void setCheckUpdateCallBack(ICheckUpdateCallBack checkCallback) {
        this.checkUpdateCallBack = checkCallback;
    }

    @Override
    public void setShowUpdateDialogCallBack(IShowUpdateDialogCallBack showUpdateCallback) {
        this.showUpdateDialogCallBack = showUpdateCallback;
    }

    @Override
    public void setStartUpdateCallBack(IUpdateStartCallBack startUpdateCallBack) {
        this.updateStartCallBack = startUpdateCallBack;
    }

    /**
     * Classifies the reply: a missing data key is internal error 10004, a data object that is
     * absent or empty is 10003 (no matching data), and a non-empty one is reshaped for
     * checkUpdateCallBack or passed to doUpdate.
     */
    private void onLiveUpdateVersionResponse(JSONObject result) {
        if (result != null) {
            try {
                if(result.has("data")){
                    JSONObject jsonVersionInfo = result.optJSONObject("data");
                    if (jsonVersionInfo == null || jsonVersionInfo == JSONObject.NULL || jsonVersionInfo.length() == 0) {
                        LogUtils.i(TAG, "onLiveUpdateVersionResponse result:" + result.toString());
                        if (checkUpdateCallBack!=null){
                            checkUpdateCallBack.checkFail("10003","没有找到符合条件的数据:未请求到新的版本信息");
                            checkUpdateCallBack = null;
                        }
                        if (mLiveUpdateCallback != null) {
                            mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                            mLiveUpdateCallback = null;
                        }
                    }else {
                        // Cached before branching, so showUpgradeDialog can later show this
                        // version even when only checkUpdateCallBack was served.
                        tempOldCheckUpdate = jsonVersionInfo;
                        // checkUpdateCallBack is not cleared on success, so while it stays set
                        // later replies also go to checkSuccess and never reach doUpdate.
                        if (checkUpdateCallBack != null) {
                            JSONObject newCheck = new JSONObject();
                            //组装新的检查更新
                            newCheck.put("version",jsonVersionInfo.optString("curVersion"));
                            newCheck.put("desc",jsonVersionInfo.optString("versionDesc"));
                            // isFocus is true only for upgradeMode 3; a missing key or any other
                            // mode gives false.
                            newCheck.put("isFocus",jsonVersionInfo.has("upgradeMode") && jsonVersionInfo.optInt("upgradeMode")==3);
                            newCheck.put("notifyDay",jsonVersionInfo.optString("notifyDay"));

                            // sourceUrl wins over url: an empty sourceUrl with url set gives url,
                            // and both empty give an empty string.
                            String downLoadUrl = "";
                            String _oldUrl = jsonVersionInfo.optString("url");
                            String _newUrl = jsonVersionInfo.optString("sourceUrl");
                            if (!TextUtils.isEmpty(_newUrl)){
                                downLoadUrl = _newUrl;
                            }else if (!TextUtils.isEmpty(_oldUrl)){
                                downLoadUrl = _oldUrl;
                            }
                            newCheck.put("url",downLoadUrl);
                            checkUpdateCallBack.checkSuccess(newCheck);

                        } else {
                            doUpdate(jsonVersionInfo);
                        }
                    }
                } else {
                    if (checkUpdateCallBack != null) {
                        checkUpdateCallBack.checkFail("10004", "API内部错误:未请求到新的版本信息");
                        checkUpdateCallBack = null;
                    }
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        mLiveUpdateCallback = null;
                    }
                }
                LogUtils.e(TAG,result.toString());
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e.getCause());
                if(checkUpdateCallBack != null){
                    checkUpdateCallBack.checkFail("10004","API内部错误:"+e.getMessage());
                    checkUpdateCallBack = null;
                }
                if(mLiveUpdateCallback != null){
                    mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    mLiveUpdateCallback = null;
                }
            }
        } else {
            // A null reply is reported as 10003, the same code as an empty data object.
            if(checkUpdateCallBack != null){
                checkUpdateCallBack.checkFail("10003","没有找到符合条件的数据:未请求到新的版本信息");
                checkUpdateCallBack = null;
            }
            if(mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
        }
    }

    /**
     * Decides whether and how to prompt from one server data object. It checks that the version is
     * newer than the running app, records the mode, and asks the live callback whether it shows
     * its own dialog. Otherwise it opens the HTML page or a native dialog. A null argument does
     * nothing.
     */
    private void doUpdate(JSONObject jsonVersionInfo) {

        if (jsonVersionInfo != null) {
            String oldUrl = jsonVersionInfo.optString("url");
            final String downLoadUrl = jsonVersionInfo.optString("sourceUrl");
            String newVersionNumber = jsonVersionInfo.optString("curVersion");
            String localVersion = SharedPreferencesManager.getStringPreferenceSaveValue("curversion");
            // The new version is saved before any check, so localVersion holds the version seen by
            // the previous call and the once and postponement rules below compare against it; two
            // calls that both see 2.0 give localVersion 2.0 on the second.
            SharedPreferencesManager.setPreferenceValue("curversion", newVersionNumber);
            String newDesInfo = jsonVersionInfo.optString("versionDesc");
            //延迟通知天数
            final int ignoreNotifyDay = jsonVersionInfo.optInt("notifyDay");
            if (jsonVersionInfo.has("upgradeMode")) {
                final int upgradeMode = jsonVersionInfo.optInt("upgradeMode");
                // Any result other than 1 from compareVersion counts as no newer version and ends
                // with 10003 to the show-dialog callback and UPDATE_FAILED to the live callback.
                long result = BaseTool.compareVersion(newVersionNumber,AppConfig.getServiceAppVersion());
                if (result != 1) {
                    if (showUpdateDialogCallBack != null) {
                        showUpdateDialogCallBack.showFail("10003","没有找到符合条件的数据:已是最新版本");
                        showUpdateDialogCallBack = null;
                    }
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        mLiveUpdateCallback = null;
                    }
                    return;
                }
                // UpdateInfo carries both URLs so a caller's own dialog can choose between them.
                UpdateInfo info = new UpdateInfo();
                info.setUpdateType(upgradeMode);
                info.setDownloadUrl(oldUrl);
                info.setDownloadNewUrl(downLoadUrl);
                info.setNewVersion(newVersionNumber);
                info.setDesInfo(newDesInfo);
                info.setIgnoreNotify(ignoreNotifyDay);

                // upgradeMode 3 is forced, 1 prompts once per version, and 2 prompts unless
                // postponed; any other value matches no case and nothing is reported.
                switch (upgradeMode) {
                    case 3:
                        SharedPreferencesManager.setPreferenceValue("updateType", "force");
                        // customLiveUpdateDialog returning true means the caller shows its own
                        // dialog; the built-in prompt appears only when it returns false or no
                        // live callback is set.
                        boolean isSuccess = mLiveUpdateCallback == null || !mLiveUpdateCallback.customLiveUpdateDialog(info);
                        if (isSuccess) {
                            // The local HTML upgrade page takes priority over the native dialog
                            // whenever the file exists.
                            if (new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html").exists()) {
                                boolean isForce = false;
                                if (upgradeMode == 3) {
                                    isForce = true;
                                }
                                String url = "";
                                if (!TextUtils.isEmpty(downLoadUrl)) {
                                    url = downLoadUrl;
                                } else if (!TextUtils.isEmpty(oldUrl)) {
                                    url = oldUrl;
                                } else {
                                    url = "";
                                }
                                CustomUpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(), newVersionNumber,newDesInfo, url, isForce);
                            } else {
                                final String finalOldUrl = oldUrl;
                                // The forced alert gets only an update listener; sourceUrl is
                                // tried before url, and each URL is routed by isExternalLinks to
                                // an external viewer or an in-app download.
                                OnlineUpdateNotificationHelper.alertDialog(HybridCore.getInstance().getCurrentActivity(),
                                        "更新介绍：" + '\n' + newDesInfo,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (!TextUtils.isEmpty(downLoadUrl)) {
                                                    if (isExternalLinks(downLoadUrl)) {
                                                        openExternalLinks(downLoadUrl);
                                                    } else {
                                                        openNewDownloadPage(downLoadUrl);
                                                    }
                                                } else if (!TextUtils.isEmpty(finalOldUrl)) {
                                                    if (isExternalLinks(finalOldUrl)) {
                                                        openExternalLinks(finalOldUrl);
                                                    } else {
                                                        openDownloadPage(finalOldUrl);
                                                    }
                                                }
                                            }
                                        },
                                        "当前版本过低", "立即更新");
                            }
                        }
                        break;
                    // Only when no show-dialog callback is set: if the stored type is once and the
                    // server version equals the one seen last time, OK is reported and nothing
                    // opens. For example, version 2.0 in mode 1 on two checks in a row prompts
                    // only the first time.
                    case 1:
                        if (showUpdateDialogCallBack == null) {
                            String updateType = SharedPreferencesManager.getStringPreferenceSaveValue("updateType");
                            if ("once".equals(updateType) && newVersionNumber.equals(localVersion)) {
                                if (mLiveUpdateCallback != null) {
                                    mLiveUpdateCallback.onLiveUpdateResult(OK);
                                    mLiveUpdateCallback = null;
                                }
                                return;
                            }
                            SharedPreferencesManager.setPreferenceValue("updateType", "once");
                        }
                    // case 1 has no break, so after its bookkeeping it continues here; the
                    // no-force type is written only for mode 2, so mode 1 keeps once.
                    case 2:
                        if(upgradeMode == 2)
                            SharedPreferencesManager.setPreferenceValue("updateType", "no-force");

                        boolean isSuccess2 = mLiveUpdateCallback == null || !mLiveUpdateCallback.customLiveUpdateDialog(info);
                        if (isSuccess2) {
                            // 同一版本的提醒仍在推迟期内时不再弹框
                            if (showUpdateDialogCallBack == null) {
                                // A stored time later than now, for the same version as last time,
                                // suppresses the prompt and reports OK; every other case resets
                                // the time to 0, so an old postponement cannot carry over to a new
                                // version.
                                long notifyTime = SharedPreferencesManager.getLongPreferenceSaveValue("live_notify_time");
                                boolean isNofify = false;
                                if (newVersionNumber.equals(localVersion) && notifyTime > System.currentTimeMillis()) {
                                    isNofify = false;
                                } else {
                                    SharedPreferencesManager.setPreferenceValue("live_notify_time", Long.valueOf(0));
                                    isNofify = true;
                                }
                                if (!isNofify) {
                                    if (mLiveUpdateCallback != null) {
                                        mLiveUpdateCallback.onLiveUpdateResult(OK);
                                        mLiveUpdateCallback = null;
                                    }
                                    return;
                                }
                            }

                            if (new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html").exists()) {

                                // Only modes 1 and 2 reach this point, so isForce stays false and
                                // the HTML page opens as a non-forced prompt.
                                boolean isForce = false;
                                if (upgradeMode == 3) {
                                    isForce = true;
                                }

                                String url = "";
                                if (!TextUtils.isEmpty(downLoadUrl)) {
                                    url = downLoadUrl;
                                } else if (!TextUtils.isEmpty(oldUrl)) {
                                    url = oldUrl;
                                } else {
                                    url = "";
                                }
                                CustomUpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(), newVersionNumber,newDesInfo, url, isForce);
                                // Returns so the native confirm dialog is not shown as well.
                                return;
                            }
                            final String finalOldUrl1 = oldUrl;
                            // The confirm dialog gets ignoreNotifyDay and two listeners. The
                            // update button routes the URL like the forced alert and reports
                            // UPDATE_FAILED if routing throws, while the second button reports
                            // DONT_UPDATE.
                            OnlineUpdateNotificationHelper.confirmDialog(HybridCore.getInstance().getCurrentActivity(),ignoreNotifyDay,
                                    "发现新版本", "更新介绍：" + '\n' + newDesInfo,
                                    "立即更新",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                if (!TextUtils.isEmpty(downLoadUrl)) {
                                                    if (isExternalLinks(downLoadUrl)) {
                                                        openExternalLinks(downLoadUrl);
                                                    } else {
                                                        openNewDownloadPage(downLoadUrl);
                                                    }
                                                } else if (!TextUtils.isEmpty(finalOldUrl1)) {
                                                    if (isExternalLinks(finalOldUrl1)) {
                                                        openExternalLinks(finalOldUrl1);
                                                    } else {
                                                        openDownloadPage(finalOldUrl1);
                                                    }

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (mLiveUpdateCallback != null) {
                                                    mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                                                    mLiveUpdateCallback = null;
                                                }
                                            }
                                        }
                                    },
                                    "暂不更新",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (mLiveUpdateCallback != null) {
                                                mLiveUpdateCallback.onLiveUpdateResult(DONT_UPDATE);
                                                mLiveUpdateCallback = null;
                                            }
                                        }
                                    });

                        }
                        break;
                }

            } else {
                // Without upgradeMode the stored update type is cleared and no callback is
                // notified.
                SharedPreferencesManager.setPreferenceValue("updateType", "");
            }
        }
    }

    /**
     * Only the URL path is checked, so a query string does not matter: a path ending in .apk is a
     * direct download and gives false, and anything else is external. For example, /pkg/app.apk
     * gives false and /download/page gives true.
     */
    private Boolean isExternalLinks(String url) {

        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path.endsWith(".apk")) {
            return false;
        }
        return true;
    }

    /**
     * Hands the link to whatever activity handles ACTION_VIEW, then terminates the process with
     * System.exit(0), so nothing after this call runs.
     */
    private void openExternalLinks(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        HybridCore.getInstance().getCurrentActivity().startActivity(intent);
        System.exit(0);
    }

    /**
     * Downloads once storage write permission is granted. The file is named by the MD5 of the URL
     * plus .apk, so the same URL always maps to the same file name. OK is reported once the
     * download is handed to UpdateUtil.
     */
    private void openNewDownloadPage(final String downLoadUrl) {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(), permission, new
                PermissionCallBack() {
                    @Override
                    public void onSucessed(Bundle mActionData) {
                        try {
                            String apkName = MD5Utils.getInstance().getStringMD5(downLoadUrl) + ".apk";
                            LogUtils.e("HSL", "新的下载apkName = " + apkName);
                            UpdateUtil.getInstance().download(HybridCore.getInstance().getCurrentActivity(), downLoadUrl, apkName,updateStartCallBack);
                            if (mLiveUpdateCallback != null) {
                                mLiveUpdateCallback.onLiveUpdateResult(OK);
                                mLiveUpdateCallback = null;
                            }
                        } catch (IOException mE) {
                            mE.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailed(Bundle mActionData) {
                        if(updateStartCallBack!=null){
                            updateStartCallBack.updateFail("10004","API内部错误:获取必要权限失败");
                        }else {
                            Toast.makeText(HybridCore.getInstance().getCurrentActivity(),
                                    "获取必要权限失败" + ",退出应用!", Toast.LENGTH_LONG).show();
                            HybridCore.getInstance().getCurrentActivity().finish();
                            System.exit(0);
                        }

                    }
                });
    }

    /**
     * Handles the url field with the same permission gate, but keeps the last path segment as the
     * file name, e.g. a path /files/app-release.apk gives app-release.apk. Here a refused
     * permission always ends the process, even when updateStartCallBack is set.
     */
    private void openDownloadPage(final String downLoadUrl) {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(), permission, new
                                          PermissionCallBack() {
            @Override
            public void onSucessed(Bundle mActionData) {
                Uri uri = Uri.parse(downLoadUrl);
                String path = uri.getPath();
                String downName = path.substring(path.lastIndexOf("/") + 1);
                UpdateUtil.getInstance().download(HybridCore.getInstance().getPageManager().getCurrentActivity(), downLoadUrl, downName,updateStartCallBack);
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(OK);
                    mLiveUpdateCallback = null;
                }
            }

            @Override
            public void onFailed(Bundle mActionData) {
                Toast.makeText(HybridCore.getInstance().getCurrentActivity(),
                        "获取必要权限失败" + ",退出应用!", Toast.LENGTH_LONG).show();
                HybridCore.getInstance().getCurrentActivity().finish();
                System.exit(0);
            }
        });
    }


    /**
     * Turns a dotted version into one int. baseNum starts at the string length minus the segment
     * count minus one. Each segment subtracts its own length from it, and the parsed segment is
     * multiplied by ten that many times, or not at all when the count is zero or less, and then
     * added to the sum. Empty segments count as 0, and a non-numeric segment throws, which is
     * caught and leaves the sum built so far.
     */
    private int versionnameToInt(String versionname) {
        int versionCode = 0;
        try {
            String[] versions = versionname.split("\\.");
            if (versions != null) {
                int size = versions.length;
                int loseIndex = 0;
                // With four segments only the first three are used, and the string is cut at the
                // last dot so its length matches.
                if (size == 4) {
                    size = size - 1;
                    versionname = versionname.substring(0, versionname.lastIndexOf("."));
                }
                int baseNum = versionname.length() - (size) - 1;
                for (int i = 0; i < size; i++) {
                    int num = 0;
                    if (!TextUtils.isEmpty(versions[i]))
                        num = Integer.valueOf(versions[i]);
                    int lose = versions[i].length();
                    baseNum = baseNum - lose;
                    loseIndex = baseNum;
                    for (int j = 0; j < loseIndex; j++) {
                        num = num * 10;
                    }
                    versionCode = versionCode + num;
                }
            }
        } catch (Exception mE) {
            mE.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void showUpgradeDialog(JSONObject dialogInfo) {
        if (new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html").exists()) {
            String newVersion = "";
            String newDesc = "";
            String newURL = "";
            boolean isUpdate = false;
            if(dialogInfo != null){
                newVersion = dialogInfo.optString("version");
                newDesc = dialogInfo.optString("desc");
                newURL = dialogInfo.optString("url");
                isUpdate = dialogInfo.optBoolean("isFocus");
            }
            CustomUpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(), newVersion,newDesc, newURL, isUpdate);
        } else {
            JSONObject jsonVersionInfo = null;
            if (tempOldCheckUpdate != null) {
                jsonVersionInfo = tempOldCheckUpdate;
                //暂时还不处理 ”我已知道“和”下次提醒“的问题，暂时不处理后续提醒问题（设置后续提醒、免提醒）
                if (jsonVersionInfo.has("notifyDay")) {
                    // Removing notifyDay makes doUpdate read 0 for it; the removal changes the
                    // cached object itself, so it also holds for later calls.
                    jsonVersionInfo.remove("notifyDay");
                }
            } else {
                jsonVersionInfo = new JSONObject();
                if (dialogInfo != null) {
                    try {
                        jsonVersionInfo.put("curVersion",dialogInfo.optString("version"));
                        jsonVersionInfo.put("versionDesc",dialogInfo.optString("desc"));
                        jsonVersionInfo.put("sourceUrl",dialogInfo.optString("url"));
                        // isFocus true maps to forced mode 3 and false to mode 2; with dialogInfo
                        // null the object stays empty, and doUpdate then only clears the update
                        // type.
                        jsonVersionInfo.put("upgradeMode",dialogInfo.optBoolean("isFocus")?3:2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            doUpdate(jsonVersionInfo);
        }
    }

    @Override
    public void upgradeStart(String updateUrl) {
        if (!TextUtils.isEmpty(updateUrl)) {
            if (isExternalLinks(updateUrl)) {
                openExternalLinks(updateUrl);
            } else {
                openNewDownloadPage(updateUrl);
            }
        }
    }

    @Override
    public void upgradeCancel() {
        CustomActivityManager.getInstance().removeActivity();
        if (mLiveUpdateCallback != null) {
            mLiveUpdateCallback.onLiveUpdateResult(DONT_UPDATE);
            mLiveUpdateCallback = null;
        }
    }

    @Override
    public void upgradeAbort() {
        Context context = HybridCore.getInstance().getContext();
        long downloadId = UpdateHelper.getLocalDownloadId(context);
        DownloadUtils.getInstance().getDownloadManager(context).remove(downloadId);
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep the manager alive;
     * a message that arrives after the manager is collected is dropped.
     */
    static class MyHandler extends Handler {

        WeakReference<LiveUpdateManager> mWeakReference;

        private MyHandler(LiveUpdateManager iGmuInter) {
            this.mWeakReference = new WeakReference<LiveUpdateManager>(iGmuInter);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LiveUpdateManager mLiveUpdateManager = mWeakReference.get();
            if (null != mLiveUpdateManager) {
                LogUtils.d(TAG,"checkLiveUpdate handleMessage resp");
                // A null or non-JSON obj, as posted for a null network result, reports
                // UPDATE_FAILED and 10003 and clears both callbacks, while a JSON reply goes on to
                // onLiveUpdateVersionResponse.
                if (msg.obj != null && msg.obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject == null) {
                        if (mLiveUpdateManager.mLiveUpdateCallback != null) {
                            mLiveUpdateManager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                            mLiveUpdateManager.mLiveUpdateCallback = null;
                        }
                        if (mLiveUpdateManager.checkUpdateCallBack != null){
                            mLiveUpdateManager.checkUpdateCallBack.checkFail("10003","没有找到符合条件的数据:未请求到新的版本信息");
                            mLiveUpdateManager.checkUpdateCallBack = null;
                        }
                    } else {
                        mLiveUpdateManager.onLiveUpdateVersionResponse(jsonObject);
                    }
                } else {
                    LogUtils.e(TAG, "checkOfflinePackVersion handleMessage error");
                    if (mLiveUpdateManager.mLiveUpdateCallback != null) {
                        mLiveUpdateManager.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        mLiveUpdateManager.mLiveUpdateCallback = null;
                    }
                    if (mLiveUpdateManager.checkUpdateCallBack != null){
                        mLiveUpdateManager.checkUpdateCallBack.checkFail("10003","没有找到符合条件的数据:未请求到新的版本信息");
                        mLiveUpdateManager.checkUpdateCallBack = null;
                    }
                }

            }
        }
    }
}
