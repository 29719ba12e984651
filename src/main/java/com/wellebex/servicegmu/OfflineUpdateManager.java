/*
 * Keeps H5 offline resource packages and configuration packages in step with a deployment gateway,
 * and answers page requests for a virtual host with a local folder, a fallback URL or a failure. A
 * page request goes through requestOfflineData, which reads the cached widget entry for the host.
 * It then either serves a local folder at once, or stores the caller's callback in
 * processedUpdatePacks and asks the gateway for that host's package list; the download branch
 * chosen later drains those callbacks on the main thread through the send*Callback helpers.
 * fullPackUpdate, checkPkgUpdate and doPkgUpdate fetch whole package lists, while configPackUpdate
 * and checkLocalConfigUpdate download config packs into versioned cache folders and swap one into
 * the live config path. nonCallbackUpdatePacks marks hosts with a background download in flight so
 * a second one for the same host is skipped, and deleteProcessedPackUpdate clears both markers
 * when a download path ends.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.IPkgUpdateCallback;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.GMULicenseManager;
import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JSONUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.gmubase.utils.RSAUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.servicegmu.bean.ConfigPackBean;
import com.wellebex.servicegmu.bean.DownLoadBean;
import com.wellebex.servicegmu.bean.OfflinePackBean;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OfflineUpdateManager implements IOfflineUpdateManager {

    private static final String TAG = OfflineUpdateManager.class.getSimpleName();
    /**
     * 未配置过期策略的离线资源包或未过期的离线包
     */
    private static final String NON_AGING_PKG_FLAG = "nonAging";
    /**
     * 配置过期策略的离线资源包
     */
    private static final String AGING_PKG_FLAG = "aging";
    /**
     * Suffix added to an h5AppId or to a config flag plus version to build the keys used in
     * processedUpdatePacks and nonCallbackUpdatePacks. Vhost names are cut at the first dot of a
     * URL, so the leading dot of this suffix is what separates the name from the rest.
     */
    private static final String LIGHT_VIRTUAL_DOMAIN = ".vhost.light.com";
    /**
     * Message codes for PkgUpdateHandler. Success and failure messages carry the OfflinePackBean
     * under the bundle key "data". SEND_UPDATE_MESSAGE carries nothing and only asks the handler
     * to report the batch if every started package has finished.
     */
    private static final int DOWNLOAD_PKG_SUCCESS = 1024;
    private static final int DOWNLOAD_PKG_FAIL = 1025;
    private static final int SEND_UPDATE_MESSAGE = 1028;
    /**
     * Values of the server field confLifeTimeSwitch. The config code compares only against
     * IS_AGING_PKG, so any value other than 1, including a missing field read as -1, is treated as
     * non-aging.
     */
    private static final int IS_AGING_PKG = 1;
    private static final int NON_AGING_PKG = 0;
    /**
     * Created lazily by getInstance; every public entry point works on this one instance and its
     * shared maps.
     */
    private static OfflineUpdateManager mInstance = null;
    /**
     * 根据Vhost保存Callback和请求id
     * key = Vhost, value =（key = requestId  value = callback）
     */
    private ConcurrentHashMap<String, SparseArray<IOfflineUpdateManager.Callback>> processedUpdatePacks = new ConcurrentHashMap<>();
    /**
     * 根据Vhost或Config.DomainName保存无Callback的离线包或配置包资源的更新
     */
    private Set<String> nonCallbackUpdatePacks = new HashSet<>();
    /**
     * Every result callback is posted here, so callers of requestOfflineData get their results on
     * the UI thread even when a download finished on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until executeRunnable first needs it; the same pool then serves all later
     * background unzip and download tasks.
     */
    private ExecutorService mExecutorService;
    /**
     * 已处理完的离线包，key和value都是h5AppId
     */
    private static ConcurrentHashMap<String, String> UpdatePkgMap = new ConcurrentHashMap<>();
    /**
     * Number of packages doPkgUpdate started in the current batch. The stream-download
     * onPostExecute and PkgUpdateHandler compare UpdatePkgMap.size() with it to detect the last
     * finished package. For example, with 3 packages the third onPostExecute makes the size 3 and
     * sends SEND_UPDATE_MESSAGE.
     */
    private static int needUpdatePkgCount = 0;
    /**
     * Guards nonCallbackUpdatePacks, a plain HashSet reached from network callbacks, executor
     * threads and the main thread. processedUpdatePacks is a ConcurrentHashMap and is not guarded
     * by this lock.
     */
    private final Object LOCK = new Object();

    /**
     * Callback from the most recent doPkgUpdate call. PkgUpdateHandler reports the batch result to
     * whatever is stored here when the batch completes, so a new doPkgUpdate call changes the
     * target of a batch still running.
     */
    private IPkgUpdateCallback mPkgUpdateCallback;
    private Map<String, ConfigPackBean> needUpdateMap = new HashMap<>();
    private ProgressDialog progressDialog;
    /**
     * Built once by showAlertDialog and reused afterwards, so later calls show the message,
     * cancelable flag and buttons chosen at the first build.
     */
    private AlertDialog alertDialog;
    /**
     * Counts HTTP 416 answers in httpDownloadSync: a first 416 allows one retry, a second resets
     * it to 0 and fails the waiting callbacks. The counter is shared by all packages, not kept per
     * package.
     */
    private int sync416RetryCount = 0;
    /**
     * In-memory copies of the persisted config maps, loaded in the constructor.
     * LocalCachedConfigMap keys are flag plus version, such as "aging" + "2.1" giving "aging2.1";
     * RemoteConfigMap holds the latest server entry per flag; LocalUsedConfigMap holds the live
     * config under "usedConfig". Changes reach storage only through the explicit
     * OfflineLocalCacheUtils update calls.
     */
    private ConcurrentHashMap<String,String > LocalCachedConfigMap;
    private ConcurrentHashMap<String,String > RemoteConfigMap;
    private ConcurrentHashMap<String, String> LocalUsedConfigMap;
    /**
     * Lets a caller of requestSyncOfflineUpdateInfo take over the no-usable-data cases. When
     * given, it receives -1 instead of the lookup of the newest local folder.
     */
    public interface ApiFunctionCallback {
        void onError(int code);
    }

    /**
     * Collects the result of each package in a doPkgUpdate batch on the main looper. Once the
     * finished count matches the started count, it hands the success and failure arrays to
     * mPkgUpdateCallback. The manager is held through a WeakReference, so messages that arrive
     * after it has been collected are dropped.
     */
    static class PkgUpdateHandler extends Handler {

        JSONArray successUpdatePkgArray = null;
        JSONArray failUpdatePkgArray = null;
        WeakReference<OfflineUpdateManager> mWeakReference;

        private PkgUpdateHandler(OfflineUpdateManager offlineUpdateManager) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<>(offlineUpdateManager);
            init();
        }

        /**
         * Gives both arrays a fresh start; doPkgUpdate calls it before a non-empty batch so
         * results from an earlier batch are not reported again.
         */
        public void init() {
            successUpdatePkgArray = new JSONArray();
            failUpdatePkgArray = new JSONArray();
        }

        @Override
        public void handleMessage(Message msg) {
            OfflineUpdateManager offlineUpdateManager = mWeakReference.get();
            if (null == offlineUpdateManager) {
                return;
            }
            try {
                switch (msg.what) {
                    case DOWNLOAD_PKG_SUCCESS:
                        // A success adds the package's JSON summary directly; a failure wraps the
                        // same summary in an object under "errorMsg".
                        successUpdatePkgArray.put(getJSONObj(msg));
                        break;
                    case DOWNLOAD_PKG_FAIL:
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("errorMsg", getJSONObj(msg));
                        failUpdatePkgArray.put(jsonObject);
                        break;
                    case SEND_UPDATE_MESSAGE:
                        // Reports only once the finished count equals the started count. Each
                        // report calls both callbacks, passing null for a side with no entries, so
                        // a batch with only failures still receives onPkgSuccess(null).
                        if (UpdatePkgMap.size() == needUpdatePkgCount) {
                            //升级正常的包
                            if (successUpdatePkgArray.length() > 0) {
                                offlineUpdateManager.mPkgUpdateCallback.onPkgSuccess(successUpdatePkgArray);
                            } else {
                                offlineUpdateManager.mPkgUpdateCallback.onPkgSuccess(null);
                            }
                            //升级失败的包
                            if (failUpdatePkgArray.length() > 0) {
                                offlineUpdateManager.mPkgUpdateCallback.onPkgFailure(failUpdatePkgArray);
                            } else {
                                offlineUpdateManager.mPkgUpdateCallback.onPkgFailure(null);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Rebuilds the fields that doPkgUpdate set on the bean into JSON. update_strategy becomes
         * "1" for sync packs and "0" otherwise. A JSONException only stops filling the object, and
         * whatever was put so far is returned.
         */
        private JSONObject getJSONObj(Message msg) {
            JSONObject jsonObject = new JSONObject();
            try {
                OfflinePackBean bean = (OfflinePackBean) msg.getData().getSerializable("data");
                jsonObject.put("update_strategy", bean.isSync()?"1":"0");
                jsonObject.put("h5pkg_type", bean.getH5pkg_Type());
                jsonObject.put("failbackUrl", bean.getFailbackUrl());
                jsonObject.put("type", bean.getType());
                jsonObject.put("virtualDomain", bean.getVirtualDomain());
                jsonObject.put("version", bean.getVersion());
                jsonObject.put("url", bean.getUrl());
                jsonObject.put("h5AppId", bean.getH5AppId());
                // The permission list comes from the bean; doPkgUpdate always sets it, using an
                // empty array when the server sent none.
                String[] jsAPi =bean.getJsApiPermission().toArray(new String[bean.getJsApiPermission().size()]);
                JSONArray jsArray = new JSONArray();
                for(String find:jsAPi){
                    jsArray.put(find);
                }
                jsonObject.put("jsapi_permission",jsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Runs on the main looper, the same thread as AsyncTask.onPostExecute, so its message handling
     * and the batch counting in onPostExecute never overlap.
     */
    private final PkgUpdateHandler updateHandler = new PkgUpdateHandler(this);

    /**
     * Loads the three persisted config maps once; the config methods below read and change these
     * copies and write them back explicitly.
     */
    private OfflineUpdateManager() {
        LocalCachedConfigMap = OfflineLocalCacheUtils.getLocalCachedConfigMap();
        RemoteConfigMap = OfflineLocalCacheUtils.getRemoteConfigMap();
        LocalUsedConfigMap = OfflineLocalCacheUtils.getLocalUsedConfigMap();
    }

    public static OfflineUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new OfflineUpdateManager();
        }
        return mInstance;
    }

    /**
     * The activity's hashCode becomes the request id, so a second request from the same activity
     * for a host that is already pending does not add a second callback.
     */
    @Override
    public void requestOfflineData(final Activity activity, final String vHostUrl, final IOfflineUpdateManager.Callback callback) {
        requestOfflineData(activity, activity.hashCode(), vHostUrl, callback);
    }

    /**
     * The fragment's hashCode is the request id, while its host activity supplies the Context for
     * any gateway request.
     */
    @Override
    public void requestOfflineData(Fragment fragment, String vHostUrl, IOfflineUpdateManager.Callback callback) {
        requestOfflineData(fragment.getActivity(), fragment.hashCode(), vHostUrl, callback);
    }

    /**
     * Chooses the answer for one page request. With a widget entry, isSync decides between waiting
     * for the gateway and serving local data at once. With no entry, the newest local folder of
     * any version is tried.
     */
    private void requestOfflineData(Activity activity, int requestId, String vHostUrl, IOfflineUpdateManager.Callback callback) {
        // Only URLs carrying the virtual-host marker are served. Anything else fails at once, with
        // the callback called directly on the calling thread rather than posted to the main
        // handler.
        if (TextUtils.isEmpty(vHostUrl) || !vHostUrl.contains("vhost.light.com")) {
            callback.result(OfflineResultData.generateFailData());
            return;
        }
        LogUtils.d("HSLight", "点击离线包:" + vHostUrl);
        // The widget entry for this host is the JSON the gateway responses stored through
        // updateOfflineWidgetCache; it carries isSync, version and failbackUrl.
        JSONObject offlineWidgetObj = OfflineLocalCacheUtils.getOfflineWidgetCache(vHostUrl);
        // vhostName is the text before the first dot, so a URL starting "demo." gives "demo". The
        // contains check above guarantees a dot exists.
        String vhostName = vHostUrl.substring(0, vHostUrl.indexOf("."));
        if (offlineWidgetObj != null) {
            if (offlineWidgetObj.optBoolean("isSync")) {
                // 同步模式
                if (!isProcessedPackUpdate(vHostUrl)) {
                    addProcessedPackUpdate(vHostUrl, requestId, callback);
                    requestSyncOfflineUpdateInfo(activity, vHostUrl, callback);
                } else {
                    if (!hasCallback(vHostUrl, requestId)) {
                        addProcessedPackUpdate(vHostUrl, requestId, callback);
                    }
                }
            } else {
                // 异步模式
                String version = offlineWidgetObj.optString("version");
                File offlineFile = OfflineFileUtils.getOfflineSourceFile(vhostName, version);
                // The cached version has a local folder. It is served only when the integrity
                // check file is present, since a folder without one may be left from an
                // interrupted download or patch.
                if (!TextUtils.isEmpty(version) && offlineFile.exists()) {
                    if (GmuUtils.checkFolderIntegrity(vhostName, version)) {
                        try {
                            sendSuccessCallback(offlineFile.getCanonicalPath(), offlineFile.getName(), callback);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When the check file is missing but a background download for this host
                        // is still marked, the folder may still be filling and is left alone;
                        // otherwise it is deleted. Either way this request gets the fallback URL.
                        if (isNonCallbackProcessedPackUpdate(vHostUrl)) {
                            LogUtils.w("HSLight", "发现离线包缺失完整性校验文件，但还有下载线程未结束。");
                        } else {
                            LogUtils.w("HSLight", "发现离线包缺失完整性校验文件，删除文件夹，使用fallback");
                            OfflineFileUtils.deleteOfflineAllFiles(vhostName, version);
                        }
                        // 本地包校验文件未通过，使用fallback
                        sendFallbackCallback(offlineWidgetObj.optString("failbackUrl"), callback);
                    }
                } else {
                    // No folder exists for the cached version. An http fallback answers at once.
                    // If the version cache still records this same version, the folder was removed
                    // after install, so a gateway query re-fetches it in the background with a
                    // callback that ignores the result.
                    String failbackUrl = offlineWidgetObj.optString("failbackUrl");
                    if (GmuUtils.isHttpPath(failbackUrl)) {
                        sendFallbackCallback(failbackUrl, callback);
                        String currentVersion = OfflineLocalCacheUtils.getOfflineVersionCache(vhostName);
                        // Example: widget version "2.0" and recorded version "2.0" start the
                        // re-fetch; a recorded version of "1.9" or none does not, because the pack
                        // for "2.0" was never installed.
                        if (!TextUtils.isEmpty(currentVersion) && version.equals(currentVersion)) {
                            // 记录的版本存在但本地文件已被删除，重新请求离线包
                            LogUtils.d("HSLight", "异步模式，本地被删除，走兜底操作");
                            if (isProcessedPackUpdate(vHostUrl) || isNonCallbackProcessedPackUpdate(vHostUrl)) {
                                LogUtils.w("HSLight", "发现还有下载线程未结束,兜底中止");
                            } else {
                                requestSyncOfflineUpdateInfo(activity, vHostUrl, new EmptyCallback());
                            }
                        }
                    } else {
                        //如果没有配置fallback使用当前离线包最大版本的网页
                        findMaxVersionFile(vHostUrl, vhostName, requestId, callback);
                    }
                }
            }
        } else {
            //如果没有离线包缓存，使用当前离线包最大版本的网页
            findMaxVersionFile(vHostUrl, vhostName, requestId, callback);
        }
    }

    /**
     * Serves the newest local folder for the host. With none, it uses the service-config fallback
     * URL. With neither, it registers the callback and queries the gateway; the
     * ApiFunctionCallback makes a no-data answer fail every waiting callback instead of running
     * another local lookup, which already failed here.
     */
    private void findMaxVersionFile(String vHostUrl, String vhostName, int requestId, IOfflineUpdateManager.Callback callback) {
        File offlinePath = OfflineFileUtils.findOfflineMaxVersionFile(vhostName);
        if (offlinePath == null) {
            //需要查询fallback然后回调
            String fallbackPath = getDefaultFallbackPath(vhostName);
            if (!TextUtils.isEmpty(fallbackPath)) {
                sendFallbackCallback(fallbackPath, callback);
            } else {
                if (!isProcessedPackUpdate(vHostUrl)) {
                    addProcessedPackUpdate(vHostUrl, requestId, callback);
                    // The request Context is taken from HybridCore rather than from the caller,
                    // since this method receives no activity.
                    requestSyncOfflineUpdateInfo(HybridCore.getInstance().getContext(), vHostUrl, callback, new ApiFunctionCallback() {
                        @Override
                        public void onError(int code) {
                            sendFailCallback(vHostUrl);
                        }
                    });
                } else if (!hasCallback(vHostUrl, requestId)) {
                    addProcessedPackUpdate(vHostUrl, requestId, callback);
                }
            }
        } else {
            try {
                sendSuccessCallback(offlinePath.getCanonicalPath(), offlinePath.getName(), callback);
            } catch (IOException e) {
                LogUtils.e("HSLight", e.getMessage());
            }
        }
    }

    /**
     * Variant without an ApiFunctionCallback: a gateway answer with no usable data falls back to
     * findLocalMaxVersionFile for the host.
     */
    private void requestSyncOfflineUpdateInfo(final Activity activity, final String vHostUrl, IOfflineUpdateManager.Callback callback) {
        requestSyncOfflineUpdateInfo(activity, vHostUrl, callback, null);
    }

    /**
     * 向业务网关请求资源清单
     */
    private void requestSyncOfflineUpdateInfo(final Context context, final String vHostUrl, IOfflineUpdateManager.Callback callback, final ApiFunctionCallback
            apiFunctionCallback) {
        // The callback argument is used only when no bizAppId exists. Every later result reaches
        // callers through the callbacks registered in processedUpdatePacks under vHostUrl, so a
        // callback that was not registered there, such as the EmptyCallback from async mode, hears
        // nothing more.
        final String vhostName = vHostUrl.substring(0, vHostUrl.indexOf("."));

        JSONObject jsonObject = new JSONObject();
        String functionId = LightServiceBean.getFuctionApppkgList();
        String bizAppId = LightRequestHelper.getInstance().getLightId();
        // No request can be built without a bizAppId. The direct callback fails, and the host's
        // registration is dropped so that a later request can start a fresh query instead of
        // waiting forever.
        if (TextUtils.isEmpty(bizAppId)) {
            //没有bizAppId，不能请求离线包数据
            if (callback != null) {
                callback.result(OfflineResultData.generateFailData());
            }
            deleteProcessedPackUpdate(vHostUrl);
            return;
        }
        try {
            jsonObject.put("appId", AppConfig.getAppId());
            jsonObject.put("platform", "android");
            jsonObject.put("bizAppId", bizAppId);
            jsonObject.put("appVersion", AppConfig.getServiceAppVersion());
            jsonObject.put("breakout", BaseTool.isDeviceRoot());
            jsonObject.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");
            jsonObject.put("model", BaseTool.getDeviceBrand());
            jsonObject.put("sysInfo", AppConfig.getSysVersionInfo());
            jsonObject.put("userId", UserManager.getUid());
            jsonObject.put("userName", UserManager.getNickname());
            jsonObject.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            jsonObject.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            jsonObject.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
            jsonObject.put("customTag", HLGrayReleaseManager.getInstance().getReleaseTags());
            // oldVList carries the version recorded for this one host, if any; it is left out
            // entirely when diff service is disabled.
            if(!GmuManager.isDisableDiffService()) {
                jsonObject.put("oldVList", getOldVersionArray(vhostName));
            }

            JSONArray array = new JSONArray();
            if (!TextUtils.isEmpty(vhostName)) {
                array.put(vhostName);
            }
            jsonObject.put("h5AppIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LightRequestHelper.getInstance().request("deploygw", functionId, null, jsonObject, true, new IGMUServiceCallback
                () {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.optInt("err_no", -1) != 0) {
                        LogUtils.e("HSLight", "syncPackUpdate:offline,response param=" + jsonObject.toString());
                    } else {
                        LogUtils.d("HSLight", "syncPackUpdate:offline,response param=" + jsonObject.toString());
                    }
                } else {
                    LogUtils.e("HSLight", "syncPackUpdate:offline,response param= null");
                }
                // Four cases end without a download: no "data", no entry for this host, an empty
                // entry, or an entry that is not a zip pack for this exact URL. Each calls
                // apiFunctionCallback with -1 when one was given, else findLocalMaxVersionFile,
                // which answers the waiting callbacks from the newest local folder or fails them.
                if (jsonObject != null && jsonObject.has("data")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (TextUtils.isEmpty(vhostName) || data == null || !data.has(vhostName)) {
                        if (apiFunctionCallback != null) {
                            apiFunctionCallback.onError(-1);
                        } else {
                            findLocalMaxVersionFile(vHostUrl);
                        }
                        return;
                    }
                    JSONObject dataJSONObject = data.optJSONObject(vhostName);
                    if (dataJSONObject != null) {
                        if (dataJSONObject.length() == 0) {
                            if (apiFunctionCallback != null) {
                                apiFunctionCallback.onError(-1);
                            } else {
                                findLocalMaxVersionFile(vHostUrl);
                            }
                            return;
                        }
                        // Copies the entry into a bean. update_strategy "1" means sync and a
                        // missing value counts as "0". storeGmuOfflineDigest then registers or
                        // unregisters the pack as protected, depending on whether source_digest is
                        // set.
                        final OfflinePackBean offlinePackBean = new OfflinePackBean();
                        offlinePackBean.setVirtualDomain(dataJSONObject.optString("virtualDomain"));
                        offlinePackBean.setSync("1".equals(dataJSONObject.optString("update_strategy", "0")));
                        offlinePackBean.setType(dataJSONObject.optString("type"));
                        offlinePackBean.setUrl(dataJSONObject.optString("url"));
                        offlinePackBean.setVersion(dataJSONObject.optString("version"));
                        offlinePackBean.setNetwork(dataJSONObject.optString("network"));
                        offlinePackBean.setFailbackUrl(dataJSONObject.optString("failbackUrl"));
                        offlinePackBean.setH5AppId(dataJSONObject.optString("h5AppId"));
                        offlinePackBean.setSource_Url(dataJSONObject.optString("source_url"));
                        offlinePackBean.setDiffUrl(dataJSONObject.optString("diffUrl"));
                        offlinePackBean.setDiffContentCrc32(dataJSONObject.optString("diff_content_crc32"));
                        offlinePackBean.setDiff_digest(dataJSONObject.optString("diff_digest"));
                        offlinePackBean.setSource_digest(dataJSONObject.optString("source_digest"));
                        offlinePackBean.setDownLoadFlag(dataJSONObject.optString("download_flag", ""));
                        storeGmuOfflineDigest(offlinePackBean);
                        // A missing or non-array jsapi_permission becomes an empty array. If
                        // getString throws partway through, the array keeps its length and the
                        // remaining slots stay null.
                        String[] jsAPiArray;
                        if (dataJSONObject.has("jsapi_permission")) {
                            JSONArray arrays = dataJSONObject.optJSONArray("jsapi_permission");
                            if (null != arrays) {
                                jsAPiArray = new String[arrays.length()];
                                try {
                                    for (int i = 0; i < arrays.length(); i++) {
                                        jsAPiArray[i] = arrays.getString(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                jsAPiArray = new String[0];
                            }
                        } else {
                            jsAPiArray = new String[0];
                        }
                        // Permissions are stored by domain and version before the domain and type
                        // check below, so an entry that is then rejected still updates the
                        // permission map.
                        OfflineLocalCacheUtils.updateJsApiPermissionMap(offlinePackBean.getVirtualDomain(), offlinePackBean.getVersion(), jsAPiArray);
                        // Example: a request for host X answered with virtualDomain X and type "1"
                        // continues; any other type, or a different domain, is handled like an
                        // answer with no data.
                        if (!vHostUrl.equals(offlinePackBean.getVirtualDomain()) || !"1".equals(offlinePackBean.getType())) {
                            if (apiFunctionCallback != null) {
                                apiFunctionCallback.onError(-1);
                            } else {
                                findLocalMaxVersionFile(vHostUrl);
                            }
                            return;
                        }
                        if (vHostUrl.equals(offlinePackBean.getVirtualDomain())) {
                            if ("1".equals(offlinePackBean.getType())) {// 如果是离线zip包
                                LogUtils.d("HSLight", "syncPackUpdate:offline,response version=" + offlinePackBean.getVersion() + ",WidgetID = " + offlinePackBean
                                        .getH5AppId());
                                // The pack counts as installed only when its source folder exists
                                // and the integrity check file is present.
                                File sourceFile = OfflineFileUtils.getOfflineSourceFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                boolean isExistsCheckFile = GmuUtils.checkFolderIntegrity(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                if (!sourceFile.exists() || !isExistsCheckFile) {
                                    // A folder without the check file is deleted first, unless a
                                    // background download for this host is still marked, in which
                                    // case that download keeps it.
                                    if (sourceFile.exists() && !isExistsCheckFile && !isNonCallbackProcessedPackUpdate(vHostUrl)) { // 文件夹已经存在，而且校验文件不存在，认为是错误的包
                                        LogUtils.d("HSLight", "syncPackUpdate:" + "version=" +
                                                offlinePackBean.getVersion() + ",widgetID =" + offlinePackBean.getH5AppId() + " 文件夹不完整，删除重新下载。");
                                        OfflineFileUtils.deleteOfflineAllFiles(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                    }
                                    // Sync pack: download now while the callbacks keep waiting. A
                                    // diffUrl selects the diff route, which falls back to
                                    // applyStreamPackSync on any diff failure, so the callbacks
                                    // are still answered.
                                    if (offlinePackBean.isSync()) {
                                        //同步就走同步流程.
                                        if (!TextUtils.isEmpty(offlinePackBean.getDiffUrl())) {
                                            diffPackDownload(offlinePackBean);
                                        } else {
                                            applyStreamPackSync(offlinePackBean);
                                        }
                                    } else {
                                        // Async pack: the waiting callbacks get the fallback URL
                                        // at once and are removed. The widget cache is updated so
                                        // later requests see the new version, and the download
                                        // continues without callbacks.
                                        sendFallbackCallback(vHostUrl, offlinePackBean.getFailbackUrl());
                                        OfflineLocalCacheUtils.updateOfflineWidgetCache(vHostUrl, offlinePackBean.toJSON().toString());
                                        // 有差量包地址时走差量包下载，否则全量下载
                                        if (!TextUtils.isEmpty(offlinePackBean.getDiffUrl())) {
                                            diffPackDownload(offlinePackBean);
                                        } else {
                                            packDownload(offlinePackBean);
                                        }
                                    }
                                } else { // 资源存在，发送成功回调
                                    // Already installed: record the version in both caches, then
                                    // answer every waiting callback with the folder path.
                                    OfflineLocalCacheUtils.updateOfflineWidgetCache(vHostUrl, offlinePackBean.toJSON().toString());
                                    OfflineLocalCacheUtils.updateOfflineVersionCache(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                    try {
                                        sendSuccessCallback(vHostUrl, sourceFile.getCanonicalPath(), offlinePackBean.getVersion());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (apiFunctionCallback != null) {
                        apiFunctionCallback.onError(-1);
                    } else {
                        findLocalMaxVersionFile(vHostUrl);
                    }
                }
            }
        });
    }

    // requestOfflineData异常处理的默认回调, 异步下载可能成功也可能失败了，这个接口仅仅处理不关心回调情况下的业务
    private static class EmptyCallback implements IOfflineUpdateManager.Callback {
        @Override
        public void result(OfflineResultData result) {
            // do nothing
        }
    }

    /**
     * 拉取服务端离线包信息，并下载需要更新的离线包
     *
     * @param context
     */
    @Override
    public void fullPackUpdate(Context context) {
        // Does nothing at all without a bizAppId; otherwise the response is handled by
        // mRequestCallback.
        JSONObject jsonObject = new JSONObject();
        String bizAppId = LightRequestHelper.getInstance().getLightId();
        if (TextUtils.isEmpty(bizAppId)) {
            // 没有bizAppId，不能请求离线包数据
            return;
        }
        try {
            jsonObject.put("appId", AppConfig.getAppId());
            jsonObject.put("platform", "android");
            jsonObject.put("bizAppId", bizAppId);
            jsonObject.put("appVersion", AppConfig.getServiceAppVersion());
            jsonObject.put("breakout", BaseTool.isDeviceRoot());
            jsonObject.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");
            jsonObject.put("model", BaseTool.getDeviceBrand());
            jsonObject.put("sysInfo", AppConfig.getSysVersionInfo());
            jsonObject.put("userId", UserManager.getUid());
            jsonObject.put("userName", UserManager.getNickname());
            jsonObject.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            jsonObject.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            jsonObject.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
            jsonObject.put("customTag", HLGrayReleaseManager.getInstance().getReleaseTags());
            if(!GmuManager.isDisableDiffService()) {
                // A null name makes getOldVersionArray list every recorded h5AppId with its
                // version, not just one host.
                jsonObject.put("oldVList", getOldVersionArray(null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("HSLight", "fullPackUpdate: offline,request param=" + jsonObject.toString());
        LightRequestHelper.getInstance().request("deploygw", LightServiceBean.getFuctionApppkg(), null, jsonObject,
                mRequestCallback);
    }

    /**
     * Handles the full package list. A missing or empty list clears the whole widget cache. Each
     * entry updates stored jsapi permissions and digest registration, and zip packs (type "1")
     * refresh their widget entry and are checked on disk. After the loop, widgets absent from the
     * list are dropped before any queued async download starts.
     */
    private IGMUServiceCallback mRequestCallback = new IGMUServiceCallback() {

        @Override
        public void onResult(JSONObject jsonObject) {
            try {
                if (jsonObject != null) {
                    if (jsonObject.optInt("err_no", -1) != 0) {
                        LogUtils.e("HSLight", "fullPackUpdate:offline,response param=" + jsonObject.toString());
                    } else {
                        LogUtils.d("HSLight", "fullPackUpdate:offline,response param=" + jsonObject.toString());
                    }
                } else {
                    LogUtils.e("HSLight", "fullPackUpdate:offline,response param= null" );
                }

                // A response without "data" changes nothing, while an empty "data" array clears
                // every widget entry.
                if (jsonObject != null && jsonObject.has("data")) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    if(data == null || data.length() == 0) {
                        OfflineLocalCacheUtils.clearOfflineWidgetCache();
                        return;
                    }
                    List<OfflinePackBean> needDownList = new ArrayList<>();
                    Set<String> virtualDomains = new HashSet<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataItem = data.getJSONObject(i);
                        String diff_content_crc32 = dataItem.optString("diff_content_crc32");
                        String diffUrl = dataItem.optString("diffUrl");
                        String diffDigest = dataItem.optString("diff_digest");
                        String url = dataItem.optString("url");
                        final String version = dataItem.optString("version");
                        String source_url = dataItem.optString("source_url");
                        String source_digest = dataItem.optString("source_digest");
                        String network = dataItem.optString("network");
                        String type = dataItem.optString("type");
                        String virtualDomain = dataItem.optString("virtualDomain");
                        String failbackUrl = dataItem.optString("failbackUrl");
                        String h5AppId = dataItem.optString("h5AppId");
                        String update_strategy = dataItem.optString("update_strategy", "0");
                        String downLoadFlag = dataItem.optString("download_flag", "");
                        virtualDomains.add(virtualDomain);
                        String[] jsAPiArray;
                        if (dataItem.has("jsapi_permission")) {
                            JSONArray arrays = dataItem.optJSONArray("jsapi_permission");
                            if (null != arrays) {
                                jsAPiArray = new String[arrays.length()];
                                try {
                                    for (int j = 0; j < arrays.length(); j++) {
                                        jsAPiArray[j] = arrays.getString(j);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                jsAPiArray = new String[0];
                            }
                        } else {
                            jsAPiArray = new String[0];
                        }
                        // For each entry the permission map is reloaded from preferences, updated
                        // under "domain_version", saved back and exposed through
                        // JSAPIManager.offlineVersionJsApiMap. Reloading each time keeps the
                        // static map in step with storage.
                        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                        JSAPIManager.offlineVersionJsApiMap = sharedPreferencesManager.getListMapDataFromSharePreference("light_jsapiPermission_map");
                        JSAPIManager.offlineVersionJsApiMap.put(virtualDomain + "_" + version, Arrays.asList(jsAPiArray));
                        sharedPreferencesManager.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                        OfflinePackBean offlinePackBean = new OfflinePackBean();
                        offlinePackBean.setVirtualDomain(virtualDomain);
                        offlinePackBean.setSync("1".equals(update_strategy));
                        offlinePackBean.setType(type);
                        offlinePackBean.setUrl(url);
                        offlinePackBean.setVersion(version);
                        offlinePackBean.setNetwork(network);
                        offlinePackBean.setFailbackUrl(failbackUrl);
                        offlinePackBean.setH5AppId(h5AppId);
                        offlinePackBean.setSource_Url(source_url);
                        offlinePackBean.setDiffUrl(diffUrl);
                        offlinePackBean.setDiff_digest(diffDigest);
                        offlinePackBean.setDiffContentCrc32(diff_content_crc32);
                        offlinePackBean.setSource_digest(source_digest);
                        offlinePackBean.setDownLoadFlag(downLoadFlag);
                        storeGmuOfflineDigest(offlinePackBean);

                        if ("1".equals(type)) {// 如果是离线zip包
                            JSONObject widgetJSONObj = OfflineLocalCacheUtils.getOfflineWidgetCache(offlinePackBean.getVirtualDomain());
                            // recentVer keeps the version the widget cache held before this
                            // response, or the new version if there was no entry; for example
                            // cache "1.0" and server "1.1" give recentVer "1.0".
                            offlinePackBean.setRecentVer(widgetJSONObj == null ? offlinePackBean.getVersion() : widgetJSONObj.optString("version"));
                            OfflineLocalCacheUtils.updateOfflineWidgetCache(offlinePackBean.getVirtualDomain(), offlinePackBean.toJSON().toString());
                            LogUtils.d("HSLight", "fullPackUpdate:offline,response version=" + version + ",widgetID =" + h5AppId);
                            File sourceFile = OfflineFileUtils.getOfflineSourceFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                            boolean isExistsCheckFile = GmuUtils.checkFolderIntegrity(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                            // Sync packs are never queued here; requestOfflineData downloads them
                            // on demand. An async pack is queued only when its folder is missing
                            // and the network rule allows it: "wifi,wwan" permits any network, any
                            // other value needs Wi-Fi. exists() is read again after a delete, so a
                            // removed incomplete folder is queued too.
                            if (!sourceFile.exists() || !isExistsCheckFile) {
                                if (sourceFile.exists() && !isExistsCheckFile) { // 文件夹已经存在，而且校验文件不存在，认为是错误的包
                                    LogUtils.d("HSLight", "fullPackUpdate:" + "version=" + version + ",widgetID =" + h5AppId + " 文件夹不完整，删除重新下载。");
                                    OfflineFileUtils.deleteOfflineAllFiles(h5AppId, version);
                                }
                                if (!offlinePackBean.isSync() && !sourceFile.exists()) {
                                    if ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
                                        needDownList.add(offlinePackBean);
                                    }
                                }
                            } else { // 资源已存在，记录当前版本
                                // Record the installed version so later requests send it in
                                // oldVList.
                                OfflineLocalCacheUtils.updateOfflineVersionCache(h5AppId, version);
                            }
                        }
                    }
                    // Runs before any download starts, with every virtualDomain in the response,
                    // including entries that are not zip packs.
                    OfflineLocalCacheUtils.alignOfflineWidgetOfTheServer(virtualDomains);
                    for (int j = 0; j < needDownList.size(); j++) {
                        OfflinePackBean offlinePackBean = needDownList.get(j);
                        LogUtils.d("HSLight", "离线包:" + offlinePackBean.getH5AppId() + ",版本:" + offlinePackBean.getVersion() + "需要下载");
                        if (!TextUtils.isEmpty(offlinePackBean.getDiffUrl())) {
                            diffPackDownload(offlinePackBean);
                        } else {
                            packDownload(offlinePackBean);
                        }
                    }
                }
            } catch (JSONException e) {
                // These exceptions stop the loop, so the remaining entries, the widget alignment
                // and all queued downloads are skipped. The IO and class errors can come from
                // reading the stored permission map.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 解压所有离线包临时文件
     */
    @Override
    public void checkAndUnzipAllTempFile() {
        // Delegates to OfflineFileUtils to unzip any leftover offline stream files.
        OfflineFileUtils.unzipAllOfflineStreamFile();
    }

    @Override
    public boolean isSyncPack(String virtualDomain) {
        // Without a widget entry the host counts as async, which matches requestOfflineData
        // falling back to local files for unknown hosts.
        JSONObject widgetJSONObj = OfflineLocalCacheUtils.getOfflineWidgetCache(virtualDomain);
        if (widgetJSONObj != null) {
            return widgetJSONObj.optBoolean("isSync");
        }
        return false;
    }

    /**
     * Builds oldVList items of businessType, businessIdentity and oldV. An empty name sends every
     * recorded version; a named host gives at most one item, and none when that host has no
     * recorded version. A JSONException leaves whatever items were already added.
     */
    private JSONArray getOldVersionArray(String vhostName) {
        JSONArray array = new JSONArray();
        try {
            if (TextUtils.isEmpty(vhostName)) {
                //无vhostname传递全部
                Map<String, String> offlineVersionMap = OfflineLocalCacheUtils.getOfflineVersionCacheMap();
                for (Map.Entry<String, String> map : offlineVersionMap.entrySet()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("businessType", "app_offline");
                    jsonObject.put("businessIdentity", map.getKey());
                    jsonObject.put("oldV", map.getValue());
                    array.put(jsonObject);
                }
            } else {
                //传递单个应用
                String version = OfflineLocalCacheUtils.getOfflineVersionCache(vhostName);
                if (!TextUtils.isEmpty(version)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("businessType", "app_offline");
                    jsonObject.put("businessIdentity", vhostName);
                    jsonObject.put("oldV", version);
                    array.put(jsonObject);
                }
            }
        } catch (JSONException e) {

        }
        return array;
    }

    /**
     * Used after a gateway answer without usable data; answers every callback registered under
     * virtualDomain.
     */
    private void findLocalMaxVersionFile(final String virtualDomain) {
        findLocalMaxVersionFile(virtualDomain, virtualDomain.substring(0, virtualDomain.indexOf(".")), null);
    }

    /**
     * With a direct callback only that one is answered; otherwise every callback registered for
     * virtualDomain is drained. The success paths pass the folder name in the version position, so
     * the folder name is what reaches getOfflineResultData.
     */
    private void findLocalMaxVersionFile(final String virtualDomain, String vhostName, IOfflineUpdateManager.Callback callback) {
        File offlinePath = OfflineFileUtils.findOfflineMaxVersionFile(vhostName);
        if (offlinePath != null && offlinePath.exists()) {
            try {
                if (callback != null) {
                    sendSuccessCallback(offlinePath.getCanonicalPath(), offlinePath.getName(), callback);
                } else {
                    sendSuccessCallback(virtualDomain, offlinePath.getCanonicalPath(), offlinePath.getName());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (callback != null) {
                sendFailCallback(callback);
            } else {
                sendFailCallback(virtualDomain);
            }
        }
    }

    /**
     * Routes a pack that has a diffUrl to the sync or async diff download, according to its update
     * strategy.
     */
    private void diffPackDownload(OfflinePackBean offlinePackBean) {
        if (offlinePackBean.isSync()) {
            httpDiffZipDownloadSync(offlinePackBean);
        } else {
            httpDiffZipDownload(offlinePackBean);
        }
    }

    /**
     * Downloads the diff zip for a sync pack and, once the digest matches, applies it on an
     * AsyncTask. Each failure, whether a server error, a bad digest or a failed patch, falls back
     * to applyStreamPackSync, so the callbacks waiting on the domain are still answered by a full
     * download.
     */
    private void httpDiffZipDownloadSync(final OfflinePackBean offlinePackBean) {
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setRealUrl(offlinePackBean.getDiffUrl());
        downLoadBean.setDownLoadFlag(offlinePackBean.getDownLoadFlag());
        try {
            final String temZipPath = OfflineFileUtils.getOfflineDiffZipFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion()).getCanonicalPath();
            LightServiceManager.getInstance().downloadPlatformPackage("deploygw", downLoadBean, temZipPath, new JSONObject(),
                    new IGMUServiceCallback() {
                        @Override
                        public void onResult(JSONObject jsonObject) {
                            LogUtils.d("HSLight", "下载同步离线差量zip包:" + offlinePackBean.getH5AppId() + "结果:" + jsonObject.toString());
                            if (jsonObject != null && jsonObject.has("err_no")) {
                                int errNo = jsonObject.optInt("err_no", -1);
                                final JSONObject object = jsonObject.optJSONObject("info");
                                // A usable answer needs err_no 0 and an "info" object; info
                                // supplies contentCRC32 and fileId when the package list had none.
                                if (object == null || errNo != 0) {
                                    applyStreamPackSync(offlinePackBean);
                                    return;
                                }
                                if (checkOfflineZipSafe(offlinePackBean.getDiff_digest(), temZipPath)) {
                                    LogUtils.d("HSLight", "同步离线差量zip包:" + offlinePackBean.getH5AppId() + "验签成功");
                                    // The CRC from the package list wins; the download response's
                                    // contentCRC32 is used only when the list gave none.
                                    String contentCRC32 = TextUtils.isEmpty(offlinePackBean.getDiffContentCrc32()) ? object.optString("contentCRC32") : offlinePackBean
                                            .getDiffContentCrc32();
                                    String temFileId = object.optString("fileId");
                                    // Without a fileId, the diff URL path minus its leading slash
                                    // is used, so "/pkg/a.zip" gives "pkg/a.zip".
                                    if (TextUtils.isEmpty(temFileId)) {
                                        temFileId = Uri.parse(offlinePackBean.getDiffUrl()).getPath().substring(1);
                                    }
                                    final String finalFileId = temFileId;
                                    final String finalContentCRC = contentCRC32;
                                    new AsyncTask<Void, Void, Boolean>() {
                                        @Override
                                        protected Boolean doInBackground(Void... voids) {
                                            LogUtils.d("HSLight", "同步离线差量包 " + offlinePackBean.getH5AppId() + "下载完成...");
                                            boolean result = DiffManager.getInstance().diffAction(offlinePackBean.getH5AppId(), offlinePackBean.getVersion(),
                                                    finalContentCRC, finalFileId, temZipPath);

                                            GmuUtils.deleteFile(new File(temZipPath));
                                            GmuUtils.deleteFile(new File(Constant.StreamDiffTempDirectory + "_" + offlinePackBean.getH5AppId() +
                                                    "_" + offlinePackBean.getVersion()));
                                            if (result) {
                                                GmuUtils.createFolderCheckFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                            }
                                            return result;
                                        }

                                        // Back on the main thread. On success it stores manifests,
                                        // refreshes the widget entry, answers callbacks, records
                                        // the version and clears the host's markers. On failure
                                        // the host restarts with a full sync download, which
                                        // reuses the same callbacks.
                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);
                                            if (result) {
                                                storeGmuHashJSON(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                                storeGmuConfigJSON(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                                JSONObject widgetJSONObj = OfflineLocalCacheUtils.getOfflineWidgetCache(offlinePackBean.getVirtualDomain());
                                                offlinePackBean.setRecentVer(widgetJSONObj == null ? offlinePackBean.getVersion() : widgetJSONObj.optString("version"));
                                                OfflineLocalCacheUtils.updateOfflineWidgetCache(offlinePackBean.getVirtualDomain(), offlinePackBean
                                                        .toJSON().toString());
                                                try {
                                                    sendSuccessCallback(offlinePackBean.getVirtualDomain(), OfflineFileUtils.getOfflineSourceFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion()).getCanonicalPath(), offlinePackBean.getVersion());
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                OfflineLocalCacheUtils.updateOfflineVersionCache(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                                deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                                                LogUtils.d("HSLight", "同步离线包 " + offlinePackBean.getVirtualDomain() + "移出正在更新的列表...");
                                            } else {
                                                applyStreamPackSync(offlinePackBean);
                                            }
                                        }
                                    }.execute();
                                } else {
                                    LogUtils.d("HSLight", "同步离线差量zip包:" + offlinePackBean.getH5AppId() + "验签失败");
                                    GmuUtils.deleteFile(new File(temZipPath));
                                    applyStreamPackSync(offlinePackBean);
                                }
                            }
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Async diff download. It is skipped when the domain is already marked as downloading;
     * otherwise it marks it, downloads, checks the diff digest and patches on the executor. On any
     * failure the mark is cleared before packDownload runs, so the duplicate check in httpDownload
     * does not reject the retry.
     */
    private void httpDiffZipDownload(final OfflinePackBean offlinePackBean) {
        final String url = offlinePackBean.getDiffUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String version = offlinePackBean.getVersion();
        final String h5AppId = offlinePackBean.getH5AppId();
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setRealUrl(url);
        downLoadBean.setDownLoadFlag(offlinePackBean.getDownLoadFlag());
        try {
            final String temZipPath = OfflineFileUtils.getOfflineDiffZipFile(h5AppId, version).getCanonicalPath();
            // The mark uses the virtual domain, the same key requestOfflineData checks before
            // deleting an incomplete folder, so the folder is left alone while the patch runs.
            if (isNonCallbackProcessedPackUpdate(offlinePackBean.getVirtualDomain())) {
                LogUtils.w("HSLight", "异步下载差量离线zip包" + offlinePackBean.getH5AppId() + " 冲突，已经有线程在下载");
                return;
            }
            addNonCallbackProcessedPackUpdate(offlinePackBean.getVirtualDomain());
            LightServiceManager.getInstance().downloadPlatformPackage("deploygw", downLoadBean, temZipPath,
                    new JSONObject(), new IGMUServiceCallback() {
                        @Override
                        public void onResult(JSONObject jsonObject) {
                            LogUtils.d("HSLight", "异步下载差量zip包" + h5AppId + "结果:" + jsonObject.toString());
                            if (jsonObject != null && jsonObject.has("err_no")) {
                                int errNo = jsonObject.optInt("err_no", -1);
                                final JSONObject object = jsonObject.optJSONObject("info");
                                if (object == null || errNo != 0) {
                                    LogUtils.d("HSLight", "异步离线差量zip包:"+ h5AppId +"服务器接口报错，重新启动全量下载");
                                    deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                                    packDownload(offlinePackBean);
                                } else if (checkOfflineZipSafe(offlinePackBean.getDiff_digest(), temZipPath)) {
                                    LogUtils.d("HSLight", "异步离线差量zip包:" + h5AppId + "验签成功");
                                    String contentCRC32 = TextUtils.isEmpty(offlinePackBean.getDiffContentCrc32()) ? object.optString("contentCRC32") : offlinePackBean
                                            .getDiffContentCrc32();
                                    String temFileId = object.optString("fileId");
                                    if (TextUtils.isEmpty(temFileId)) {
                                        temFileId = Uri.parse(url).getPath().substring(1);
                                    }
                                    final String finalFileId = temFileId;
                                    final String finalContentCRC = contentCRC32;
                                    executeRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success, manifests and the check file are written
                                            // before the mark is cleared and the version recorded,
                                            // so the folder is complete by the time other code
                                            // stops treating the host as busy.
                                            boolean result = DiffManager.getInstance().diffAction(h5AppId, version, finalContentCRC, finalFileId, temZipPath);
                                            //清除zip包
                                            GmuUtils.deleteFile(new File(temZipPath));
                                            GmuUtils.deleteFile(new File(Constant.StreamDiffTempDirectory + "_" + h5AppId +
                                                    "_" + version));
                                            if (result) {
                                                storeGmuHashJSON(h5AppId, version);
                                                storeGmuConfigJSON(h5AppId, version);
                                                GmuUtils.createFolderCheckFile(h5AppId, version);
                                                deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                                                OfflineLocalCacheUtils.updateOfflineVersionCache(h5AppId, version);
                                            } else {
                                                deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                                                packDownload(offlinePackBean);
                                            }
                                        }
                                    });
                                } else {
                                    LogUtils.d("HSLight", "异步离线差量zip包:" + h5AppId + "验签失败，删除下载的文件，重新启动全量下载");
                                    GmuUtils.deleteFile(new File(temZipPath));
                                    deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                                    packDownload(offlinePackBean);
                                }
                            } else {
                                // A response without err_no only clears the mark; no full download
                                // follows.
                                LogUtils.d("HSLight", "异步离线差量zip包:" + h5AppId + "服务器接口报错，结束差量包下载任务");
                                deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                            }
                            LogUtils.d("HSLight", "差量包 " + h5AppId + LIGHT_VIRTUAL_DOMAIN + "移出正在更新的列表...");
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全量下载，自动判断走那个接口
     */
    private void packDownload(final OfflinePackBean offlinePackBean) {
        // A source_url selects the digest-checked HTTP download. Otherwise the pack url is
        // streamed directly, with no digest check.
        if (!TextUtils.isEmpty(offlinePackBean.getSource_Url())) {
            httpDownload(offlinePackBean);
        } else {
            applyStreamPack(offlinePackBean.getUrl(), offlinePackBean.getVersion(), offlinePackBean.getH5AppId());
        }
    }

    /**
     * 异步走标准下载接口，并验签
     */
    private void httpDownload(final OfflinePackBean offlinePackBean) {
        // Async full download with a digest check. The domain stays marked while the download runs
        // and is unmarked on every outcome; when the digest matches, the unmark happens after
        // unzip on the executor.
        final String url = offlinePackBean.getSource_Url();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setRealUrl(url);
        downLoadBean.setDownLoadFlag(offlinePackBean.getDownLoadFlag());
        final String version = offlinePackBean.getVersion();
        final String h5AppId = offlinePackBean.getH5AppId();
        if (isNonCallbackProcessedPackUpdate(offlinePackBean.getVirtualDomain())) {
            LogUtils.w("HSLight", "异步下载离线zip包" + offlinePackBean.getH5AppId() + " 冲突，已经有线程在下载");
            return;
        }
        addNonCallbackProcessedPackUpdate(offlinePackBean.getVirtualDomain());
        try {
            // The zip goes to the per-id, per-version zip path, and unzipStream is given that path
            // to unpack.
            final String temZipPath = OfflineFileUtils.getOfflineZipFile(h5AppId, version).getCanonicalPath();
            LightServiceManager.getInstance().downloadPlatformPackage("deploygw", downLoadBean, temZipPath,
                    new JSONObject(), new IGMUServiceCallback() {
                        @Override
                        public void onResult(JSONObject jsonObject) {
                            LogUtils.d("HSLight", "异步下载离线zip包" + h5AppId + "结果:" + jsonObject.toString());
                            if (jsonObject.has("err_no")) {
                                int errNo = jsonObject.optInt("err_no", -1);
                                if (errNo == 0) {
                                    //下载成功
                                    if (checkOfflineZipSafe(offlinePackBean.getSource_digest(), temZipPath)) {
                                        //验签成功，开启子线程解压
                                        LogUtils.d("HSLight", "异步离线zip包:" + h5AppId + "验签成功");
                                        executeRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only a successful unzip stores manifests and
                                                // records the version; a failed unzip just unmarks
                                                // the domain.
                                                boolean result = OfflineFileUtils.unzipStream(temZipPath);
                                                if (result) {
                                                    //解压成功
                                                    storeGmuHashJSON(h5AppId, version);
                                                    storeGmuConfigJSON(h5AppId, version);
                                                    OfflineLocalCacheUtils.updateOfflineVersionCache(h5AppId, version);
                                                }
                                                deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                                            }
                                        });
                                    } else {
                                        LogUtils.d("HSLight", "异步离线zip包:" + h5AppId + "验签失败");
                                        GmuUtils.deleteFile(new File(temZipPath));
                                        deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                                    }
                                } else {
                                    //下载失败
                                    LogUtils.d("HSLight", "异步离线zip包:" + h5AppId + "失败，删除目标文件夹：" + version);
                                    // A failed download removes every file of this id and version,
                                    // so no partial folder remains to be mistaken for an install.
                                    OfflineFileUtils.deleteOfflineAllFiles(h5AppId, version);
                                    deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                                }
                            } else {
                                //服务器接口报错
                                deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                            }
                            LogUtils.d("HSLight", "离线包 " + h5AppId + LIGHT_VIRTUAL_DOMAIN + "移出正在更新的列表...");
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Streams pkgUrl to the zip path on the executor and unzips it. It does not mark the host or
     * check a digest. Its finally block records the version and clears markers under h5AppId plus
     * the suffix, which matches a virtualDomain key only when the domain has that form.
     */
    private void applyStreamPack(final String pkgUrl, final String version, final String h5AppId) {
        if (TextUtils.isEmpty(pkgUrl)) {
            return;
        }
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream = null;
                InputStream inputStream = null;
                BufferedInputStream bis = null;
                try {
                    inputStream = new URLWrapper(pkgUrl).openConnection(null, 5000, null, null, null, true,
                            null, null, null).getInputStream();
                    File zipPath = OfflineFileUtils.getOfflineZipFile(h5AppId, version);
                    // A zip left by an earlier attempt is removed before writing.
                    if (zipPath.exists()) {
                        OfflineFileUtils.deleteFile(zipPath);
                    }
                    LogUtils.d("HSLight", "applyStreamPack: 开始下载zip到 " + zipPath.getCanonicalPath());
                    outputStream = new FileOutputStream(zipPath);
                    bis = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    // Closed here so the zip is complete on disk before unzipStream reads it; the
                    // close in finally then has no effect on an already closed FileOutputStream.
                    outputStream.close();
                    LogUtils.d("HSLight", "applyStreamPack: zip下载成功! " + zipPath.getCanonicalPath());
                    OfflineFileUtils.unzipStream(zipPath.getCanonicalPath());
                } catch (Exception e) {
                    LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    OfflineLocalCacheUtils.updateOfflineVersionCache(h5AppId, version);
                    deleteProcessedPackUpdate(h5AppId + LIGHT_VIRTUAL_DOMAIN);
                    LogUtils.d("HSLight", "离线包 " + h5AppId + LIGHT_VIRTUAL_DOMAIN + "移出正在更新的列表...");
                }
            }
        });
    }


    /**
     * 同步下载离线包，完成后回调等待中的请求
     */
    private void applyStreamPackSync(final OfflinePackBean offlinePackBean) {
        // An incomplete bean fails every callback waiting on its domain and starts nothing.
        if (null == offlinePackBean || TextUtils.isEmpty(offlinePackBean.getUrl()) || TextUtils.isEmpty(offlinePackBean.getVersion()) ||
                TextUtils.isEmpty(offlinePackBean.getH5AppId())) {
            sendFailCallback(offlinePackBean.getVirtualDomain());
            return;
        }
        // 下载前删除临时文件
        OfflineFileUtils.deleteOfflineTempFile(offlinePackBean.getH5AppId());

        LogUtils.d("HSLight", "同步离线包 " + offlinePackBean.getH5AppId() + " 开始后台下载...");
        // A source_url selects the digest-checked sync HTTP path; otherwise the url is streamed on
        // an AsyncTask with no digest check.
        if (!TextUtils.isEmpty(offlinePackBean.getSource_Url())) {
            httpDownloadSync(offlinePackBean);
        } else {
            new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    String pkgUrl = (String) params[0];
                    File file = OfflineFileUtils.getOfflineZipFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                    if (file.exists()) {
                        OfflineFileUtils.deleteFile(file);
                    }
                    FileOutputStream outputStream = null;
                    InputStream inputStream = null;
                    BufferedInputStream bis = null;
                    Boolean result = false;
                    try {
                        inputStream = new URLWrapper(pkgUrl).openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
                        outputStream = new FileOutputStream(file);
                        bis = new BufferedInputStream(inputStream);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                    } catch (Exception e) {
                        LogUtils.e("HSLight", "同步离线包" + offlinePackBean.getH5AppId() + "下载异常，exception:" + e.toString());
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    LogUtils.d("HSLight", "同步离线包 " + offlinePackBean.getH5AppId() + "下载完成...");
                    try {
                        result = OfflineFileUtils.unzipStream(file.getCanonicalPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Success refreshes the widget entry and version cache and answers the waiting
                    // callbacks; failure fails them. Both send helpers remove the host's callback
                    // entry, which ends the pending state requestOfflineData checks.
                    if (result) {
                        JSONObject widgetJSONObj = OfflineLocalCacheUtils.getOfflineWidgetCache(offlinePackBean.getVirtualDomain());
                        offlinePackBean.setRecentVer(widgetJSONObj == null ? offlinePackBean.getVersion() : widgetJSONObj.optString("version"));
                        OfflineLocalCacheUtils.updateOfflineWidgetCache(offlinePackBean.getVirtualDomain(), offlinePackBean.toJSON().toString());
                        OfflineLocalCacheUtils.updateOfflineVersionCache(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                        try {
                            sendSuccessCallback(offlinePackBean.getVirtualDomain(), OfflineFileUtils.getOfflineSourceFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion()).getCanonicalPath(), offlinePackBean.getVersion());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                       sendFailCallback(offlinePackBean.getVirtualDomain());
                    }
                    LogUtils.d("HSLight", "离线包 " + offlinePackBean.getVirtualDomain() + "移出正在更新的列表...");
                }
            }.execute(offlinePackBean.getUrl());
        }
    }

    /**
     * Sync HTTP download with a digest check; the callbacks waiting on the domain are answered
     * after unzip, on the main thread. Unlike httpDownload, it also refreshes the widget entry
     * before answering.
     */
    private void httpDownloadSync(final OfflinePackBean offlinePackBean) {
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setRealUrl(offlinePackBean.getSource_Url());
        downLoadBean.setDownLoadFlag(offlinePackBean.getDownLoadFlag());
        try {
            final String temZipPath = OfflineFileUtils.getOfflineZipFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion()).getCanonicalPath();
            LightServiceManager.getInstance().downloadPlatformPackage("deploygw", downLoadBean, temZipPath,
                    new JSONObject(), true, new IGMUServiceCallback() {
                        @Override
                        public void onResult(JSONObject jsonObject) {
                            LogUtils.d("HSLight", "下载同步离线zip包:" + offlinePackBean.getH5AppId() + "结果:" + jsonObject.toString());
                            if (jsonObject != null && jsonObject.has("err_no")) {
                                int errNo = jsonObject.optInt("err_no", -1);
                                if (errNo == 0) {
                                    //下载成功
                                    if (checkOfflineZipSafe(offlinePackBean.getSource_digest(), temZipPath)) {
                                        //验签成功，开启子线程解压，回调
                                        LogUtils.d("HSLight", "同步离线zip包:" + offlinePackBean.getH5AppId() + "验签成功");
                                        new AsyncTask<Void, Void, Boolean>() {
                                            @Override
                                            protected Boolean doInBackground(Void... voids) {
                                                LogUtils.d("HSLight", "同步离线包 " + offlinePackBean.getH5AppId() + "下载完成...");
                                                boolean result = OfflineFileUtils.unzipStream(temZipPath);
                                                return result;
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean result) {
                                                super.onPostExecute(result);
                                                if (result) {
                                                    //解压成功
                                                    storeGmuHashJSON(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                                    storeGmuConfigJSON(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                                    JSONObject widgetJSONObj = OfflineLocalCacheUtils.getOfflineWidgetCache(offlinePackBean.getVirtualDomain());
                                                    offlinePackBean.setRecentVer(widgetJSONObj == null ? offlinePackBean.getVersion() : widgetJSONObj.optString("version"));
                                                    OfflineLocalCacheUtils.updateOfflineWidgetCache(offlinePackBean.getVirtualDomain(), offlinePackBean.toJSON().toString());
                                                    OfflineLocalCacheUtils.updateOfflineVersionCache(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                                    try {
                                                        sendSuccessCallback(offlinePackBean.getVirtualDomain(), OfflineFileUtils.getOfflineSourceFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion()).getCanonicalPath(), offlinePackBean.getVersion());
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    sendFailCallback(offlinePackBean.getVirtualDomain());
                                                }
                                                LogUtils.d("HSLight", "离线包 " + offlinePackBean.getVirtualDomain() + "移出正在更新的列表...");
                                            }
                                        }.execute();
                                    } else {
                                        LogUtils.d("HSLight", "同步离线zip包:" + offlinePackBean.getH5AppId() + "验签失败");
                                        GmuUtils.deleteFile(new File(temZipPath));
                                        sendFailCallback(offlinePackBean.getVirtualDomain());
                                        LogUtils.d("HSLight", "离线包 " + offlinePackBean.getVirtualDomain() + "移出正在更新的列表...");
                                    }
                                } else {
                                    LogUtils.d("HSLight", "同步离线zip包:" + offlinePackBean.getH5AppId() + "失败，删除目标文件夹：" + offlinePackBean.getVersion());
                                    OfflineFileUtils.deleteOfflineAllFiles(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                    // A 416 gets one retry. The first 416 reads the counter as 0,
                                    // retries and leaves it at 1; the next reads 1, resets it to 0
                                    // and fails the callbacks. The files of this version were
                                    // deleted above, so the retry starts from an empty zip path.
                                    int error416 = JSONUtil.optInteger(jsonObject, "httpStatusCode", -1);
                                    if (error416 == 416) {
                                        if (sync416RetryCount++ == 0) {
                                            LogUtils.d("HSLight", "离线包 " + offlinePackBean.getVirtualDomain() + "遇到416错误，重试下载");
                                            httpDownloadSync(offlinePackBean);
                                        } else {
                                            sync416RetryCount = 0;
                                            sendFailCallback(offlinePackBean.getVirtualDomain());
                                            LogUtils.d("HSLight", "离线包 " + offlinePackBean.getVirtualDomain() + "遇到416重试一次后依旧没有恢复，下载失败。");
                                        }
                                    } else {
                                        sendFailCallback(offlinePackBean.getVirtualDomain());
                                        LogUtils.d("HSLight", "离线包 " + offlinePackBean.getVirtualDomain() + "移出正在更新的列表...");
                                    }
                                }
                            }
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a zip from a URL the caller gives whenever the version folder is absent; an
     * existing folder answers at once on the calling thread. An empty URL returns without ever
     * calling the callback.
     */
    @Override
    public void downloadPackWithSpecifiedUrl(final String packUrl, final String vhostName, final String version, final IOfflineUpdateManager.Callback callback) {
        if (TextUtils.isEmpty(packUrl)) {
            return;
        }
        // The folder expected after unzip; its path is returned on success even though it is
        // computed before the download.
        final File oldFile = OfflineFileUtils.getOfflineSourceFile(vhostName, version);
        if (oldFile.exists()) {
            try {
                callback.result(OfflineResultData.generateSuccessData(oldFile.getCanonicalPath(), version));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Download runs in doInBackground, then unzip and the success answer run on the
            // executor; onPostExecute clears markers under vhostName plus the suffix.
            new AsyncTask<Object, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Object... params) {
                    File zipFile = OfflineFileUtils.getOfflineZipFile(vhostName, version);
                    if (zipFile.exists()) {
                        GmuUtils.deleteFile(zipFile);
                    }

                    String pkgUrl = (String) params[0];
                    FileOutputStream outputStream = null;
                    InputStream inputStream = null;
                    BufferedInputStream bis = null;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        String filePath = zipFile.getCanonicalPath();
                        // The parent folder is found by cutting at the last '/', so "/a/b/x.zip"
                        // gives "/a/b"; it is created before the FileOutputStream opens.
                        String folderPath = filePath.substring(0, filePath.lastIndexOf('/'));
                        File folderFile = new File(folderPath);
                        if (!folderFile.exists()) {
                            folderFile.mkdirs();
                        }
                        URLWrapper urlConnection = new URLWrapper(pkgUrl);
                        inputStream = urlConnection.openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
                        LogUtils.d(TAG, "applyStreamPack: 开始zip下载到 " + zipFile.getCanonicalPath());
                        outputStream = new FileOutputStream(zipFile);
                        bis = new BufferedInputStream(inputStream);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                        LogUtils.d(TAG, "applyStreamPack: zip下载成功! " + zipFile.getCanonicalPath());
                        // Unzip and the success callback are handed to the executor, and the
                        // success result points at the folder computed before the download.
                        executeRunnable(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    OfflineFileUtils.unzipStream(zipFile.getCanonicalPath());
                                    sendSuccessCallback(oldFile.getCanonicalPath(), version, callback);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any download error fails the callback through the main handler.
                        sendFailCallback(callback);
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return jsonObject;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    deleteProcessedPackUpdate(vhostName + LIGHT_VIRTUAL_DOMAIN);
                    LogUtils.d(TAG, "离线包 " + vhostName + LIGHT_VIRTUAL_DOMAIN + "移出正在更新的列表...");
                }
            }.execute(packUrl);
        }
    }

    /**
     * Answers one callback on the main thread. The result object is built inside the posted
     * runnable, so getOfflineResultData also runs on the main thread.
     */
    private void sendSuccessCallback(final String oldPath, final String version, final IOfflineUpdateManager
            .Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OfflineResultData resultData = OfflineFileUtils.getOfflineResultData(oldPath, version);
                callback.result(resultData);
            }
        });
    }

    /**
     * Removes the host's callback set first, so callbacks registered after this point start a new
     * request. Each stored callback then gets its own result object on the main thread. No entry
     * means no call.
     */
    private void sendSuccessCallback(final String vhostUrl, final String oldPath, final String version) {
        final SparseArray<IOfflineUpdateManager.Callback> callbackArray = processedUpdatePacks.remove(vhostUrl);
        if (callbackArray != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < callbackArray.size(); i++) {
                        OfflineResultData resultData = OfflineFileUtils.getOfflineResultData(oldPath, version);
                        IOfflineUpdateManager.Callback callback = callbackArray.valueAt(i);
                        callback.result(resultData);
                    }
                }
            });
        }
    }

    /**
     * Posts a failure result to one callback on the main thread.
     */
    private void sendFailCallback(final IOfflineUpdateManager.Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.result(OfflineResultData.generateFailData());
            }
        });
    }

    /**
     * Takes and removes every callback registered for the host and posts a failure to each; with
     * no entry nothing is posted.
     */
    private void sendFailCallback(final String vhostUrl) {
        final SparseArray<IOfflineUpdateManager.Callback> callbackArray = processedUpdatePacks.remove(vhostUrl);
        if (callbackArray != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < callbackArray.size(); i++) {
                        IOfflineUpdateManager.Callback callback = callbackArray.valueAt(i);
                        callback.result(OfflineResultData.generateFailData());
                    }
                }
            });
        }
    }

    /**
     * Posts a result built from the fallback path to one callback on the main thread.
     */
    private void sendFallbackCallback(final String fallbackPath, final IOfflineUpdateManager.Callback
            callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OfflineResultData resultData = OfflineFileUtils.getOfflineResultData(fallbackPath);
                callback.result(resultData);
            }
        });
    }

    /**
     * Removes the host's callback set and posts a fallback result to each callback in it, ending
     * the pending state for that host.
     */
    private void sendFallbackCallback(final String vhostUrl, final String fallbackPath) {
        final SparseArray<IOfflineUpdateManager.Callback> callbackArray = processedUpdatePacks.remove(vhostUrl);
        if (callbackArray != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < callbackArray.size(); i++) {
                        OfflineResultData resultData = OfflineFileUtils.getOfflineResultData(fallbackPath);
                        IOfflineUpdateManager.Callback callback = callbackArray.valueAt(i);
                        callback.result(resultData);
                    }
                }
            });
        }
    }

    /**
     * Returns the part before the first dot only for URLs containing the full suffix; any other
     * input, including null or empty, is returned unchanged.
     */
    private String getVhostNameFromVhostUrl(String vhostUrl) {
        if (!TextUtils.isEmpty(vhostUrl) && vhostUrl.contains(LIGHT_VIRTUAL_DOMAIN)) {
            return vhostUrl.substring(0, vhostUrl.indexOf("."));
        }
        return vhostUrl;
    }

    //region 特殊接口返回后又没有Callback的processedUpdatePacks集合
    private void addNonCallbackProcessedPackUpdate(String virtualDomain) {
        // Keys are virtual domains for pack downloads, or flag plus version plus suffix for config
        // packs. Adding a key that is already present changes nothing, so one removal clears it.
        synchronized (LOCK) {
            nonCallbackUpdatePacks.add(virtualDomain);
        }
    }

    /**
     * 异步离线包下载时的冲突调节方法，查询id是否存在于集合中，存在即返回true，不允许冗余的下载
     */
    private boolean isNonCallbackProcessedPackUpdate(String virtualDomain) {
        synchronized (LOCK) {
            return nonCallbackUpdatePacks.contains(virtualDomain);
        }
    }
    //endregion

    //region 特殊接口返回后Callback的集合
    private boolean hasCallback(String vhostUrl, int requestId) {
        // True only when this exact request id already has a callback under the host; a new id for
        // the same host returns false, so the caller adds it.
        boolean result = false;
        if (processedUpdatePacks.containsKey(vhostUrl)) {
            SparseArray<IOfflineUpdateManager.Callback> callbackArray = processedUpdatePacks.get(vhostUrl);
            if (callbackArray != null && callbackArray.get(requestId) != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A host counts as pending while a callback set is stored for it. The host-wide send helpers
     * and deleteProcessedPackUpdate remove that set.
     */
    private boolean isProcessedPackUpdate(String vhostUrl) {
        return processedUpdatePacks.containsKey(vhostUrl);
    }

    /**
     * Adds to the host's SparseArray or creates one. Putting an id that is already present
     * replaces the callback stored for it.
     */
    private void addProcessedPackUpdate(String vhostUrl, int requestId, IOfflineUpdateManager.Callback
            callback) {
        SparseArray<IOfflineUpdateManager.Callback> callbackArray = processedUpdatePacks.get(vhostUrl);
        if (callbackArray != null) {
            callbackArray.put(requestId, callback);
        } else {
            callbackArray = new SparseArray<>();
            callbackArray.put(requestId, callback);
            processedUpdatePacks.put(vhostUrl, callbackArray);
        }
    }

    /**
     * Clears both markers for one key. Download paths call it at their end so the next request for
     * the host can start a new download.
     */
    private void deleteProcessedPackUpdate(String vhostUrl) {
        processedUpdatePacks.remove(vhostUrl);
        synchronized (LOCK) {
            nonCallbackUpdatePacks.remove(vhostUrl);
        }
    }
    //endregion

    /**
     * 配置包更新接口
     */
    @Override
    public void configPackUpdate(Activity activity) {
        // Sends the device description to the config gateway; mConfigPkgInfoRequestCallback
        // handles the response. appVersion comes from the getServiceAppVersion overload that takes
        // the activity.
        JSONObject jsonObject = new JSONObject();
        String bizAppId = LightRequestHelper.getInstance().getLightId();
        if (TextUtils.isEmpty(bizAppId)) {//没有bizAppId不能请求平台离线包数据
            return;
        }
        try {
            jsonObject.put("appId", AppConfig.getAppId());
            jsonObject.put("platform", "android");
            jsonObject.put("bizAppId", bizAppId);
            jsonObject.put("appVersion", AppConfig.getServiceAppVersion(activity));
            jsonObject.put("breakout", BaseTool.isDeviceRoot());
            jsonObject.put("network", NetworkManager.getInstance().isWifi(activity) ? "wifi" : "wwan");
            jsonObject.put("model", BaseTool.getDeviceBrand());
            jsonObject.put("sysInfo", AppConfig.getSysVersionInfo());
            jsonObject.put("userId", UserManager.getUid());
            jsonObject.put("userName", UserManager.getNickname());
            jsonObject.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            jsonObject.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
            jsonObject.put("fwVersion", GmuManager.getInstance().getGMUVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("OfflineUpdateManager", "configPackUpdate: offline,request param=" + jsonObject.toString());
        LightRequestHelper.getInstance().request("gmuconfgw", LightServiceBean.getFuctionAppconfig(), null, jsonObject, mConfigPkgInfoRequestCallback);
    }

    /**
     * For each entry with a url and version, it stores the latest remote entry per flag and queues
     * a download when the version differs from the live one, no cache folder exists for it and the
     * network rule allows it. At most one pack per flag is queued, and a later entry with the same
     * flag replaces an earlier one. The strategies are then adjusted and merged, and both packs
     * are downloaded.
     */
    private IGMUServiceCallback mConfigPkgInfoRequestCallback = new IGMUServiceCallback() {
        @Override
        public void onResult(JSONObject jsonObject) {
            try {
                if (jsonObject != null && jsonObject.has("err_no") && jsonObject.optInt("err_no", -1) == 0 && jsonObject.has("data")) {
                    LogUtils.d("jyj", "offline,response param=" + jsonObject.toString());
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (data == null || data.length() == 0) {
                        return;
                    }
                    Map<String, ConfigPackBean> needDownList = new HashMap<>();
                    ConcurrentHashMap<String, String> RemoteConfigMap = new ConcurrentHashMap<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataItem = data.getJSONObject(i);
                        final String url = dataItem.optString("url");
                        if (TextUtils.isEmpty(url))
                            continue;
                        final String gmuConfVersion = dataItem.optString("gmuConfVersion");
                        if (TextUtils.isEmpty(gmuConfVersion))
                            continue;
                        String network = dataItem.optString("network");
                        int updateStrategy = dataItem.optInt("updateStrategy", -1);
                        int confLifeTimeSwitch = dataItem.optInt("confLifeTimeSwitch", -1); // 是否开启生命周期
                        String startTime = dataItem.optString("startTime");
                        String endTime = dataItem.optString("endTime");

                        ConfigPackBean configPackBean = new ConfigPackBean();
                        configPackBean.setUrl(url);
                        configPackBean.setGmuConfVersion(gmuConfVersion);
                        configPackBean.setNetwork(network);
                        configPackBean.setUpdateStrategy(updateStrategy);
                        configPackBean.setConfLifeTimeSwitch(confLifeTimeSwitch);
                        configPackBean.setStartTime(startTime);
                        configPackBean.setEndTime(endTime);

                        // confLifeTimeSwitch 1 files the pack under "aging"; any other value,
                        // including a missing field read as -1, files it under "nonAging".
                        String key = confLifeTimeSwitch == IS_AGING_PKG ? AGING_PKG_FLAG : NON_AGING_PKG_FLAG;
                        RemoteConfigMap.put(key, configPackBean.toJSON().toString());

                        File ensureFolder = OfflineFileUtils.getGmuCacheFile(key, gmuConfVersion);
                        LogUtils.d("jyj", "offline,response version=" + gmuConfVersion);

                        // Example: live version "1.0", remote "1.1", no cache folder for 1.1 and
                        // network "wifi" on a Wi-Fi connection gives a queued download. On mobile
                        // data only a network value of "wifi,wwan" would allow it.
                        if (needUpdate(gmuConfVersion) && !ensureFolder.exists() && ("wifi,wwan".equals(network) ||
                                NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()))) {
                            if (confLifeTimeSwitch == IS_AGING_PKG) {
                                needDownList.put(AGING_PKG_FLAG, configPackBean);
                            } else {
                                needDownList.put(NON_AGING_PKG_FLAG, configPackBean);
                            }
                        }
                    }
                    // Stores the remote entries gathered from this response through
                    // OfflineLocalCacheUtils.
                    OfflineLocalCacheUtils.updateRemoteConfigMap(RemoteConfigMap);

                    ConfigPackBean agingConfigPackBean = needDownList.get(AGING_PKG_FLAG);
                    ConfigPackBean nonAgingConfigPackBean = needDownList.get(NON_AGING_PKG_FLAG);
                    // changeUpdateStrategy may lower strategies to 1 before they are merged, so an
                    // aging pack inside its time window keeps a non-aging download from raising a
                    // prompt.
                    changeUpdateStrategy(agingConfigPackBean, nonAgingConfigPackBean);
                    int updateStrategy = ensuredStrategy(agingConfigPackBean, nonAgingConfigPackBean);
                    applyConfigPack(agingConfigPackBean, AGING_PKG_FLAG, updateStrategy);
                    applyConfigPack(nonAgingConfigPackBean, NON_AGING_PKG_FLAG, updateStrategy);
                } else if (jsonObject != null) {
                    int errorCode = jsonObject.optInt("err_no");
                    String errorMsg = jsonObject.optString("err_info");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Compares with the live config's gmuConfVersion; a missing or unparsable live entry counts as
     * needing an update. Example: live "2.0" and latest "2.0" give false.
     */
    private boolean needUpdate(String latestGmuConfVersion) {
        JSONObject configPack;
        try {
            configPack = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return !(latestGmuConfVersion.equals(configPack.optString("gmuConfVersion")));
    }

    /**
     * Merges two strategies into the strongest: 3 beats 2, and anything else becomes 1. Example:
     * aging 2 and non-aging 3 give 3; aging 1 and non-aging 0 give 1. With one pack its own value
     * is returned unchanged, and with none the result is -1.
     */
    private int ensuredStrategy(ConfigPackBean agingConfigPackBean, ConfigPackBean nonAgingConfigPackBean) {
        if (agingConfigPackBean == null && nonAgingConfigPackBean == null) {
            return -1;
        } else if (agingConfigPackBean != null && nonAgingConfigPackBean != null) {
            int agingUpdateStrategy = agingConfigPackBean.getUpdateStrategy();
            int nonAgingUpdateStrategy = nonAgingConfigPackBean.getUpdateStrategy();
            if (agingUpdateStrategy == 3 || nonAgingUpdateStrategy == 3) {
                return 3;
            } else if (agingUpdateStrategy == 2 || nonAgingUpdateStrategy == 2) {
                return 2;
            }
            return 1;
        } else if (agingConfigPackBean != null) {
            return agingConfigPackBean.getUpdateStrategy();
        }
        return nonAgingConfigPackBean.getUpdateStrategy();
    }

    /**
     * Downloads one config pack under the marker key flag plus version plus suffix. A strategy of
     * 3 on the pack itself shows a blocking progress dialog. The merged strategy decides the
     * prompt shown after unzip succeeds and checkAllConfigApplied reports all packs done.
     */
    private void applyConfigPack(ConfigPackBean configPackBean, final String key, final int updateStrategy) {
        if (configPackBean == null) {
            return;
        }

        final int gmuConfUpdateStrategy = configPackBean.getUpdateStrategy();
        final String pkgUrl = configPackBean.getUrl();
        final String confVersion = configPackBean.getGmuConfVersion();
        if (TextUtils.isEmpty(pkgUrl)) {
            return;
        }

        addNonCallbackProcessedPackUpdate(key + confVersion + LIGHT_VIRTUAL_DOMAIN);

        new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                // showProgressDialog posts to the main thread, so it can be called from
                // doInBackground.
                if (gmuConfUpdateStrategy == 3) {
                    //同步更新
                    showProgressDialog("配置文件下载中");
                }

                File file = OfflineFileUtils.getGmuZipFile(key, confVersion);
                if (file.exists()) {
                    GmuUtils.deleteFile(file);
                }

                String pkgUrl = (String) params[0];
                FileOutputStream outputStream = null;
                InputStream inputStream = null;
                BufferedInputStream bis = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    String filePath = file.getCanonicalPath();
                    String folderPath = filePath.substring(0, filePath.lastIndexOf('/'));
                    File folderFile = new File(folderPath);
                    if (!folderFile.exists()) {
                        folderFile.mkdirs();
                    }
                    URLWrapper urlConnection = new URLWrapper(pkgUrl);
                    inputStream = urlConnection.openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
                    LogUtils.d(TAG, "applyConfigPack: 开始zip下载到 " + file.getCanonicalPath());
                    outputStream = new FileOutputStream(file);
                    bis = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    LogUtils.d(TAG, "applyConfigPack: zip下载成功! " + file.getCanonicalPath());
                    final String filePath1 = file.getCanonicalPath();
                    // Unzip runs on its own thread, and doInBackground does not wait for it before
                    // returning.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = unzipConfig(filePath1, configPackBean);
                            if (result) {
                                boolean configPackApplied = checkAllConfigApplied(key);
                                if (configPackApplied) {
                                    cancelProgressDialog();
                                    applyUpdateStrategy(updateStrategy);
                                }
                            } else {
                                cancelProgressDialog();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    // A download error only dismisses the progress dialog; no retry is made and
                    // the marker is still cleared in onPostExecute.
                    cancelProgressDialog();
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                deleteProcessedPackUpdate(key + confVersion + LIGHT_VIRTUAL_DOMAIN);
                LogUtils.d(TAG, "配置包 " + key + confVersion + LIGHT_VIRTUAL_DOMAIN + "移出正在更新的列表...");
            }
        }.execute(pkgUrl);
    }

    /**
     * Reads the flag and version back from the zip name, so "aging-2.1.zip" gives key "aging" and
     * version "2.1". It unpacks into a cleared temp folder and moves that folder, or its "gmu"
     * subfolder, into the cache folder for that flag and version. On success it prunes older
     * cached versions and records the entry.
     */
    private boolean unzipConfig(String filePath, ConfigPackBean configPackBean) {
        boolean result = false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                LogUtils.d("OfflineUpdateManager", "unzipConfig: 开始解压缩 " + filePath);
                // split("-")[1] takes only the text between the first and second dash, so the name
                // must have exactly the form flag-version.
                String fileNameWithoutExtension = file.getName().substring(0, file.getName().lastIndexOf("."));
                String key = fileNameWithoutExtension.split("-")[0];
                final String confVersion = fileNameWithoutExtension.split("-")[1];
                final String desDirPath = OfflineFileUtils.getGmuCacheFile(key, confVersion).getCanonicalPath();
                File tmpGmuDir = OfflineFileUtils.getGmuTempFile(key, confVersion);
                String tmpUnzipGMUDirPath = tmpGmuDir.getCanonicalPath();
                LogUtils.d(TAG, "配置包 unzipConfig: 清空缓存文件夹 " + tmpUnzipGMUDirPath);
                GmuUtils.deleteFile(tmpGmuDir);
                if (!tmpGmuDir.exists()) {
                    tmpGmuDir.mkdirs();
                }
                try {
                    LogUtils.d(TAG, "配置包 " + file.getCanonicalPath() + "开始解压缩到缓存目录 " + tmpUnzipGMUDirPath);
                    FileTool.unzipFiles(file, tmpUnzipGMUDirPath);
                    LogUtils.d(TAG, "配置包 " + file.getCanonicalPath() + "解压缩到缓存目录 " + tmpUnzipGMUDirPath + " 成功");
                    LogUtils.d(TAG, "配置包 从缓存目录 " + tmpUnzipGMUDirPath + "移动到正式目录 " + desDirPath);
                    String unzipDirPath = tmpUnzipGMUDirPath;
                    // A zip that wraps its content in a top-level "gmu" folder is moved from
                    // inside it, so the cache folder has the same layout either way.
                    if (new File(tmpUnzipGMUDirPath + "/gmu").exists()) {
                        unzipDirPath = tmpUnzipGMUDirPath + "/gmu";
                    }
                    result = FileTool.moveDirectory(unzipDirPath, desDirPath);
                    LogUtils.d(TAG, "配置包 从缓存目录 " + unzipDirPath + "移动到正式目录 " + desDirPath + (result ? " 成功" : " 失败"));
                    if (tmpGmuDir.exists()) {
                        GmuUtils.deleteFile(tmpGmuDir);
                    }
                    // A failed move clears the target folder and deletes the zip, so the next
                    // configPackUpdate finds no folder and downloads again.
                    if (!result) {
                        LogUtils.d(TAG, "配置包 清空正式目录 " + desDirPath);
                        GmuUtils.deleteFile(new File(desDirPath));
                        file.delete();
                    }
                } catch (IOException e) {
                    LogUtils.e("OfflineUpdateManager", "解压缩zip文件：" + tmpUnzipGMUDirPath + "失败！ err:" + e.getMessage());
                    LogUtils.d(TAG, "配置包 清空正式目录 " + desDirPath);
                    GmuUtils.deleteFile(new File(desDirPath));
                    file.delete();
                    result = false;
                }
                if (result) {
                    LogUtils.d(TAG, "配置包 " + key + confVersion + "更新完成...");
                    // Pruning runs before the new entry is added, so it removes the oldest version
                    // of this flag only when two or more are already cached.
                    resizeLocalCachedMap(key, null);
                    LocalCachedConfigMap.put(key + confVersion, configPackBean.toJSON().toString());
                    OfflineLocalCacheUtils.updateLocalCachedConfigMap(LocalCachedConfigMap);
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * Removes the finished key and reports true only when nothing else is pending; a null map
     * reports false.
     */
    private boolean checkAllConfigApplied(String key) {
        if (needUpdateMap == null) {
            return false;
        }

        needUpdateMap.remove(key);
        if (needUpdateMap.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Lowers strategies to 1. An aging pack inside its window makes a non-aging download silent,
     * and an aging pack outside its window is itself silent. With no aging pack, a non-aging
     * download is silent while the live config is an aging one still inside its window.
     */
    private void changeUpdateStrategy(ConfigPackBean agingConfigPackBean, ConfigPackBean nonAgingConfigPackBean) {
        if (agingConfigPackBean != null && inValidPeriod(agingConfigPackBean.getStartTime(), agingConfigPackBean.getEndTime())) {
            if (nonAgingConfigPackBean != null) {
                nonAgingConfigPackBean.setUpdateStrategy(1);
            }
        } else if (agingConfigPackBean != null) {

            agingConfigPackBean.setUpdateStrategy(1);
        } else {
            JSONObject usedConfig = null;
            try {
                usedConfig = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (nonAgingConfigPackBean != null && usedConfig != null && 1 == usedConfig.optInt("confLifeTimeSwitch") &&
                    inValidPeriod(usedConfig.optString("startTime"), usedConfig.optString("endTime"))) {
                nonAgingConfigPackBean.setUpdateStrategy(1);
            }
        }
    }

    /**
     * Times are epoch milliseconds written as strings. An empty start means not valid and an empty
     * end means open-ended, and both bounds are exclusive. Example: start 1000, end 5000 and now
     * 3000 give true; now 5000 gives false. Parse errors count as not valid.
     */
    private boolean inValidPeriod(String startTime, String endTime) {
        if (TextUtils.isEmpty(startTime)) {
            return false;
        }
        try {
            boolean result = false;
            Calendar notifyCalendar = Calendar.getInstance();
            //开始日期
            Date startDate = new Date(Long.parseLong(startTime));
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            if (TextUtils.isEmpty(endTime)) {
                result = notifyCalendar.after(startCalendar);
                return result;
            } else {
                //结束日期
                Date endDate = new Date(Long.parseLong(endTime));
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
                result = (notifyCalendar.after(startCalendar)) && notifyCalendar.before(endCalendar);
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Finds the lowest version among cached keys that start with key, and deletes its folder and
     * entry when at least two exist. It is skipped when key equals excludeKey. Example: "aging1.0"
     * and "aging1.2" cached means 1.0 is removed, provided compareVersion returns -1 for the
     * smaller version.
     */
    private void resizeLocalCachedMap(String key, String excludeKey) {
        //同一类配置缓存达到两份及以上时，删除版本最旧的一份
        if (LocalCachedConfigMap != null && LocalCachedConfigMap.size() >= 2 && !key.equals(excludeKey)) {
            String smallerVersion = null;
            int count = 0;
            for (String k : LocalCachedConfigMap.keySet()) {
                if (k.startsWith(key)) {
                    //key相同清除最旧的一个
                    count++;
                    String version = k.substring(k.indexOf(key) + key.length());
                    if (TextUtils.isEmpty(smallerVersion)) {
                        smallerVersion = version;
                    } else {
                        long result = BaseTool.compareVersion(version, smallerVersion);
                        if (result == -1) {
                            smallerVersion = version;
                        }
                    }
                }
            }

            // The map entry goes only when the folder existed and is now gone, so a failed delete
            // keeps the map and the disk in step.
            if (!TextUtils.isEmpty(smallerVersion) && count >= 2) {
                File cachedConfigFile = OfflineFileUtils.getGmuCacheFile(key, smallerVersion);
                if (cachedConfigFile.exists()) {
                    GmuUtils.deleteFile(cachedConfigFile);
                    if (!cachedConfigFile.exists()) {
                        LocalCachedConfigMap.remove(key + smallerVersion);
                        OfflineLocalCacheUtils.updateLocalCachedConfigMap(LocalCachedConfigMap);
                    }
                }
            }
        }
    }

    /**
     * 检查本地配置更新
     */
    @Override
    public boolean checkLocalConfigUpdate() {
        // Swaps the live config to the remote pack chosen by getPkgPriority when its version
        // differs from the live one. Otherwise it returns to the newest cached non-aging config
        // once a live aging config has expired. Returns whether a folder was moved into the live
        // path.
        String availableConfig = getPkgPriority();
        JSONObject agingConfig = null;
        JSONObject nonAgingConfig = null;
        if (RemoteConfigMap != null) {
            if (RemoteConfigMap.get(AGING_PKG_FLAG) != null) {
                try {
                    agingConfig = new JSONObject(RemoteConfigMap.get(AGING_PKG_FLAG));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (RemoteConfigMap.get(NON_AGING_PKG_FLAG) != null) {
                try {
                    nonAgingConfig = new JSONObject(RemoteConfigMap.get(NON_AGING_PKG_FLAG));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject usedConfig = null;
        if (LocalUsedConfigMap != null) {
            if (LocalUsedConfigMap.get("usedConfig") != null) {
                try {
                    usedConfig = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (AGING_PKG_FLAG.equals(availableConfig)) {
            // With no live config the aging pack is always taken; otherwise a live entry with a
            // non-empty version that differs from the aging one is replaced.
            if (usedConfig == null || usedConfig != null && !TextUtils.isEmpty(usedConfig.optString("gmuConfVersion")) && !usedConfig.optString("gmuConfVersion").equals(agingConfig.optString("gmuConfVersion"))) {
                return updateLocalConfig(usedConfig, agingConfig);
            }
        } else if (NON_AGING_PKG_FLAG.equals(availableConfig)) {
            // A live aging config still inside its window is kept, even when a newer non-aging
            // pack exists.
            if (usedConfig != null && 1 == usedConfig.optInt("confLifeTimeSwitch") && inValidPeriod(usedConfig.optString("startTime"), usedConfig.optString("endTime"))) {
                return false;
            }

            if (usedConfig == null || usedConfig != null && !TextUtils.isEmpty(usedConfig.optString("gmuConfVersion")) && !usedConfig.optString("gmuConfVersion").equals(nonAgingConfig.optString("gmuConfVersion"))) {
                return updateLocalConfig(usedConfig, nonAgingConfig);
            }
        }

        // Reached when no swap happened above: an expired live aging config is replaced by a
        // cached non-aging version.
        if (usedConfig != null && 1 == usedConfig.optInt("confLifeTimeSwitch") && !inValidPeriod(usedConfig.optString("startTime"), usedConfig.optString("endTime"))) {
            return backToLocalNonAgingConfig();
        }
        return false;
    }

    /**
     * The aging entry wins only inside its window; a non-aging entry that parses as JSON comes
     * next; otherwise null, which makes checkLocalConfigUpdate skip both swap branches.
     */
    private String getPkgPriority() {
        if (RemoteConfigMap == null || RemoteConfigMap.isEmpty()) {
            return null;
        }

        String agingConfig = RemoteConfigMap.get(AGING_PKG_FLAG);
        String nonAgingConfig = RemoteConfigMap.get(NON_AGING_PKG_FLAG);
        if (!TextUtils.isEmpty(agingConfig)) {
            try {
                JSONObject agingConfigPack = new JSONObject(agingConfig);
                if (inValidPeriod(agingConfigPack.optString("startTime"), agingConfigPack.optString("endTime"))) {
                    return AGING_PKG_FLAG;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(nonAgingConfig)) {
            try {
                JSONObject nonAgingConfigPack = new JSONObject(nonAgingConfig);
                return NON_AGING_PKG_FLAG;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Picks the highest cached non-aging version, moves its folder into the live path and makes
     * its cached entry the live one. The first candidate is taken only if compareVersion(version,
     * null) returns 1, and smallerVersion ends holding the highest version found.
     */
    private boolean backToLocalNonAgingConfig() {
        String smallerVersion = null;
        for (String k : LocalCachedConfigMap.keySet()) {
            if (k.startsWith(NON_AGING_PKG_FLAG)) {
                String version = k.substring(k.indexOf(NON_AGING_PKG_FLAG) + NON_AGING_PKG_FLAG.length());
                if (BaseTool.compareVersion(version, smallerVersion) == 1) {
                    smallerVersion = version;
                }
            }
        }

        if (TextUtils.isEmpty(smallerVersion)) {
            return false;
        }

        File needUsedConfigFile = OfflineFileUtils.getGmuCacheFile(NON_AGING_PKG_FLAG, smallerVersion);
        String needUsedConfigPath = null;
        try {
            needUsedConfigPath = needUsedConfigFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!needUsedConfigFile.exists()) {
            return false;
        }

        boolean result = FileTool.moveDirectory(needUsedConfigPath, AppConfig.QII_LOCAL_GMU_PATH);
        if (result) {
            try {
                JSONObject newUsedConfig = new JSONObject(LocalCachedConfigMap.get(NON_AGING_PKG_FLAG + smallerVersion));
                LocalUsedConfigMap.put("usedConfig", newUsedConfig.toString());
            } catch (Exception e) {
            } finally {
                LocalCachedConfigMap.remove(NON_AGING_PKG_FLAG + smallerVersion);
                // "0.0.0" is the version updateLocalConfig writes when there was no live config,
                // so restoring it removes the live entry instead of keeping that placeholder as
                // live.
                if (!"0.0.0".equals(smallerVersion)) {
                    OfflineLocalCacheUtils.updateLocalCachedConfigMap(LocalCachedConfigMap);
                    OfflineLocalCacheUtils.updateLocalUsedMap(LocalUsedConfigMap);
                    return result;
                }
            }
            LocalUsedConfigMap.remove("usedConfig");
        }

        OfflineLocalCacheUtils.updateLocalCachedConfigMap(LocalCachedConfigMap);
        OfflineLocalCacheUtils.updateLocalUsedMap(LocalUsedConfigMap);
        return result;
    }

    /**
     * Backs up the live folder into the cache under its own flag and version, then moves the
     * chosen cached folder into the live path. A missing live config is treated as non-aging
     * "0.0.0". Returns false without changes when the target folder is missing.
     */
    private boolean updateLocalConfig(JSONObject usedConfig, JSONObject config) {
        if (usedConfig == null) {
            usedConfig = new JSONObject();
            try {
                usedConfig.put("gmuConfVersion", "0.0.0");
                usedConfig.put("confLifeTimeSwitch", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //把需要用到的文件夹拖入本地目录

        final String currentConfigVersion = usedConfig.optString("gmuConfVersion");
        final int currentConfigLifeTimeSwitch = usedConfig.optInt("confLifeTimeSwitch");
        String currentConfigKey = (1 == currentConfigLifeTimeSwitch) ? AGING_PKG_FLAG : NON_AGING_PKG_FLAG;
        String needUsedVersion = config.optString("gmuConfVersion");
        String needUsedConfigKey = (1 == config.optInt("confLifeTimeSwitch")) ? AGING_PKG_FLAG : NON_AGING_PKG_FLAG;
        File needUsedConfigFile = OfflineFileUtils.getGmuCacheFile(needUsedConfigKey, needUsedVersion);
        String needUsedConfigPath = null;
        try {
            needUsedConfigPath = needUsedConfigFile.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!needUsedConfigFile.exists()) {
            return false;
        }

        //清理本地目录，将当前使用的配置备份
        String currentConfigPath = null;
        try {
            currentConfigPath = OfflineFileUtils.getGmuCacheFile(currentConfigKey, currentConfigVersion).getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The backup is recorded only when the move worked. resizeLocalCachedMap skips pruning
        // when both configs share a flag, so the folder about to be used cannot be pruned first.
        boolean moveResult = FileTool.moveDirectory(AppConfig.QII_LOCAL_GMU_PATH, currentConfigPath);
        if (moveResult) {
            resizeLocalCachedMap(currentConfigKey, needUsedConfigKey);
            LocalCachedConfigMap.put(currentConfigKey + currentConfigVersion, usedConfig.toString());
        }

        //从缓存目录导出想要使用的配置
        boolean result = FileTool.moveDirectory(needUsedConfigPath, AppConfig.QII_LOCAL_GMU_PATH);
        // Only a successful move makes config the live entry and drops it from the cache map; both
        // maps are persisted either way.
        if (result) {
            LocalCachedConfigMap.remove(needUsedConfigKey + needUsedVersion);
            LocalUsedConfigMap.put("usedConfig", config.toString());
        }

        OfflineLocalCacheUtils.updateLocalCachedConfigMap(LocalCachedConfigMap);
        OfflineLocalCacheUtils.updateLocalUsedMap(LocalUsedConfigMap);
        return result;
    }

    /**
     * 3 shows a prompt without a cancel button, 2 a cancelable one with a cancel button, and other
     * values show nothing.
     */
    private void applyUpdateStrategy(int updateStrategy) {
        if (updateStrategy == 3) {
            showAlertDialog("配置文件下载完成", false);
        } else if (updateStrategy == 2) {
            showAlertDialog("配置文件下载完成", true);
        }
    }

    /**
     * Builds the dialog once against the current activity and reuses it afterwards; errors such as
     * a missing activity are only logged.
     */
    private void showProgressDialog(final String msg) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = HybridCore.getInstance().getCurrentActivity();
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }
                    progressDialog.setMessage(msg);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dismisses on the main thread, and only when the dialog exists and is showing, so calling it
     * again or before any show does nothing.
     */
    private void cancelProgressDialog() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The install button asks GmuManager to restart offline GMU and closes the dialog.
     */
    private void showAlertDialog(final String msg, final boolean cancelable) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = HybridCore.getInstance().getCurrentActivity();
                    if (alertDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setMessage(msg)
                                .setCancelable(cancelable)
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (GmuManager.getInstance() != null) {
                                            GmuManager.getInstance().restartOfflineGMU();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        if (cancelable) {
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        alertDialog = builder.create();
                    }

                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the gateway which packs differ from the local ones. With ids, the response is a map
     * keyed by id; with no ids, the full list is checked. An entry counts when its type is "1" and
     * its version is not among the local stream versions of its h5AppId. Results arrive as
     * onPkgSuccess followed by onPkgFailure.
     */
    @Override
    public void checkPkgUpdate(Context context, List<String> h5AppIds, final IPkgUpdateCallback callback) {
        JSONObject jsonObject = new JSONObject();
        String bizAppId = LightRequestHelper.getInstance().getLightId();
        // Without a bizAppId the callback is never called.
        if (TextUtils.isEmpty(bizAppId)) {
            //没有bizAppId不能请求平台离线包数据
            return;
        }
        try {
            jsonObject.put("appId", AppConfig.getAppId());
            jsonObject.put("platform", "android");
            jsonObject.put("bizAppId", bizAppId);
            jsonObject.put("appVersion", AppConfig.getServiceAppVersion());
            jsonObject.put("breakout", BaseTool.isDeviceRoot());
            jsonObject.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");
            jsonObject.put("model", BaseTool.getDeviceBrand());
            jsonObject.put("sysInfo", AppConfig.getSysVersionInfo());
            jsonObject.put("userId", UserManager.getUid());
            jsonObject.put("userName", UserManager.getNickname());
            jsonObject.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            jsonObject.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            jsonObject.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (h5AppIds != null && h5AppIds.size() != 0) {
            try {
                JSONArray array = new JSONArray();
                for (String h5AppId : h5AppIds) {
                    array.put(h5AppId);
                }
                jsonObject.put("h5AppIds", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.d("HSLight", "checkPkgUpdate:request param=" + jsonObject.toString());
            LightRequestHelper.getInstance().request("deploygw", LightServiceBean.getFuctionApppkgList(), null, jsonObject, new IGMUServiceCallback() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    try {
                        JSONArray needUpdateInfos = new JSONArray();
                        JSONArray needUpdateErrorInfos = null;
                        if (jsonObject != null && jsonObject.has("data")) {
                            LogUtils.d("HSLight", "checkPkgUpdate:response param=" + jsonObject.toString());
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data == null) {
                                if (callback != null) {
                                    JSONArray errorInfoArray = new JSONArray();
                                    JSONObject errorObject = new JSONObject();
                                    errorObject.put("errorMsg", "获取服务器离线包信息出错");
                                    errorInfoArray.put(errorObject);
                                    callback.onPkgSuccess(null);
                                    callback.onPkgFailure(errorInfoArray);
                                }
                                return;
                            }

                            // An id absent from the response adds an error entry; of the ids
                            // present, only entries carrying a virtualDomain are considered.
                            for (String h5AppId : h5AppIds) {
                                if (!data.has(h5AppId)) {
                                    needUpdateErrorInfos = new JSONArray();
                                    JSONObject errorObject = new JSONObject();
                                    errorObject.put("pkgID", h5AppId);
                                    errorObject.put("errorinfo", "检查更新失败");
                                    needUpdateErrorInfos.put(errorObject);
                                    continue;
                                }

                                JSONObject dataItem = data.optJSONObject(h5AppId);
                                String version = dataItem.optString("version");
                                String type = dataItem.optString("type");
                                String h5AppId1 = dataItem.optString("h5AppId");
                                if (dataItem.has("virtualDomain")) {
                                    // Example: local versions "1.0" and "1.1" with server "1.2" is
                                    // reported; server "1.1" is not.
                                    if ("1".equals(type) && !OfflineFileUtils.getLocalStreamVersionListById(h5AppId1).contains(version)) {
                                        needUpdateInfos.put(dataItem);
                                    }
                                }
                            }
                            if (callback != null) {
                                callback.onPkgSuccess(needUpdateInfos);
                                callback.onPkgFailure(needUpdateErrorInfos);
                            }
                        } else {
                            if (callback != null) {
                                JSONArray errorInfoArray = new JSONArray();
                                JSONObject errorObject = new JSONObject();
                                errorObject.put("errorinfo", "获取服务器离线包信息出错");
                                errorInfoArray.put(errorObject);
                                callback.onPkgSuccess(null);
                                callback.onPkgFailure(errorInfoArray);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            LogUtils.d("HSLight", "checkPkgUpdate:request param=" + jsonObject.toString());
            LightRequestHelper.getInstance().request("deploygw", LightServiceBean.getFuctionApppkg(), null, jsonObject, new IGMUServiceCallback() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    JSONArray needUpdateInfos = new JSONArray();
                    JSONArray needUpdateErrorInfos = new JSONArray();
                    try {
                        if (jsonObject != null && jsonObject.has("data")) {
                            LogUtils.d("HSLight", "checkPkgUpdate:response param=" + jsonObject.toString());
                            JSONArray data = jsonObject.optJSONArray("data");
                            // An empty list means nothing to update: an empty success array and a
                            // null failure.
                            if (data == null || data.length() == 0) {
                                if (callback != null) {
                                    callback.onPkgSuccess(needUpdateInfos);
                                    callback.onPkgFailure(null);
                                }
                                return;
                            }
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject dataItem = data.getJSONObject(i);
                                String version = dataItem.optString("version");
                                String type = dataItem.optString("type");
                                String h5AppId = dataItem.optString("h5AppId");
                                if ("1".equals(type) && !OfflineFileUtils.getLocalStreamVersionListById(h5AppId).contains(version)) {
                                    needUpdateInfos.put(dataItem);
                                }
                            }
                            if (callback != null) {
                                callback.onPkgSuccess(needUpdateInfos);
                                callback.onPkgFailure(null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onPkgSuccess(null);
                                JSONObject errorObject = new JSONObject();
                                errorObject.put("errorinfo", "获取服务器离线包信息出错");
                                needUpdateErrorInfos.put(errorObject);
                                callback.onPkgFailure(needUpdateErrorInfos);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onPkgSuccess(null);
                            JSONObject errorObject = new JSONObject();
                            try {
                                errorObject.put("errorinfo", "获取服务器离线包信息出错");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            needUpdateErrorInfos.put(errorObject);
                            callback.onPkgFailure(needUpdateErrorInfos);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs checkPkgUpdate, then downloads each reported zip pack that is not installed, is allowed
     * by its network rule and is not already downloading. All start at once through the
     * handler-reporting applyStreamPack. PkgUpdateHandler reports to the callback saved in
     * mPkgUpdateCallback once all of them finish.
     */
    @Override
    public void doPkgUpdate(Context context, List<String> h5AppIds, final IPkgUpdateCallback callback) {
        mPkgUpdateCallback = callback;
        final JSONArray successUpdatePkgCore = new JSONArray();
        final JSONArray failUpdatePkgCore = new JSONArray();
        checkPkgUpdate(context, h5AppIds, new IPkgUpdateCallback() {
            @Override
            public void onPkgSuccess(JSONArray needUpdates) {
                try {
                    LogUtils.d("HSLight", "doPkgUpdate,onPkgSuccess = " + needUpdates);
                    if (needUpdates != null) {
                        List<OfflinePackBean> needUpdateList = new ArrayList<>();
                        Set<String> vhostSet = new HashSet<>();
                        for (int i = 0; i < needUpdates.length(); i++) {
                            JSONObject item = needUpdates.getJSONObject(i);
                            String networkUrl = item.optString("url");
                            String version = item.optString("version");
                            String h5pkgType = item.optString("h5pkg_type");
                            String network = item.optString("network");
                            String type = item.optString("type");
                            String virtualDomain = item.optString("virtualDomain");
                            String failbackUrl = item.optString("failbackUrl");
                            String h5AppId = item.optString("h5AppId");
                            String jsapi_permission[];
                            try {
                                String update_strategy = item.optString("update_strategy", "0");
                                vhostSet.add(virtualDomain);
                                if (item.has("jsapi_permission")) {
                                    JSONArray jsApiJsonArray = item.optJSONArray("jsapi_permission");
                                    if (null != jsApiJsonArray) {
                                        jsapi_permission = new String[jsApiJsonArray.length()];
                                        try {
                                            for (int j = 0; j < jsApiJsonArray.length(); j++) {
                                                jsapi_permission[j] = jsApiJsonArray.getString(j);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        jsapi_permission = new String[0];
                                    }
                                } else {
                                    jsapi_permission = new String[0];
                                }
                                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                                JSAPIManager.offlineVersionJsApiMap = sharedPreferencesManager.getListMapDataFromSharePreference("light_jsapiPermission_map");
                                JSAPIManager.offlineVersionJsApiMap.put(virtualDomain + "_" + version, Arrays.asList(jsapi_permission));

                                sharedPreferencesManager.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                                OfflinePackBean offlineBean = new OfflinePackBean();
                                offlineBean.setVirtualDomain(virtualDomain);
                                offlineBean.setSync("1".equals(update_strategy));
                                offlineBean.setType(type);
                                offlineBean.setUrl(networkUrl);
                                offlineBean.setVersion(version);
                                offlineBean.setNetwork(network);
                                offlineBean.setFailbackUrl(failbackUrl);
                                offlineBean.setH5AppId(h5AppId);
                                offlineBean.setH5pkg_Type(h5pkgType);
                                offlineBean.setJsApiPermission(Arrays.asList(jsapi_permission));
                                if ("1".equals(type)) {// 如果是离线zip包
                                    JSONObject widgetJSONObj = OfflineLocalCacheUtils.getOfflineWidgetCache(offlineBean.getVirtualDomain());
                                    offlineBean.setRecentVer(widgetJSONObj == null ? offlineBean.getVersion() : widgetJSONObj.optString("version"));
                                    OfflineLocalCacheUtils.updateOfflineWidgetCache(offlineBean.getVirtualDomain(), offlineBean.toJSON().toString());
                                    LogUtils.d("HSLight", "doPkgUpdate:offline,response version=" + version + ",widgetID =" + h5AppId);
                                    // A pack is skipped when its folder exists, when its network
                                    // rule needs Wi-Fi and the device is not on Wi-Fi, or when its
                                    // domain is already marked as downloading.
                                    if (!OfflineFileUtils.getOfflineSourceFile(offlineBean.getH5AppId(), offlineBean.getVersion()).exists() && ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()))) {
                                        if (!isNonCallbackProcessedPackUpdate(offlineBean.getVirtualDomain())) {
                                            needUpdateList.add(offlineBean);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                if (null != callback) {
                                    callback.onPkgSuccess(successUpdatePkgCore);
                                    callback.onPkgFailure(failUpdatePkgCore);
                                }
                                return;
                            }
                        }
                        OfflineLocalCacheUtils.alignOfflineWidgetOfTheServer(vhostSet);
                        // The count and the map are reset before downloads start, so finished
                        // packages are counted against this batch only; the handler arrays are
                        // reset only when something will download.
                        needUpdatePkgCount = needUpdateList.size();
                        UpdatePkgMap.clear();
                        if (needUpdatePkgCount > 0) {
                            updateHandler.init();
                        }
                        for (int index = 0; index < needUpdatePkgCount; index++) {
                            OfflinePackBean needUpdateBean = needUpdateList.get(index);
                            LogUtils.d("HSLight", "离线包:" + needUpdateBean.getH5AppId() + ",版本:" + needUpdateBean.getVersion() + "需要下载");
                            applyStreamPack(needUpdateBean.getUrl(), needUpdateBean.getVersion(), needUpdateBean.getH5AppId(), updateHandler, needUpdateBean);
                        }
                        // Nothing to download: report at once with an empty success array and no
                        // failures.
                        if (needUpdatePkgCount == 0) {
                            if (null != callback) {
                                callback.onPkgSuccess(successUpdatePkgCore);
                                callback.onPkgFailure(null);
                            }
                        }
                    } else {
                        if (null != callback) {
                            callback.onPkgSuccess(null);
                            callback.onPkgFailure(null);
                        }
                    }
                } catch (Exception e) {
                    if (null != callback) {
                        callback.onPkgSuccess(successUpdatePkgCore);
                        callback.onPkgFailure(failUpdatePkgCore);
                    }
                }
            }

            @Override
            public void onPkgFailure(JSONArray needUpdateErrorInfo) {
                // A null or empty error list from checkPkgUpdate is not forwarded, so the caller
                // sees failures only from non-empty lists.
                LogUtils.d("HSLight", "doPkgUpdate,onPkgFailure = " + needUpdateErrorInfo);
                if (needUpdateErrorInfo != null && needUpdateErrorInfo.length() > 0) {
                    if (callback != null) {
                        callback.onPkgFailure(needUpdateErrorInfo);
                    }
                }
            }
        });
    }

    /**
     * Returns an empty string when no local folder exists or its canonical path cannot be
     * resolved.
     */
    @Override
    public String getLocalMaxVersionFilePath(String vhostname) {
        String filePath = "";
        try {
            File file = OfflineFileUtils.findOfflineMaxVersionFile(vhostname);
            if (file != null) {
                if (file.exists()) {
                    filePath = file.getCanonicalPath();
                }
            }
        } catch (IOException e) {
            LogUtils.d("HSLight", e.getMessage());
        }
        return filePath;
    }

    /**
     * The widget entry's failbackUrl wins even when it is empty; the service-config fallback is
     * used only when there is no entry at all.
     */
    @Override
    public String getFallbackPath(String vhostname) {
        JSONObject offlineWidgetObj = OfflineLocalCacheUtils.getOfflineWidgetCache(vhostname + LIGHT_VIRTUAL_DOMAIN);
        if (offlineWidgetObj != null) {
            return offlineWidgetObj.optString("failbackUrl");
        } else {
            return getDefaultFallbackPath(vhostname);
        }
    }

    /**
     * Builds the server value, a slash only if missing, then "light/fallback/", the light id, the
     * vhost name and "latest/index.html". Example: a server "S/" and host "demo" give
     * "S/light/fallback/<id>/demo/latest/index.html". Returns null when the service config has no
     * config.fallbackServer.
     */
    private String getDefaultFallbackPath(String vhostname) {
        // 离线包缓存里找不到时，使用service配置中的兜底降级地址
        final String path;
        JSONObject fallBackDomain = GmuManager.getInstance().loadGmuConfig("service");
        Object object = JSONUtil.getJsonData(fallBackDomain, "config.fallbackServer");
        if (object != null) {
            final StringBuilder sb = new StringBuilder(object.toString());
            if (!sb.toString().endsWith("/")) {
                sb.append("/");
            }
            sb.append("light").append("/").append("fallback").append("/").append(GMULicenseManager.getInstance().getLightId()).append("/");
            sb.append(vhostname).append("/");
            sb.append("latest").append("/");
            sb.append("index.html");
            path = sb.toString();
        } else {
            path = null;
        }
        return path;
    }

    /**
     * Pool of 5 core and 10 maximum threads with a queue of 20; with the default rejection policy,
     * a task beyond that makes execute throw RejectedExecutionException. Tasks are not submitted
     * once the pool is shut down.
     */
    private void executeRunnable(Runnable runnable) {
        if (mExecutorService == null) {
            mExecutorService = new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(20));
        }
        if (runnable != null && !mExecutorService.isShutdown() && !mExecutorService.isTerminated()) {
            mExecutorService.execute(runnable);
        }
    }

    /**
     * Used by doPkgUpdate. It marks the id plus suffix, streams and unzips in doInBackground, and
     * sends a success or failure message to the handler. In onPostExecute it counts the id as
     * finished, records the version and clears the mark.
     */
    private void applyStreamPack(final String pkgUrl, final String version, final String h5AppId, final Handler handler, final OfflinePackBean offlinePackBean) {
        if (TextUtils.isEmpty(pkgUrl)) {
            return;
        }
        addNonCallbackProcessedPackUpdate(h5AppId + LIGHT_VIRTUAL_DOMAIN);

        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                File zipFileParent = OfflineFileUtils.getOfflineZipFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                if (zipFileParent.exists()) {
                    GmuUtils.deleteFile(zipFileParent);
                }
                String pkgUrl = params[0];
                FileOutputStream outputStream = null;
                InputStream inputStream = null;
                BufferedInputStream bis = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    URLWrapper urlConnection = new URLWrapper(pkgUrl);
                    inputStream = urlConnection.openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
                    File zipFile = OfflineFileUtils.getOfflineZipFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                    String filePath = zipFile.getCanonicalPath();
                    String folderPath = filePath.substring(0, filePath.lastIndexOf('/'));
                    File folderFile = new File(folderPath);
                    if (!folderFile.exists()) {
                        folderFile.mkdirs();
                    }
                    LogUtils.d("HSLight", "applyStreamPack: 开始下载zip到 " + zipFile.getCanonicalPath());
                    outputStream = new FileOutputStream(zipFile);
                    bis = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.close();
                    LogUtils.d("HSLight", "applyStreamPack: zip下载成功! " + zipFile.getCanonicalPath());
                    boolean result = OfflineFileUtils.unzipStream(zipFile.getCanonicalPath());
                    // Messages carry the bean as a Serializable; they are sent from the background
                    // thread and handled on the main looper.
                    if (null != handler) {
                        if (result) {
                            {
                                Message msg = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", offlinePackBean);
                                msg.setData(bundle);
                                msg.what = DOWNLOAD_PKG_SUCCESS;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", offlinePackBean);
                            msg.setData(bundle);
                            msg.what = DOWNLOAD_PKG_FAIL;
                            handler.sendMessage(msg);
                        }

                    }
                } catch (Exception e) {
                    LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                    if (null != handler) {
                        Message msg = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", offlinePackBean);
                        msg.setData(bundle);
                        msg.what = DOWNLOAD_PKG_FAIL;
                        handler.sendMessage(msg);
                    }
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // Every finished package is counted here, whether it succeeded or not. Its result
                // message was sent from doInBackground before this runs, so on the same looper
                // that message is handled before the report message sent below, and the report
                // includes it.
                UpdatePkgMap.put(h5AppId, h5AppId);
                if (UpdatePkgMap.size() == needUpdatePkgCount) {
                    if (null != handler) {
                        Message msg = handler.obtainMessage();
                        msg.what = SEND_UPDATE_MESSAGE;
                        handler.sendMessage(msg);
                    }
                }
                OfflineLocalCacheUtils.updateOfflineVersionCache(h5AppId, version);
                deleteProcessedPackUpdate(h5AppId + LIGHT_VIRTUAL_DOMAIN);
                LogUtils.d("HSLight", "离线包 " + h5AppId + LIGHT_VIRTUAL_DOMAIN + "移出正在更新的列表...");
            }
        }.execute(pkgUrl);
    }

    /**
     * 提取manifest列表存储并同步
     */
    private void storeGmuHashJSON(String h5AppId, String version) {
        // Stores the hash manifest of the installed folder under the key "h5AppId_version".
        storeGmuManifestJSON(h5AppId, version, GmuOfflinePackManager.GMU_HASH_MANIFEST_JSON);
    }

    /**
     * 提取config列表存储并同步
     */
    private void storeGmuConfigJSON(String h5AppId, String version) {
        storeGmuManifestJSON(h5AppId, version, "gmu-config-manifest.json");
    }

    /**
     * Reads the named manifest from the installed folder and stores it under "h5AppId_version"
     * only when it parses as a JSON object. Any error, including a missing file, is ignored and
     * stores nothing.
     */
    private void storeGmuManifestJSON(String h5AppId, String version, String fileName) {
        try {
            String zipTempPath = OfflineFileUtils.getOfflineSourceFile(h5AppId, version).getCanonicalPath();
            String manifestContent = GmuUtils.readFileFromStorage(HybridCore.getInstance().getContext(), zipTempPath + File.separator + fileName);

            if (GmuOfflinePackManager.GMU_HASH_MANIFEST_JSON.equals(fileName)) {
                Object obj = new JSONTokener(manifestContent).nextValue();
                if (!TextUtils.isEmpty(manifestContent) && obj instanceof JSONObject) {
                    GmuOfflinePackManager.getInstance().updateOfflineGmuHashJSON(h5AppId + "_" + version, manifestContent);
                }
            } else if ("gmu-config-manifest.json".equals(fileName)) {
                Object configObj = new JSONTokener(manifestContent).nextValue();
                if (!TextUtils.isEmpty(manifestContent) && configObj instanceof JSONObject) {
                    GmuOfflinePackManager.getInstance().updateOfflineGmuConfigJSON(h5AppId + "_" + version, manifestContent);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * An empty digest passes without any check. Otherwise the digest is Base64-decoded and
     * decrypted with the bundled public key to obtain the expected MD5, which is compared,
     * ignoring case, with the zip's MD5. A missing key file or any error fails the check.
     */
    private boolean checkOfflineZipSafe(String digestContent, String temZipPath) {
        if (TextUtils.isEmpty(digestContent)) {
            return true;
        }
        try {
            String key = GmuUtils.readFileFromAssets(HybridCore.getInstance().getContext(), "public.pem");
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            String formatMd5 = RSAUtils.decryptByPublicKey(Base64Utils.decode(digestContent), key);
            String fileMd5 = MD5Utils.getInstance().getProtectFileMD5String(new File(temZipPath));
            if (fileMd5.equalsIgnoreCase(formatMd5)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A non-empty source_digest registers the id as protected with the digest flag "true";
     * otherwise the id is unregistered with "false". It runs for each pack entry parsed in this
     * class, before any download starts.
     */
    private void storeGmuOfflineDigest(OfflinePackBean offlinePackBean) {
        if (!TextUtils.isEmpty(offlinePackBean.getSource_digest())) {
            GmuOfflinePackManager.getInstance().registerProtectedPkg(offlinePackBean.getH5AppId());
            GmuOfflinePackManager.getInstance().updateOfflineGmuDigest(offlinePackBean.getH5AppId(), "true");
        } else {
            GmuOfflinePackManager.getInstance().unRegisterProtectedPkg(offlinePackBean.getH5AppId());
            GmuOfflinePackManager.getInstance().updateOfflineGmuDigest(offlinePackBean.getH5AppId(), "false");
        }
    }

}
