/*
 * Keeps the signed-in user's profile fields (uid, token, mobile, nickname, photo URL, expiry date,
 * extra JSON, country, province, city, language, gender) in HybridCore's config store, and moves
 * between pages after a login. Each field has two key sets. While GmuManager reports preview
 * status, every read, write and delete uses memory config under "lpruser." keys. Otherwise writes
 * go under "user." keys to persistent or memory config, picked by saveInMemory; reads try
 * persistent first and fall back to memory, and deletes clear both. Preview status is read again
 * on every call, so flipping it between a write and a later read makes the read look at the other
 * key set.
 */
package com.wellebex.gmubase.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.JSONUtil;
import com.wellebex.gmubase.widget.IHybridPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录信息管理类
 *
 */
public class UserManager {

    /**
     * Public and not final, so any caller can reassign it; only the login message below is used in
     * this class.
     */
    public static String USER_LOGINOUT_MESSAGE = "onUserLoginOut";
    /**
     * Name passed to IHybridPage.onMessage by the main-thread task that userLogin posts.
     */
    public static String USER_LOGIN_MESSAGE = "onUserLogin";

    /**
     * 获取uid
     *
     * @return uid
     */
    public static String getUid() {
        String uid = null;
        // Preview status picks the key set on every call, so a uid written outside preview is not
        // visible while preview is on.
        if (GmuManager.getInstance().getPreviewStatus()) {
            uid = HybridCore.getInstance().readMemoryConfig("lpruser.uid");
        } else {
            uid = HybridCore.getInstance().readConfig("user.uid");
            // TextUtils.isEmpty treats both null and "" as missing. A persistent "" with memory
            // "42" therefore returns "42", and the result is null only when neither store has a
            // value.
            if(TextUtils.isEmpty(uid)){
                uid = HybridCore.getInstance().readMemoryConfig("user.uid");
            }
        }
        return uid;
    }

    /**
     * 设置uid
     *
     * @param uid
     */
    public static void setUid(String uid, boolean saveInMemory) {
        // Null is ignored, but an empty string passes this check and is stored, which makes
        // userHasLogin report false afterwards.
        if (uid != null) {
            // Compared against the current readable uid before writing. Stored "A" and new "B"
            // kills the miniapp process, while new "A" does not; on a first login getUid returns
            // null, so any uid triggers the kill.
            if (!uid.equals(getUid())){
                HybridCore.getInstance().getPageManager().killMiniappProcess();
            }
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.uid", uid);
            } else {
                // Reads prefer the persistent key, so a value written to memory here is only seen
                // while the persistent "user.uid" is empty.
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.uid", uid);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.uid", uid);
                }

            }
        }
    }

    /**
     * 删除uid
     */
    public static void deleteUid() {
        // Checked before the keys are removed; once they are gone getUid would be empty and
        // finishAllLMATask would be skipped.
        if(!TextUtils.isEmpty(getUid())){
            GmuManager.getInstance().finishAllLMATask();
        }
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.uid");
        } else {
            // Both stores are cleared because getUid falls back from persistent to memory, and
            // clearing only one would leave the other readable.
            HybridCore.getInstance().deleteConfig("user.uid");
            HybridCore.getInstance().deleteMemoryConfig("user.uid");
        }
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.uid");
        } else {
            HybridCore.getInstance().deleteConfig("user.uid");
            HybridCore.getInstance().deleteMemoryConfig("user.uid");
        }
    }

    /**
     * 获取token
     *
     * @return token
     */
    public static String getToken() {
        String token = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            token = HybridCore.getInstance().readMemoryConfig("lpruser.token");
        } else {
            // Same precedence as getUid: a persistent value wins, memory is the fallback, and null
            // comes back when both are empty.
            token = HybridCore.getInstance().readConfig("user.token");
            if(TextUtils.isEmpty(token)){
                token = HybridCore.getInstance().readMemoryConfig("user.token");
            }
        }
        return token;
    }

    /**
     * Follows the same preview and persistent-then-memory lookup as the other getters, but never
     * returns null or empty.
     */
    public static String getLanguage() {
        String language = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            language = HybridCore.getInstance().readMemoryConfig("lpruser.language");
        } else {
            language = HybridCore.getInstance().readConfig("user.language");
            if(TextUtils.isEmpty(language)){
                language = HybridCore.getInstance().readMemoryConfig("user.language");
            }
        }
        // Falls back to "zh_CN" when both stores are empty, so right after deleteLanguage this
        // returns "zh_CN", not null.
        return TextUtils.isEmpty(language) ? "zh_CN" : language;
    }

    /**
     * 设置token
     *
     * @param token
     */
    public static void setToken(String token, boolean saveInMemory) {
        // Unlike setUid, changing the token does not kill the miniapp process; null is skipped and
        // "" is stored.
        if (token != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.token", token);
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.token", token);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.token", token);
                }

            }
        }
    }

    /**
     * 删除token
     */
    public static void deleteToken() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.token");
        } else {
            // Removes the persistent and memory copies, so getToken returns null afterwards
            // outside preview.
            HybridCore.getInstance().deleteConfig("user.token");
            HybridCore.getInstance().deleteMemoryConfig("user.token");
        }
    }

    /**
     * 获取mobile
     *
     * @return mobile
     */
    public static String getMobile() {
        String mobile = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            mobile = HybridCore.getInstance().readMemoryConfig("lpruser.mobile");
        } else {
            // Persistent value first; the memory copy is used only when the persistent one is null
            // or "".
            mobile = HybridCore.getInstance().readConfig("user.mobile");
            if(TextUtils.isEmpty(mobile)){
                mobile = HybridCore.getInstance().readMemoryConfig("user.mobile");
            }
        }
        return mobile;
    }

    /**
     * 设置mobile
     *
     * @param mobile
     */
    public static void setMobile(String mobile, boolean saveInMemory) {
        // Null leaves the stored mobile untouched; in preview the value goes only to memory and
        // saveInMemory is not consulted.
        if (mobile != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.mobile", mobile);
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.mobile", mobile);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.mobile", mobile);
                }

            }
        }
    }

    /**
     * 删除mobile
     */
    public static void deleteMobile() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.mobile");
        } else {
            // Clears both "user.mobile" copies; any "lpruser.mobile" value is left alone unless
            // preview is on.
            HybridCore.getInstance().deleteConfig("user.mobile");
            HybridCore.getInstance().deleteMemoryConfig("user.mobile");
        }
    }

    /**
     * 获取nickname
     *
     * @return nickname
     */
    public static String getNickname() {
        String nickname = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            nickname = HybridCore.getInstance().readMemoryConfig("lpruser.nickname");
        } else {
            // Same lookup order as the other getters; returns null when no store holds a nickname.
            nickname = HybridCore.getInstance().readConfig("user.nickname");
            if(TextUtils.isEmpty(nickname)){
                nickname = HybridCore.getInstance().readMemoryConfig("user.nickname");
            }
        }
        return nickname;
    }

    /**
     * 设置nickname
     *
     * @param nickname
     */
    public static void setNickname(String nickname, boolean saveInMemory) {
        // Stores the nickname as given; null is the only value skipped.
        if (nickname != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.nickname", nickname);
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.nickname", nickname);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.nickname", nickname);
                }

            }
        }
    }

    /**
     * 删除nickname
     */
    public static void deleteNickname() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.nickname");
        } else {
            HybridCore.getInstance().deleteConfig("user.nickname");
            HybridCore.getInstance().deleteMemoryConfig("user.nickname");
        }
    }

    /**
     * 获取photoURL
     *
     * @return photoURL
     */
    public static String getPhotoURL() {
        String photoURL = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            photoURL = HybridCore.getInstance().readMemoryConfig("lpruser.photoURL");
        } else {
            // Persistent first, memory fallback; null when neither has it.
            photoURL = HybridCore.getInstance().readConfig("user.photoURL");
            if(TextUtils.isEmpty(photoURL)){
                photoURL = HybridCore.getInstance().readMemoryConfig("user.photoURL");
            }
        }
        return photoURL;
    }

    /**
     * 设置photoURL
     *
     * @param photoURL
     */
    public static void setPhotoURL(String photoURL, boolean saveInMemory) {
        // Only null is skipped, so an empty URL replaces a stored one.
        if (photoURL != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.photoURL", photoURL);
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.photoURL", photoURL);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.photoURL", photoURL);
                }

            }
        }
    }

    /**
     * 获取expiryDate
     *
     * @return expiryDate
     */
    public static String getExpiryDate() {
        String expiryDate = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            // The key is spelled "ExpiryDate" with a capital E, and the setter and delete method
            // use the same spelling, so all three must change together.
            expiryDate = HybridCore.getInstance().readMemoryConfig("lpruser.ExpiryDate");
        } else {
            expiryDate = HybridCore.getInstance().readConfig("user.ExpiryDate");
            if(TextUtils.isEmpty(expiryDate)){
                expiryDate = HybridCore.getInstance().readMemoryConfig("user.ExpiryDate");
            }
        }
        return expiryDate;
    }

    /**
     * 设置expiryDate
     *
     * @param expiryDate
     */
    public static void setExpiryDate(String expiryDate, boolean saveInMemory) {
        // The expiry is stored as an opaque string; nothing here parses or checks it.
        if (expiryDate != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.ExpiryDate", expiryDate);
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.ExpiryDate", expiryDate);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.ExpiryDate", expiryDate);
                }

            }
        }
    }

    /**
     * 删除photoURL
     */
    public static void deletePhotoURL() {
        // Outside preview both copies are removed, matching the two-step read in getPhotoURL.
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.photoURL");
        } else {
            HybridCore.getInstance().deleteConfig("user.photoURL");
            HybridCore.getInstance().deleteMemoryConfig("user.photoURL");
        }
    }

    /**
     * 删除expiryDate
     */
    public static void deleteExpiryDate() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.ExpiryDate");
        } else {
            // Clears the capitalised "user.ExpiryDate" key in both stores.
            HybridCore.getInstance().deleteConfig("user.ExpiryDate");
            HybridCore.getInstance().deleteMemoryConfig("user.ExpiryDate");
        }
    }

    /**
     * 用户登录
     *
     * @param uid
     * @param token
     * @param mobile
     * @param nickname
     * @param photoURL
     * @param expiryDate
     * @param extraInfo
     */
    public static void userLogin(final String uid, final String token, final String mobile, final String nickname, final String photoURL,
                                 final String expiryDate, final JSONObject extraInfo, boolean saveInMemory) {
        // An empty string keeps the stored value. Null also passes this check, but the setter
        // ignores null, so both leave the existing field unchanged.
        if (!"".equals(uid)) {
            // The uid is written first, so any miniapp process kill in setUid happens before the
            // remaining fields are stored.
            setUid(uid, saveInMemory);
        }
        if (!"".equals(mobile)) {
            setMobile(mobile, saveInMemory);
        }
        if (!"".equals(token)) {
            setToken(token, saveInMemory);
        }
        if (!"".equals(nickname)) {
            setNickname(nickname, saveInMemory);
        }
        if (!"".equals(photoURL)) {
            setPhotoURL(photoURL, saveInMemory);
        }
        if (!"".equals(expiryDate)) {
            setExpiryDate(expiryDate, saveInMemory);
        }
        // An empty JSON object, whose toString is "{}", is skipped like an empty string.
        if (extraInfo != null && !"{}".equals(extraInfo.toString())) {
            setExtraInfo(extraInfo, saveInMemory);
        }
        // Login sends the same "ONLOGINOUT" action that userLogout sends, through the current
        // activity, before any navigation below.
        Intent intent = new Intent();
        intent.setAction("ONLOGINOUT");
        HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent);

        Object page = HybridCore.getInstance().getPageManager().getCurrentPage();
        // Matches only the direct superclass's simple name, so a page class two levels below
        // WebGMUFragment or CommonWebFragment falls into the navigation branch.
        if (page != null && (("WebGMUFragment".equals(page.getClass().getSuperclass().getSimpleName())) || ("CommonWebFragment".equals(page.getClass().getSuperclass().getSimpleName())))) {
            // Posting to the main looper delivers the message after this call returns, on the UI
            // thread, whatever thread called userLogin.
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                public void run() {
                    // The current page is read again when the task runs, so the message goes to
                    // whichever page is on top then, if it implements IHybridPage.
                    if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof IHybridPage) {
                        ((IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage()).onMessage(USER_LOGIN_MESSAGE, null);
                    }
                }
            };

            // The page is not navigated in this branch; it is left to react to the login message.
            handler.post(runnable);
        } else {
            // More than two pages triggers navigation. With two or fewer, only the
            // "ONLOGINSUCCESS" broadcast at the end is sent.
            if (HybridCore.getInstance().getPageManager().getPageCount() > 2) {
                // In preview, the navigation based on the login config is skipped and only a
                // success broadcast is sent.
                if (GmuManager.getInstance().getPreviewStatus()) {
                    intent = new Intent();
                    intent.setAction("ONLOGINSUCCESS");
                    HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent);
                } else {
                    try {
                        // Reads the "login" GMU config; its inputParams decide between returning
                        // to a callback and returning to the main tab.
                        JSONObject jsonLogin = GmuManager.getInstance().loadGmuConfig("login");
                        // The callback branch runs when the config is missing, has no inputParams,
                        // or presentModally is absent or false. getJSONObject throws JSONException
                        // when inputParams is not an object, which lands in the catch below.
                        if (jsonLogin == null || !jsonLogin.has("inputParams") || jsonLogin.getJSONObject("inputParams") == null || !jsonLogin.getJSONObject("inputParams").optBoolean("presentModally")) {
                            // 按登录配置中的回调地址返回
                            Object o = JSONUtil.getJsonData(jsonLogin, "inputParams.callback");
                            // With no callback configured, a single back step is taken.
                            if (o!= null) {
                                String callbackurl = o.toString();
                                if(callbackurl.startsWith("gmu://main")){
                                    HybridCore.getInstance().getPageManager().back(2);
                                }else{
                                    // Goes back one page first, so the callback opens from the
                                    // activity that is current after that step.
                                    HybridCore.getInstance().getPageManager().back();
                                    GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), callbackurl, null, null);
                                }
                            }else{
                                HybridCore.getInstance().getPageManager().back();
                            }
                        } else {
                            // Modal login: the tab index is reset to "0" before returning to the
                            // main template.
                            AppConfig.setConfig("switchTabIndex", "0");
                            //直接返回登录页所在TABBAR
                            Object item = HybridCore.getInstance().getPageManager().getPageAt(0);
                            TemplateItem template = HybridCore.getInstance().getTemplateParser().getTemplate("main");
                            // Compares the bottom page's class name with the classname of the
                            // "main" template to tell whether the main page is still in the stack.
                            if (item != null && template != null && item.getClass().getName().equals(template.getClassname())) {
                                if (GmuManager.getInstance().getPreviewStatus()) {
                                    HybridCore.getInstance().getPageManager().back(4);
                                } else {
                                    // Goes back two pages outside preview.
                                    HybridCore.getInstance().getPageManager().back(2);
                                }
                            } else {
                                // The main page is opened from the current activity before
                                // clearAllPages runs; the two calls run in this order.
                                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), "gmu://main", null, null);
                                HybridCore.getInstance().getPageManager().clearAllPages();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed login config falls back to a single back step, the same as
                        // having no callback.
                        e.printStackTrace();
                        HybridCore.getInstance().getPageManager().back();
                    }
                }
            } else {
                // Two or fewer pages: a success broadcast is sent with no navigation.
                intent = new Intent();
                intent.setAction("ONLOGINSUCCESS");
                HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent);
            }
        }
    }

    /**
     * 退出登录
     */
    public static void userLogout() {
        // Data is cleared before the broadcast goes out, so receivers that read UserManager find
        // no uid.
        UserManager.clearAll();

        Intent intent = new Intent();
        intent.setAction("ONLOGINOUT");
        HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent);
    }

    /**
     * 删除所有用户信息
     */
    public static void clearAll() {
        // deleteUid runs first, while the uid is still readable, so its finishAllLMATask check
        // still fires. Each delete uses the current preview status, so only one key set is cleared
        // per call.
        UserManager.deleteUid();
        UserManager.deleteToken();
        UserManager.deleteMobile();
        UserManager.deleteNickname();
        UserManager.deletePhotoURL();
        UserManager.deleteExtraInfo();
        UserManager.deleteExpiryDate();
        UserManager.deleteCountry();
        UserManager.deleteProvince();
        UserManager.deleteCity();
        // After this, getLanguage reports "zh_CN" and getGender reports 0 instead of an empty
        // value.
        UserManager.deleteLanguage();
        UserManager.deleteGender();
    }


    /**
     * 设置用户信息
     *
     * @param uid
     * @param token
     * @param mobile
     * @param nickname
     * @param photoURL
     * @param expiryDate
     * @param extraInfo
     * @param saveInMemory 是否保存在内存中
     */
    public static void setUserInfo(final String uid, final String token, final String mobile, final String nickname, final String photoURL,
                                   final String expiryDate, final JSONObject extraInfo, boolean saveInMemory){
        // Stores the fields with the same rules as userLogin ("" and null keep the old value, "{}"
        // is skipped), but sends no broadcast and does no navigation; the uid is written first, so
        // setUid may still kill the miniapp process.
        if (!"".equals(uid)) {
            setUid(uid, saveInMemory);
        }
        if (!"".equals(mobile)) {
            setMobile(mobile, saveInMemory);
        }
        if (!"".equals(token)) {
            setToken(token, saveInMemory);
        }
        if (!"".equals(nickname)) {
            setNickname(nickname, saveInMemory);
        }
        if (!"".equals(photoURL)) {
            setPhotoURL(photoURL, saveInMemory);
        }
        if (!"".equals(expiryDate)) {
            setExpiryDate(expiryDate, saveInMemory);
        }
        // An empty JSON object is not written, so a previously stored extra info survives.
        if (extraInfo != null && !"{}".equals(extraInfo.toString())) {
            setExtraInfo(extraInfo, saveInMemory);
        }
    }


    /**
     * 判断用户是否已经登陆
     *
     * @return
     */
    public static boolean userHasLogin() {
        // Login is decided by the uid alone; token and expiry date are not checked.
        String uid = UserManager.getUid();
        // Both null and "" count as logged out.
        boolean isUserLogin = !TextUtils.isEmpty(uid);
        return isUserLogin;
    }


    /**
     * 保存用户扩展信息
     *
     * @param extranInfo
     */
    public static void setExtraInfo(JSONObject extranInfo, boolean saveInMemory) {
        // Stored as the JSON object's toString text and parsed again by getExtraInfo.
        if (extranInfo != null && extranInfo != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.extraInfo", extranInfo.toString());
            } else {
                if (!saveInMemory) {
                    // Persistent storage is used outside preview unless saveInMemory is true.
                    HybridCore.getInstance().writeConfig("user.extraInfo", extranInfo.toString());
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.extraInfo", extranInfo.toString());
                }
            }
        }
    }

    /**
     * 读取用户扩展信息
     *
     * @return
     */
    public static JSONObject getExtraInfo() {
        JSONObject obj = null;

        try {
            String strInfo = null;
            if (GmuManager.getInstance().getPreviewStatus()) {
                strInfo = HybridCore.getInstance().readMemoryConfig("lpruser.extraInfo");
            } else {
                // Persistent text wins; memory is read only when the persistent text is null or
                // "".
                strInfo = HybridCore.getInstance().readConfig("user.extraInfo");
                if(TextUtils.isEmpty(strInfo)){
                    strInfo = HybridCore.getInstance().readMemoryConfig("user.extraInfo");
                }
            }
            // Empty text leaves obj null rather than returning an empty JSONObject.
            if (!TextUtils.isEmpty(strInfo)) {
                // Text that does not parse as a JSON object is caught below, and null is returned.
                obj = new JSONObject(strInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 删除用户扩展信息
     */
    public static void deleteExtraInfo() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.extraInfo");
        } else {
            // Both copies are removed, so getExtraInfo returns null outside preview afterwards.
            HybridCore.getInstance().deleteConfig("user.extraInfo");
            HybridCore.getInstance().deleteMemoryConfig("user.extraInfo");
        }
    }

    /**
     * 设置国家
     * @param country
     */
    public static void setCountry(String country, boolean saveInMemory) {
        // Only null is skipped; the country string is stored as given.
        if (country != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.country", country);
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.country", country);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.country", country);
                }

            }
        }
    }

    /**
     * 获取国家
     * @return
     */
    public static String getCountry(){
        String country = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            country = HybridCore.getInstance().readMemoryConfig("lpruser.country");
        } else {
            // Persistent first, memory fallback; null when both are empty.
            country = HybridCore.getInstance().readConfig("user.country");
            if(TextUtils.isEmpty(country)){
                country = HybridCore.getInstance().readMemoryConfig("user.country");
            }
        }
        return country;
    }

    /**
     * 删除国家
     */
    public static void deleteCountry() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.country");
        } else {
            // Clears the persistent and memory copies of "user.country".
            HybridCore.getInstance().deleteConfig("user.country");
            HybridCore.getInstance().deleteMemoryConfig("user.country");
        }
    }

    /**
     * 设置省份
     * @param province
     */
    public static void setProvince(String province, boolean saveInMemory) {
        // Null keeps the stored province; in preview saveInMemory is ignored.
        if (province != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.province", province);
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.province", province);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.province", province);
                }

            }
        }
    }

    /**
     * 获取省份
     * @return
     */
    public static String getProvince(){
        String province = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            province = HybridCore.getInstance().readMemoryConfig("lpruser.province");
        } else {
            // Same two-step lookup as the other getters.
            province = HybridCore.getInstance().readConfig("user.province");
            if(TextUtils.isEmpty(province)){
                province = HybridCore.getInstance().readMemoryConfig("user.province");
            }
        }
        return province;
    }

    /**
     * 删除省份
     */
    public static void deleteProvince() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.province");
        } else {
            // Both stores are cleared outside preview.
            HybridCore.getInstance().deleteConfig("user.province");
            HybridCore.getInstance().deleteMemoryConfig("user.province");
        }
    }

    /**
     * 设置城市
     * @param city
     */
    public static void setCity(String city, boolean saveInMemory) {
        // Only null is ignored here.
        if (city != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.city", city);
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.city", city);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.city", city);
                }

            }
        }
    }

    /**
     * 获取城市
     * @return
     */
    public static String getCity(){
        String city = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            city = HybridCore.getInstance().readMemoryConfig("lpruser.city");
        } else {
            // Persistent value first, then memory; null when neither has one.
            city = HybridCore.getInstance().readConfig("user.city");
            if(TextUtils.isEmpty(city)){
                city = HybridCore.getInstance().readMemoryConfig("user.city");
            }
        }
        return city;
    }

    /**
     * 删除城市
     */
    public static void deleteCity() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.city");
        } else {
            // Removes both copies of "user.city".
            HybridCore.getInstance().deleteConfig("user.city");
            HybridCore.getInstance().deleteMemoryConfig("user.city");
        }
    }

    /**
     * 设置语言
     * @param language
     */
    public static void setLanguage(String language, boolean saveInMemory) {
        // A null language leaves the stored one; an empty one is stored, but getLanguage still
        // reports "zh_CN" for it.
        if (language != null) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.language", language);
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.language", language);
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.language", language);
                }

            }
        }
    }

    /**
     * 删除语言
     */
    public static void deleteLanguage() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.language");
        } else {
            // Clears both copies, so getLanguage returns its "zh_CN" default afterwards.
            HybridCore.getInstance().deleteConfig("user.language");
            HybridCore.getInstance().deleteMemoryConfig("user.language");
        }
    }

    /**
     * 设置性别
     * @param gender 只接受 0、1、2
     */
    public static void setGender(int gender, boolean saveInMemory) {
        // Any other value is dropped without a write, so setGender(3, false) leaves the previous
        // gender in place.
        if (gender==0 || gender==1 || gender==2) {
            if (GmuManager.getInstance().getPreviewStatus()) {
                // Stored as decimal text, for example 1 becomes "1", which getGender parses back.
                HybridCore.getInstance().writeMemoryConfig("lpruser.gender", gender+"");
            } else {
                if (!saveInMemory) {
                    HybridCore.getInstance().writeConfig("user.gender", gender+"");
                } else {
                    HybridCore.getInstance().writeMemoryConfig("user.gender", gender+"");
                }

            }
        }
    }

    /**
     * 获取性别
     * @return
     */
    public static int getGender(){
        String gender = null;
        if (GmuManager.getInstance().getPreviewStatus()) {
            gender = HybridCore.getInstance().readMemoryConfig("lpruser.gender");
        } else {
            // Persistent text first, memory fallback.
            gender = HybridCore.getInstance().readConfig("user.gender");
            if(TextUtils.isEmpty(gender)){
                gender = HybridCore.getInstance().readMemoryConfig("user.gender");
            }
        }
        if (!TextUtils.isEmpty(gender)) {
            // Integer.parseInt throws NumberFormatException on non-numeric text, and nothing here
            // catches it; setGender only ever writes "0", "1" or "2".
            return Integer.parseInt(gender);
        }
        // With no stored gender the result is 0, the same as a stored "0", so callers cannot tell
        // the two apart.
        return 0;
    }

    /**
     * 删除性别
     */
    public static void deleteGender() {
        if (GmuManager.getInstance().getPreviewStatus()) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.gender");
        } else {
            // Both copies are removed, so getGender returns 0 afterwards.
            HybridCore.getInstance().deleteConfig("user.gender");
            HybridCore.getInstance().deleteMemoryConfig("user.gender");
        }
    }

}
