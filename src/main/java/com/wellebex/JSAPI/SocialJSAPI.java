/*
 * Bridges calls from hybrid web pages to native sharing, external mini-program launch, third-party
 * login and client-installed checks. Each public method reads its arguments from a JSONObject,
 * validates them, and reports back through the static IPluginCallback registered by
 * setPluginCallback. Failures use code 10001 for a missing parameter, 10002 for a bad format and
 * 10004 for an internal error. Share and login act on the activity that HybridCore's page manager
 * reports as current. Login loads its channel classes by name through ClassManager and drives them
 * only by reflection.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JOSNUtil;
import com.wellebex.gmubase.utils.JsApiParamsCheckUtil;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.plugin.ClassManager;
import com.wellebex.share.manager.LaunchExternalMiniAppManager;
import com.wellebex.share.manager.ShareManager;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.utils.MessageUtils;
import com.wellebex.share.widget.ILaunchCallback;
import com.wellebex.share.widget.IShareCallBack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:sdk对接JSAPI
 */

public class SocialJSAPI {
    /**
     * Static, so every SocialJSAPI instance reports to the same callback; the last
     * setPluginCallback call wins, and each report below is skipped while this is null.
     */
    private static IPluginCallback mPluginCallback;

    /**
     * Later reports read this field when they happen, but a login object keeps whatever callback
     * was passed to it at the time of its call.
     */
    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }


    /**
     * 一键分享
     *
     * @param paramsJson 分享参数
     */
    public void share(final JSONObject paramsJson) {
        try {
            String title = paramsJson.optString("title");
            String content = paramsJson.optString("content");
            String image = paramsJson.optString("image");
            String type = paramsJson.optString("type");
            String channel = paramsJson.optString("channel");
            // A "wxminiprogram" share needs string mpId and url values; checkStringParams is
            // handed the callback and a false result ends the call here.
            if ("wxminiprogram".equals(type)) {
                if (!JsApiParamsCheckUtil.checkStringParams(paramsJson, mPluginCallback, "mpId")) {
                    return;
                }
                if (!JsApiParamsCheckUtil.checkStringParams(paramsJson, mPluginCallback, "url")) {
                    return;
                }
            }
            String mpId = paramsJson.optString("mpId");
            String url = paramsJson.optString("url");
            String mpPath = paramsJson.optString("mpPath");
            boolean mpShareTicket = paramsJson.optBoolean("mpShareTicket");
            String mpType = paramsJson.optString("mpType");
            // Trimming lets a value such as " weixin " match the channel names checked further
            // down.
            if (channel != null) {
                channel = channel.trim();
            }
            // A "file" share whose url is neither an http address nor a light resource path is
            // read as relative to the download folder on external storage. For example,
            // "/docs/a.pdf" becomes "docs/a.pdf" and then ".../download/docs/a.pdf".
            if ("file".equals(type) && !url.startsWith("http") && !LightResourcePathUtils.isLightResourcePath(url)) {
                // Dropping the leading slash keeps a single separator when the name is joined
                // after "/download/" below.
                if (url.startsWith("/")) {
                    url = url.substring(1);
                }
                File downloadDir = new File(Environment.getExternalStorageDirectory(), "download");
                // Rejects relative paths that leave the folder. For example, "../x" resolves
                // outside download and is answered with 10002.
                if (!isInsideFolder(downloadDir, url)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]");
                    }
                    return;
                }
                url = Environment.getExternalStorageDirectory().toString() + "/download/" + url;
            }

            // Only "text" shares require content; other types may pass an empty string.
            if ("text".equals(type) && TextUtils.isEmpty(content)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[content]");
                }
                return;
            }

            // With no channel key, the share dialog is shown if any of the six channel files
            // exists in the sandbox, and the user picks the channel there. If none exists, the
            // share goes straight to "system".
            if (!paramsJson.has("channel")) {
                if (GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwecom.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialqq.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwechat.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialweibo.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialdingtalk.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialsystem.gmu"))) {
                    ShareManager.getInstance().setShareParams(HybridCore.getInstance().getPageManager().getCurrentActivity(), title, url, content, image, type, mpId, mpPath, mpShareTicket, mpType);
                    ShareManager.getInstance().showShareDialog();
                    // Registers the callback that later reports the chosen channel's outcome as
                    // status 1 or 2.
                    ShareManager.getInstance().setiShareCallBack(shareCallBack);
                } else {
                    ShareManager.getInstance().share("system", HybridCore.getInstance().getPageManager().getCurrentActivity(), title, url, content, image, type, mpId, mpPath, mpShareTicket, mpType);
                }
            } else {
                // A channel key that is present but empty, or is not one of the seven accepted
                // names, is rejected. For example, "wechat" fails because only "weixin" and
                // "weixin_timeline" are accepted.
                if (TextUtils.isEmpty(channel) || (!channel.equals("wecom") && !channel.equals("dingtalk") && !channel.equals("weixin_timeline") && !channel.equals("weibo") && !channel.equals("qq") && !channel.equals("weixin") && !channel.equals("system"))) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[channel]");
                    }
                    return;
                }

                // The same six-file test applies here; when none of the files exists, the
                // requested channel is ignored and "system" is used.
                if (GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwecom.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialqq.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwechat.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialweibo.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialdingtalk.gmu"))
                        || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialsystem.gmu"))) {
                    // The callback is registered before share() is called, so it is already in
                    // place when the channel reports back.
                    ShareManager.getInstance().setiShareCallBack(shareCallBack);
                    ShareManager.getInstance().share(channel, HybridCore.getInstance().getPageManager().getCurrentActivity(), title, url, content, image, type, mpId, mpPath, mpShareTicket, mpType);
                } else {
                    ShareManager.getInstance().share("system", HybridCore.getInstance().getPageManager().getCurrentActivity(), title, url, content, image, type, mpId, mpPath, mpShareTicket, mpType);
                }
            }
            // Status 0 means only that the request was handed off. It is sent with an extra true
            // argument, unlike the status 1 or 2 reports that shareCallBack sends later.
            JSONObject resultJson = new JSONObject();
            resultJson.put("status", 0);
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(resultJson, true);
            }
        } catch (Exception e) {
            // Catches any JSONException, or an IOException from isInsideFolder, and answers with
            // 10004 plus the exception message.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }
    }
    
    /**
     * Both paths are made canonical, so ".." segments and links are resolved before the prefix
     * test. The separator is appended so that a sibling such as "download2" does not pass as
     * inside "download". For example, a base of /sdcard/download with "a/../../x" gives /sdcard/x,
     * which returns false.
     */
    private static boolean isInsideFolder(File baseDir, String relativePath) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = new File(baseDir, relativePath).getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * 打开外部小程序
     */
    public void launchMiniProgram(JSONObject paramsJson) {
        // The id key must exist and must not be JSON null.
        if (!paramsJson.has("id") || paramsJson.opt("id") == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:id参数为空");
                return;
            }
        }
        // A non-string id, such as the number 123, is rejected with 10002.
        if (!(paramsJson.opt("id") instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:");
                return;
            }
        }
        String id = JOSNUtil.optString(paramsJson, "id", "");
        // An id made only of spaces counts as malformed.
        if (id.trim().isEmpty()) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:");
                return;
            }
        }
        // The path defaults to an empty string and is trimmed; the id is passed untrimmed.
        String path = JOSNUtil.optString(paramsJson, "path", "").trim();
        String type = JOSNUtil.optString(paramsJson, "type", "release");
        // Any type other than the three accepted ones falls back to "release". For example,
        // "debug" becomes "release".
        if (!"release".equals(type) && !"test".equals(type) && !"preview".equals(type)) {
            type = "release";
        }
        String platform = JOSNUtil.optString(paramsJson, "platform", "");
        // An absent or empty platform value becomes "wechat".
        if (platform.isEmpty()) {
            platform = "wechat";
        }
        LaunchExternalMiniAppManager build = new LaunchExternalMiniAppManager
                .Builder(id)
                .setPath(path)
                .setType(type)
                .setPlatform(platform)
                .build();
        // The outcome comes through ILaunchCallback. On success, the manager's JSON is forwarded
        // unchanged; on failure, 10004 is sent with no detail text.
        build.launchMiniProgram(new ILaunchCallback() {
            @Override
            public void launchSuccess(JSONObject jsonObject) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            }

            @Override
            public void launchFailed() {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
                }
            }
        });
    }

    /**
     * Reports a share outcome as status 1 for success or status 2 for failure, and sends both as
     * success events, so the page tells them apart by status. It is an instance field, but it
     * reports to the shared static callback.
     */
    private IShareCallBack shareCallBack = new IShareCallBack() {
        @Override
        public void shareSuccess() {
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("status", 1);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(resultJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void shareFailed() {
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("status", 2);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(resultJson);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * InvocationHandler that sends the same status 1 or 2 reports as shareCallBack, matching
     * interface methods by their names shareSuccess and shareFailed. Any other method is ignored
     * and returns null.
     */
    private class ShareCallbackProxy implements InvocationHandler {
        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            if ("shareSuccess".equals(method.getName())) {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("status", 1);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("shareFailed".equals(method.getName())) {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("status", 2);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * 一键登录功能
     */
    public void login(final JSONObject paramsJson) {
        try {
            // A null argument or a missing type key is answered with 10001.
            if (paramsJson == null || !paramsJson.has("type")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[type]");
                    return;
                }
            }
            String type = paramsJson.optString("type");
            // A type made only of spaces is answered with 10002.
            if (TextUtils.isEmpty(type.trim())) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]不能为空");
                    return;
                }
            }
            // Types are matched ignoring case, so "QQ" and "qq" both select this branch.
            if ("qq".equalsIgnoreCase(type)) {
                final FragmentActivity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                final Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.QQLogin");
                // If ClassManager yields no class, the call ends without any report to the page.
                if (clazz != null) {
                    // The login object is built with the current activity, and the installed check
                    // is called on it by reflection.
                    final Object qqLogin = clazz.getConstructor(Activity.class).newInstance(currentActivity);
                    boolean qqInstalled = (Boolean) clazz.getMethod("isQQInstalled", Activity.class).invoke(qqLogin, currentActivity);
                    if (qqInstalled) {
                        // On a PageBaseActivity, activity results are forwarded to the login
                        // object's handleOnActivityResult. Reflection errors in that forwarding
                        // are only printed.
                        if (currentActivity instanceof PageBaseActivity) {
                            ((PageBaseActivity) currentActivity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    try {
                                        clazz.getMethod("handleOnActivityResult", int.class, int.class, Intent.class).invoke(qqLogin, requestCode, resultCode, data);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // The shared callback is passed into login, so the login object reports
                        // the outcome itself; nothing is sent from this method on this path.
                        clazz.getMethod("login", Activity.class, IPluginCallback.class).invoke(qqLogin, currentActivity, mPluginCallback);
                    } else {
                        // When the client is missing, the user sees a toast and the page gets no
                        // callback reply.
                        MessageUtils.showToast(currentActivity, "请确认您手机上已安装QQ");
                    }
                }
            } else if ("weibo".equalsIgnoreCase(type)) {
                final FragmentActivity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                final Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiboLogin");
                if (clazz != null) {
                    final Object weiboLogin = clazz.getConstructor(Activity.class).newInstance(currentActivity);
                    // The Weibo checker takes the activity; below, its login call takes only the
                    // callback.
                    boolean weiboInstalled = (Boolean) clazz.getMethod("isWeiboInstalled", Activity.class).invoke(weiboLogin, currentActivity);
                    if (weiboInstalled) {
                        if (currentActivity instanceof PageBaseActivity) {
                            ((PageBaseActivity) currentActivity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    try {
                                        clazz.getMethod("handleOnActivityResult", int.class, int.class, Intent.class).invoke(weiboLogin, requestCode, resultCode, data);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        clazz.getMethod("login", IPluginCallback.class).invoke(weiboLogin, mPluginCallback);
                    } else {
                        MessageUtils.showToast(currentActivity, "请确认您手机上已安装微博");
                    }
                }
            } else if ("weixin".equalsIgnoreCase(type)) {
                final FragmentActivity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                final Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiXinLogin");
                if (clazz != null) {
                    final Object wxLogin = clazz.getConstructor(Activity.class).newInstance(currentActivity);
                    // The installed check here takes no arguments, and no activity-result
                    // forwarding is set up for this type.
                    boolean wxInstalled = (Boolean) clazz.getMethod("isWXAppInstalled").invoke(wxLogin);
                    if (wxInstalled) {
                        clazz.getMethod("login", Activity.class, IPluginCallback.class).invoke(wxLogin, currentActivity, mPluginCallback);
                    } else {
                        MessageUtils.showToast(currentActivity, "请确认您手机上已安装微信");
                    }
                }
            } else {
                // Any type other than qq, weibo or weixin is answered with 10002.
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]");
                }
            }
        } catch (Exception e) {
            // Reflection failures such as NoSuchMethodException, or an InvocationTargetException
            // thrown from a login class, end here as 10004.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * 查询客户端是否已安装
     */
    public void isAppInstalled(final JSONObject paramsJson) {
        try {
            // Applies the same checks on type as login: 10001 when it is missing, 10002 when it is
            // blank.
            if (paramsJson == null || !paramsJson.has("type")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[type]");
                    return;
                }
            }
            String type = paramsJson.optString("type");
            if (TextUtils.isEmpty(type.trim())) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]不能为空");
                    return;
                }
            }
            // The flag is reported as a boolean status. A type other than qq, weibo or weixin gets
            // no reply at all.
            boolean flag;
            if ("qq".equalsIgnoreCase(type)) {
                // The current activity is fetched but not used; the check itself comes from
                // CheckClientUtil.
                HybridCore.getInstance().getPageManager().getCurrentActivity();
                flag = CheckClientUtil.isQQInstall();
                if (mPluginCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", flag);
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            } else if ("weibo".equalsIgnoreCase(type)) {
                HybridCore.getInstance().getPageManager().getCurrentActivity();
                flag = CheckClientUtil.isWeiboInstall();
                if (mPluginCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", flag);
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            } else if ("weixin".equalsIgnoreCase(type)) {
                HybridCore.getInstance().getPageManager().getCurrentActivity();
                flag = CheckClientUtil.isWxInstall();
                if (mPluginCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", flag);
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            }
        } catch (Exception e) {
            // Any exception, such as one from JSONObject.put, is answered with 10004 plus its
            // message.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }
    }
}
