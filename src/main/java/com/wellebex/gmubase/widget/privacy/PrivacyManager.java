/*
 * Controls when the privacy policy and the permission tip are shown, through one lazily created
 * shared instance. checkPrivacyShow reads the "privacy" component config and first resets the
 * stored agreement if the policy version changed. It then asks for display only while the user has
 * not agreed, a policy URL is configured and the show-again flag allows it; showPrivacy opens the
 * privacy component. The agreement and show-again flags live in HybridCore's component-global
 * storage, while the permission-tip flag and the stored version use SharedPreferencesManager.
 */
package com.wellebex.gmubase.widget.privacy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Privacy管理类
 */
public class PrivacyManager {

    /**
     * PrivacyManager单例
     */
    private static PrivacyManager privacyManager;
    /**
     * 是否同意隐私条例展示结果的key
     */
    public static final String PRIVACY_IS_AGREE = "isAcceptPrivacyPolicy";
    /**
     * 标识位，是否强制展示隐私条例的key
     */
    public final static String PRIVACY_SHOW_POP_AGAIN = "allowPrivacyPopupAgain";
    /**
     * 隐私条例Url对应的key
     */
    private final static String PRIVACY_URL = "privacyUrl";
    /**
     * 隐私条例Url
     */
    private String mData;
    /**
     * 权限提示Tip信息
     */
    private PermissionTipView tipView = null;
    /**
     * 权限提示Tip信息key
     */
    public final static String PERMISSIONTIPFLAG = "permissionTipFlag";
    /**
     * 隐私条例版本控制key
     */
    public final static String PRIVACYVERSIONFLAG = "privacyVersion";
    /**
     * 隐私条例标识位key
     */
    public final static String PRIVACYFLAG = "privacyFlag";
    /**
     * 如果当前版本的隐私条例已同意，则直接返回同意结果
     */
    @Deprecated
    public static final int PRIVACY_RESULT = 110;
    /**
     * 隐私条例点击同意
     */
    public static final int PRIVACY_RESULT_AGREE = 110;
    /**
     * 隐私条例点击不同意
     */
    public static final int PRIVACY_RESULT_DISAGREE = 111;
    /**
     * 隐私条例点击不同意 并退出app
     */
    public static final int PRIVACY_RESULT_EXITAPP = 99;

    /**
     * 单例方法
     */
    public static PrivacyManager getInstance() {
        // Created on the first call and returned on every later one.
        if (null == privacyManager) {
            privacyManager = new PrivacyManager();
        }
        return privacyManager;
    }

    /**
     * 检查权限提示信息是否展示
     *
     * @return true为需要展示  false为已经展示过不需要展示
     */
    public boolean checkPermissionTipShow() {
        boolean isShow = SharedPreferencesManager.getBooleanPreferenceSaveValue(PERMISSIONTIPFLAG);
        // Inverts the stored flag: once true is stored under PERMISSIONTIPFLAG, the tip counts as
        // already shown. This class never writes that key.
        return !isShow;
    }

    /**
     * 显示权限提示信息
     *
     * @param context 用于展示提示信息的上下文
     */
    public void showPermissionTipShow(Context context, int resourceId, IOverlayPermissionCallBack callBack) {
        // Each call replaces tipView, so only the most recent tip can be removed through
        // dismissPermissionTip.
        tipView = new PermissionTipView(context);
        tipView.show(resourceId, callBack);
    }

    public void dismissPermissionTip() {
        if (tipView != null) {
            // PermissionTipView.dismiss posts the removal to the main thread, so clearing tipView
            // here does not wait for the panel to disappear.
            tipView.dismiss();
            tipView = null;
        }
    }

    /**
     * 隐私条例版本升级后需要更新隐私条例的弹出标志位
     */
    public void updatePrivacyFlag(JSONObject json) {
        // A null config leaves the stored version and the agreement unchanged.
        if (null == json) {
            return;
        }
        try {
            String spV = SharedPreferencesManager.getStringPreferenceSaveValue(PRIVACYVERSIONFLAG);
            Object version = json.opt("version");
            String jsonV = "undefined";
            // A missing, non-string or blank version becomes the literal "undefined", so configs
            // without a version compare equal after the first run.
            if (null != version
                    && (version instanceof String)
                    && !TextUtils.isEmpty(((String) version).trim())) {
                jsonV = (String) version;
            }
            // Example: stored "1.0" and config version "1.1" differ, so the agreement is reset and
            // "1.1" is stored. On first launch the stored value is empty, which also resets the
            // agreement and stores the version.
            if (TextUtils.isEmpty(spV) || !jsonV.equals(spV)) {
                // 修改同意结果标志位
                setPrivacyResult(false);
                // 保存版本策略到本地
                SharedPreferencesManager.setPreferenceValue(PRIVACYVERSIONFLAG, jsonV);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置隐私条例同意结果
     *
     * @param isAgree false or true
     */
    public void setPrivacyResult(boolean isAgree) {
        // Written with the fixed arguments false and "" in component-global scope; isPrivacyAgree
        // reads the same key and scope.
        HybridCore.getInstance().writeObject(PRIVACY_IS_AGREE, isAgree, false, ILightStorageManager.Scope_type.Component_global, "");
    }

    /**
     * 获取隐私条例是否同意
     */
    public boolean isPrivacyAgree() {
        Object privacyIsAgree = HybridCore.getInstance().readObject(PRIVACY_IS_AGREE, ILightStorageManager.Scope_type.Component_global, "");
        // Anything other than a stored Boolean, including nothing stored, counts as not agreed.
        return (privacyIsAgree instanceof Boolean) ? (boolean) privacyIsAgree : false;
    }

    /**
     * 设置是否再次弹出隐私条例的标志位
     */
    public void setPrivacyShowPopAgain(boolean show) {
        HybridCore.getInstance().writeObject(PRIVACY_SHOW_POP_AGAIN, show, false, ILightStorageManager.Scope_type.Component_global, "");
    }

    /**
     * 独立存储方式，得到是否强制展示隐私条例的标志位，未设置时为true
     */
    public boolean getPrivacyShowAgain() {
        Object showAgain = HybridCore.getInstance().readObject(PRIVACY_SHOW_POP_AGAIN, ILightStorageManager.Scope_type.Component_global, "");
        // Any stored value that is not a Boolean is treated as unset.
        return (showAgain instanceof Boolean) ? (boolean) showAgain : true;
    }

    /**
     * 检查隐私条例是否需要展示
     */
    public boolean checkPrivacyShow() {
        boolean isShow = false;
        JSONObject privacyConfig = GmuManager.getInstance().loadGmuConfig("privacy");
        if (privacyConfig != null && privacyConfig.has("config")) {
            // optJSONObject returns null when "config" is not an object. updatePrivacyFlag then
            // returns at once, and the null check below gives false. The version update runs
            // before isPrivacyAgree, so a version change cancels an earlier agreement within this
            // same call.
            JSONObject jsonConfig = privacyConfig.optJSONObject("config");
            // 更新隐私条例弹出标志位
            updatePrivacyFlag(jsonConfig);
            // 未同意隐私且配置了隐私条例Url时才展示
            if (!isPrivacyAgree() && null != jsonConfig && !TextUtils.isEmpty(jsonConfig.toString()) && jsonConfig.has(PRIVACY_URL)) {
                // The check also stores the URL in mData as a side effect.
                mData = jsonConfig.optString(PRIVACY_URL);
                // isNull is true for an explicit JSON null, so "privacyUrl": null is rejected here
                // along with blank strings. A non-blank URL, with no stored agreement and
                // show-again unset, returns true.
                boolean onlyNoLongerShow = !jsonConfig.isNull(PRIVACY_URL);
                if (!TextUtils.isEmpty(mData.trim()) && onlyNoLongerShow && getPrivacyShowAgain()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                isShow = false;
            }
        } else {
            isShow = false;
        }
        return isShow;
    }

    /**
     * 隐私条例相关的展示方法
     *
     * @param activity
     * @return 隐私条例页面是否打开成功
     */
    public boolean showPrivacy(Context activity) {
        // Uses the deprecated constant, which has the same value (110) as PRIVACY_RESULT_AGREE, as
        // the request result code.
        int privacyResultCode = PRIVACY_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_request_result_code", privacyResultCode);
        JSONObject jsonObject = new JSONObject();
        // The same options go into both the Bundle and the JSON parameters: "anim_in" set to the
        // string "null", and injectHybridJs false.
        bundle.putString("anim_in", "null");
        bundle.putBoolean("injectHybridJs", false);
        try {
            jsonObject.put("anim_in", "null");
            jsonObject.put("injectHybridJs", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int code = GmuManager.getInstance().openGmu(activity, "privacy", null, jsonObject, bundle);
        // Only 0 counts as opened. Any code other than 0 or -2 returns false and leaves the
        // agreement unchanged.
        if (code == 0) {
            return true;
        } else if (code == -2) {
            Log.e("PrivacyManager", "隐私条例页面打开失败，请检查工程配置");
            // 隐私条例页面未找到时，即检查隐私条例结果为true
            setPrivacyResult(true);
        }
        return false;
    }

    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String params) {
        // Ignores its arguments and returns null.
        return null;
    }
}
