/*
 * Connects JavaScript calls about the user session to UserManager. login and setInfo read fields
 * from a JSON params object and store them, getInfo reads the stored values back as JSON, and
 * logout clears the session. When logout leaves the user logged out, it also brings one of the
 * app's own tasks to the front and kills the mini-app process. Every reply goes through the static
 * IPluginCallback, so setPluginCallback must run first or replies are silently dropped. In
 * mini-app mode, login, logout and setInfo return without any reply, while getInfo still answers.
 */
package com.wellebex.JSAPI;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJSAPI {

    /**
     * Static, so one callback is shared by every UserJSAPI instance, and the last
     * setPluginCallback call wins; each reply below is skipped while this is null.
     */
    private static IPluginCallback mPluginCallback = null;

    /* set callback of this plugin */
    public static void setPluginCallback(IPluginCallback cb) {
        mPluginCallback = cb;
    }

    /**
     * @param params： {'uid':'', 'token':'', 'mobile':'', 'nickname':'', 'photoURL':'',
     *                  'expirydate':'', 'extraInfo':{}, 'country':'', 'province':'', 'city':'',
     *                  'language', 'gender':1, 'logoutWhenExit':true}
     */

    public void login(JSONObject params) {
        // Returns with no success or failure reply, so the JavaScript caller gets no callback in
        // mini-app mode.
        if (HybridCore.getInstance().isMiniAppMode())
            return;

        // An empty JSONObject prints as "{}", which is not empty, so it passes this check; in
        // practice only a null params reaches the failure branch.
        if (null != params && !TextUtils.isEmpty(params.toString())) {
            // optString yields "" for a missing key, so absent uid, token and similar fields reach
            // userLogin as empty strings rather than null.
            String uid = params.optString("uid");
            String mobile = params.optString("mobile");
            String token = params.optString("token");
            String nickName = params.optString("nickname");
            String photoURL = params.optString("photoURL");
            String expiryDate = params.optString("expirydate");
            String country = params.optString("country");
            String province = params.optString("province");
            String city = params.optString("city");
            String language = params.optString("language");

            Object genderObj = params.opt("gender");
            Integer gender = null;
            // Only an Integer value is taken; a gender sent as the string "1" or as 1.5 leaves
            // gender null, and setGender is then skipped.
            if (genderObj instanceof Integer) {
                gender = (Integer) genderObj;
            }

            JSONObject extraInfo = params.optJSONObject("extraInfo");

            // optBoolean is false when the key is missing or not a boolean.
            boolean logoutWhenExit = params.optBoolean("logoutWhenExit");

            UserManager.userLogin(uid, token, mobile, nickName, photoURL, expiryDate, extraInfo, logoutWhenExit);

            // Empty location and language strings are skipped, so a missing field keeps whatever
            // UserManager already holds, unlike the fields passed to userLogin above.
            if (!"".equals(country)) {
                UserManager.setCountry(country, logoutWhenExit);
            }
            if (!"".equals(province)) {
                UserManager.setProvince(province, logoutWhenExit);
            }
            if (!"".equals(city)) {
                UserManager.setCity(city, logoutWhenExit);
            }
            if (!"".equals(language)) {
                UserManager.setLanguage(language, logoutWhenExit);
            }
            // Only 0, 1 and 2 are stored; for example, gender 3 is dropped without any error
            // reply.
            if (gender != null && (gender == 0 || gender == 1 || gender == 2)) {
                UserManager.setGender(gender, logoutWhenExit);
            }
            try {
                // Only the put call can throw JSONException here, and it fires after UserManager
                // has already been updated, so a failure reply does not undo the login.
                if (mPluginCallback != null) {
                    JSONObject object = new JSONObject();
                    object.put("result", "login success");
                    mPluginCallback.sendSuccessInfoJavascript(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10004",
                            "API内部错误:" + e.getMessage());
            }
        } else {
            // The code argument here carries the same text as the message, rather than a numeric
            // code such as "10004".
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "参数格式不正确", "参数格式不正确:"
                        + "Params are empty!");
        }
    }

    public void logout(JSONObject params) {
        if (HybridCore.getInstance().isMiniAppMode())
            return;

        UserManager.userLogout();
        // The app is switched back to its main task only if userLogout actually cleared the login
        // state.
        boolean loginStatus = UserManager.userHasLogin();
        if (!loginStatus) {
            // 找到本应用中不属于LMA的任务
            ActivityManager am = (ActivityManager) HybridCore.getInstance()
                    .getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most 30 running tasks and keeps the first one whose base activity is in
            // the package named by the app id and whose short class name does not contain "LMA".
            List<ActivityManager.RunningTaskInfo> tlist = am.getRunningTasks(30);
            // If no task matches, taskID stays 0 and moveTaskToFront is still called with it.
            int taskID = 0;
            String appid = AppConfig.getAppId();
            for (int i = 0; i < tlist.size(); i++) {
                ActivityManager.RunningTaskInfo rti = tlist.get(i);
                String pn = rti.baseActivity.getPackageName();
                String cn = rti.baseActivity.getShortClassName();
                if (appid.equals(pn) && !cn.contains("LMA")) {
                    taskID = rti.id;
                    break;
                }
            }
            // 先将该任务带到前台，然后关闭小程序进程
            am.moveTaskToFront(taskID, ActivityManager.MOVE_TASK_NO_USER_ACTION);

            HybridCore.getInstance().getPageManager().killMiniappProcess();
        }

        // Success is reported even when the user was still logged in after userLogout and the task
        // switch was skipped.
        try {
            JSONObject obj = new JSONObject();
            obj.put("result", "logout success");
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(obj);
            }
        } catch (Exception e) {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                        "API内部错误:" + e.getMessage());
        }
    }

    /**
     * params: { uid:'', token:'', mobile:'', nickname:'', photoURL:'',
     * expirydate:'', country:'', province:'', city:'', gender:1, language:'',
     * logoutWhenExit:true }
     */
    public void setInfo(JSONObject params) {
        // Like login, mini-app mode gives the caller no reply.
        if (HybridCore.getInstance().isMiniAppMode())
            return;

        if (null != params && !TextUtils.isEmpty(params.toString())) {
            String uid = params.optString("uid");
            String mobile = params.optString("mobile");
            String token = params.optString("token");
            String nickName = params.optString("nickname");
            String photoURL = params.optString("photoURL");
            String expiryDate = params.optString("expirydate");
            String country = params.optString("country");
            String province = params.optString("province");
            String city = params.optString("city");
            String language = params.optString("language");

            Object genderObj = params.opt("gender");
            Integer gender = null;
            if (genderObj instanceof Integer) {
                gender = (Integer) genderObj;
            }

            JSONObject extraInfo = params.optJSONObject("extraInfo");
            boolean logoutWhenExit = params.optBoolean("logoutWhenExit");

            // Parsing matches login, but the stored data goes through setUserInfo instead of
            // userLogin; the same empty-string and gender rules then apply to the extra fields.
            UserManager.setUserInfo(uid, token, mobile, nickName, photoURL, expiryDate, extraInfo, logoutWhenExit);
            if (!"".equals(country)) {
                UserManager.setCountry(country, logoutWhenExit);
            }
            if (!"".equals(province)) {
                UserManager.setProvince(province, logoutWhenExit);
            }
            if (!"".equals(city)) {
                UserManager.setCity(city, logoutWhenExit);
            }
            if (!"".equals(language)) {
                UserManager.setLanguage(language, logoutWhenExit);
            }
            if (gender != null && (gender == 0 || gender == 1 || gender == 2)) {
                UserManager.setGender(gender, logoutWhenExit);
            }

            try {
                JSONObject obj = new JSONObject();
                obj.put("result", "setUserInfo success");
                if (mPluginCallback != null)
                    mPluginCallback.sendSuccessInfoJavascript(obj);
            } catch (Exception e) {
                if (mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10004",
                            "API内部错误:" + e.getMessage());
            }
        } else {
            // As in login, the failure code is the text message rather than a numeric code.
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "参数格式不正确", "参数格式不正确:" + "Params are empty!");
        }
    }

    /**
     * Ignores params, and unlike the other methods does not check mini-app mode.
     */
    public void getInfo(JSONObject params) {
        JSONObject object = new JSONObject();
        try {
            String uid = UserManager.getUid();
            String phone = UserManager.getMobile();
            String token = UserManager.getToken();
            String name = UserManager.getNickname();
            String photo = UserManager.getPhotoURL();
            String expiryDate = UserManager.getExpiryDate();
            JSONObject extraInfo = UserManager.getExtraInfo();
            String country = UserManager.getCountry();
            String province = UserManager.getProvince();
            String city = UserManager.getCity();
            String language = UserManager.getLanguage();
            int gender = UserManager.getGender();
            // Null values are replaced with "" and a null extraInfo with an empty object, so every
            // key is present once the puts succeed.
            object.put("uid", uid == null ? "" : uid);
            object.put("mobile", phone == null ? "" : phone);
            object.put("token", token == null ? "" : token);
            object.put("nickname", name == null ? "" : name);
            object.put("photoURL", photo == null ? "" : photo);
            object.put("expirydate", expiryDate == null ? "" : expiryDate);
            object.put("extraInfo", extraInfo == null ? new JSONObject() : extraInfo);
            object.put("country", country == null ? "" : country);
            object.put("province", province == null ? "" : province);
            object.put("city", city == null ? "" : city);
            object.put("language", language == null ? "" : language);
            // Values outside 0 to 2 are reported as 0; for example, a stored 5 is returned as 0.
            object.put("gender", (gender == 0 || gender == 1 || gender == 2) ? gender : 0);
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                        "API内部错误:" + e.getMessage());
        }

        // The object stays "{}" only if something throws before the first put. In that case the
        // caller gets the 10004 failure from the catch and then a second 10002 failure. If the
        // throw comes after some puts, the partial object is still sent as a success, following
        // the 10004 failure.
        if (!"{}".equals(object.toString())) {
            JSONObject result = new JSONObject();
            try {
                // The user fields are nested under "result" rather than placed at the top level of
                // the reply.
                result.put("result", object);
                if (mPluginCallback != null)
                    mPluginCallback.sendSuccessInfoJavascript(result);
            } catch (Exception e) {
                e.printStackTrace();
                if (mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null, "10004",
                            "API内部错误:" + e.getMessage());
            }
        } else {
            if (mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"
                        + "User info is empty!");
        }
    }

}
