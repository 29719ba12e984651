/*
 * Exposes app update checks, the upgrade dialog and upgrade control to JavaScript by forwarding
 * calls to the ILiveUpdateManager returned by GmuManager. When that manager is null, each method
 * reports code 10004. All callback state is static and so shared by every instance:
 * mPluginCallback receives immediate results, and callbackHashMap keeps the callbacks captured by
 * onUpgradeProgress and onUpgradeFail. The listeners installed by showUpgradeDialog and
 * upgradeStart later push events to those stored callbacks with the second argument set to true.
 * To receive events, JavaScript must register through onUpgradeProgress or onUpgradeFail after the
 * matching callback has been set and before the events arrive; otherwise they are dropped.
 */
package com.wellebex.JSAPI;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.update.ICheckUpdateCallBack;
import com.wellebex.update.IShowUpdateDialogCallBack;
import com.wellebex.update.IUpdateStartCallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateJSAPI {
    /**
     * Static, so the callback set most recently replaces the one for all instances, and listeners
     * read it only when they fire.
     */
    private static IPluginCallback mPluginCallback = null;
    /**
     * Keys are "updateProgress" and "updateFail". Each value is whatever mPluginCallback held at
     * registration time, so a later setPluginCallback does not change it, and a registration made
     * while the callback was null stores null and suppresses those events.
     */
    private static HashMap<String, IPluginCallback> callbackHashMap = new HashMap<>();

    public static void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    /**
     * params is ignored. The check listener is installed before checkLiveUpdateVersion runs so
     * that the result has somewhere to go, and the current activity from the page manager is
     * passed along to the check.
     */
    public void checkAppVersion(final JSONObject params) {
        FragmentActivity fragmentActivity = HybridCore.getInstance().
                getPageManager().getCurrentActivity();
        ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
        if (liveUpdateManager != null) {
            liveUpdateManager.setCheckUpdateCallBack(new ICheckUpdateCallBack() {
                @Override
                public void checkSuccess(JSONObject jsonObject) {
                    // optString returns an empty string and optBoolean returns false for missing
                    // keys, so the result always carries all five keys even when the check
                    // response lacks some of them.
                    try {
                        JSONObject resultObj = new JSONObject();
                        String version = jsonObject.optString("version");
                        String desc = jsonObject.optString("desc");
                        String url = jsonObject.optString("url");
                        boolean isFocus = jsonObject.optBoolean("isFocus");
                        String notifyDay = jsonObject.optString("notifyDay");
                        resultObj.put("version", version);
                        resultObj.put("desc", desc);
                        resultObj.put("url", url);
                        resultObj.put("isFocus", isFocus);
                        resultObj.put("notifyDay", notifyDay);
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(resultObj);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void checkFail(String code, String msg) {
                    try {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            liveUpdateManager.checkLiveUpdateVersion(fragmentActivity);
        } else {
            //处理未集成异常
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
            }
        }
    }


    /**
     * A null params object returns without any report. version, desc and url are checked in that
     * order, each for presence, non-null and String type, and only the first problem is reported.
     * The whole params object is then passed to the dialog.
     */
    public void showUpgradeDialog(JSONObject params) {
        if (params == null)
            return;

        if (!params.has("version") || params.isNull("version")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数:[version]");
            }
            return;
        }

        if (!(params.opt("version") instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10002", "参数格式不正确:[version]");
            }
            return;
        }

        if (!params.has("desc") || params.isNull("desc")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数:[desc]");
            }
            return;
        }

        if (!(params.opt("desc") instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10002", "参数格式不正确:[desc]");
            }
            return;
        }

        if (!params.has("url") || params.isNull("url")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数:[url]");
            }
            return;
        }

        if (!(params.opt("url") instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10002", "参数格式不正确:[url]");
            }
            return;
        }

        ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
        if (liveUpdateManager != null) {
            liveUpdateManager.setShowUpdateDialogCallBack(new IShowUpdateDialogCallBack() {
                @Override
                public void showSuccess(JSONObject jsonObject) {
                }

                @Override
                public void showFail(String code, String msg) {
                    try {
                        JSONObject resObj = new JSONObject();
                        resObj.put("code", code);
                        resObj.put("msg", msg);
                        IPluginCallback callback = callbackHashMap.get("updateFail");
                        if (callback != null) {
                            callback.sendSuccessInfoJavascript(resObj, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            //显示升级对话框
            liveUpdateManager.showUpgradeDialog(params);
            // Success is sent right after the dialog request is made, not after the user responds
            // to it; later failures arrive only through the stored "updateFail" callback.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
        } else {
            //处理未集成异常
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
            }
        }
    }

    /**
     * Only url is required. Immediate success is sent after upgradeStart is called, and progress
     * and failures arrive later through the callbacks stored in callbackHashMap.
     */
    public void upgradeStart(JSONObject params) {
        if (params == null)
            return;

        if (!params.has("url") || params.isNull("url")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数:[url]");
            }
            return;
        }

        if (!(params.opt("url") instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10002", "参数格式不正确:[url]");
            }
            return;
        }

        String url = params.optString("url");

        ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
        if (liveUpdateManager != null) {
            liveUpdateManager.setStartUpdateCallBack(new IUpdateStartCallBack() {

                @Override
                public void updateProgress(float progress) {
                    try {
                        // Scales the fraction to a whole percentage by truncation; for example
                        // 0.457 becomes 45.7 and is sent as 45.
                        int progressTemp = (int) (progress * 100);

                        JSONObject resObj = new JSONObject();
                        resObj.put("progress", progressTemp);

                        IPluginCallback callback = callbackHashMap.get("updateProgress");
                        if (callback != null) {
                            callback.sendSuccessInfoJavascript(resObj, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateFail(String code, String msg) {
                    try {
                        JSONObject resObj = new JSONObject();
                        resObj.put("code", code);
                        resObj.put("msg", msg);
                        IPluginCallback callback = callbackHashMap.get("updateFail");
                        if (callback != null) {
                            callback.sendSuccessInfoJavascript(resObj, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            //开始升级
            liveUpdateManager.upgradeStart(url);
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
        } else {
            //处理未集成对应JSAPI异常
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
            }
        }
    }

    /**
     * params is ignored; success is reported as soon as upgradeCancel returns.
     */
    public void upgradeCancel(JSONObject params) {
        ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
        if (liveUpdateManager != null) {
            //取消升级
            liveUpdateManager.upgradeCancel();
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
        } else {
            //处理未集成异常
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
            }
        }

    }

    /**
     * params is ignored; success is reported as soon as upgradeAbort returns.
     */
    public void upgradeAbort(JSONObject params) {
        ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
        if (liveUpdateManager != null) {
            //终止升级
            liveUpdateManager.upgradeAbort();
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
        } else {
            //处理未集成异常
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
            }
        }
    }


    /**
     * Captures the current mPluginCallback for progress events, replacing any earlier
     * registration; no reply is sent for the registration itself.
     */
    public void onUpgradeProgress(JSONObject params) {
        callbackHashMap.put("updateProgress", mPluginCallback);
    }

    /**
     * Captures the current mPluginCallback for both dialog and upgrade failures, replacing any
     * earlier registration; params is ignored.
     */
    public void onUpgradeFail(JSONObject params) {
        callbackHashMap.put("updateFail", mPluginCallback);
    }
}
