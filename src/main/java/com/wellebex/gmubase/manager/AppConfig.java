/*
 * Central static store for app-wide settings: the user and session getters read string values from
 * HybridCore's config store by the key constants below, and the runtime-config methods go through
 * HybridCore's app data store instead. A static initializer builds the local file-system paths
 * once from the app's files directory, and resetPathUrl rebuilds the derived ones from a new root.
 * getDeviceID keeps a device identifier cached in memory, backed by a JSON file in the files
 * directory; the identifier is created from ANDROID_ID or a generated UUID and hashed with SHA-256
 * before it is stored. Other helpers report the app version, signing-certificate fingerprints and
 * the gesture and fingerprint switches.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * App公共属性配置类
 */
public class AppConfig {
    /**
     * Keys into HybridCore's config store; the getters below each read one of them, and
     * getConfig/setConfig/deleteConfig take any key directly.
     */
    public static final String CONFIG_KEY_HSID = "hsid";
    public static final String CONFIG_KEY_PHONE_NO = "phone_no";
    public static final String CONFIG_KEY_NICK_NAME = "nike_name";
    public static final String CONFIG_KEY_USER_TOKEN = "user_token";
    public static final String CONFIG_KEY_USERNAME = "user_name";
    public static final String CONFIG_KEY_UID = "uid";
    public static final String CONFIG_KEY_CHANNEL_NAME = "channel_name";
    public static final String CONFIG_KEY_GUEST_NAME = "guest_name";
    //用户登录成功后的唯一标识
    public static final String CONFIG_KEY_AUTH_ID = "auth_id";
    //游客登录成功后的唯一标识
    public static final String CONFIG_KEY_GUEST_ID = "guest_id";
    public static final String CONFIG_KEY_MAX_VERSION = "maxVersion";
    public static final String CONFIG_KEY_THEME = "current_theme";

    /**
     * Digest names accepted by getSingInfo's type argument; only an exact match with SHA1 produces
     * a fingerprint there.
     */
    public final static String MD5 = "MD5";
    public final static String SHA1 = "SHA1";
    public final static String SHA256 = "SHA256";
    /**
     * GMU 资源地址
     */
    public static String QII_LIGHT_RESOURCE_PATH = "";

    public static int appState = -1;
    private static boolean privacyPage;

    public static JSONObject getSchemeExtras() {
        return schemeExtras;
    }

    public static void setSchemeExtras(JSONObject schemeExtras) {
        AppConfig.schemeExtras = schemeExtras;
    }

    public static JSONObject schemeExtras;

    /**
     * 获取用户hsid
     *
     * @return
     */
    public static String getHsid() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_HSID);
    }

    /**
     * 获取用户手机号
     *
     * @return
     */
    public static String getPhoneNo() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_PHONE_NO);
    }

    /**
     * 获取用户昵称
     *
     * @return
     */
    public static String getNickName() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_NICK_NAME);
    }

    /**
     * 获取app的token值
     *
     * @return
     */
    public static String getToken() {
        // Reads the same key as getUserToken, so both return the same value.
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_USER_TOKEN);
    }

    /**
     * 获取用户token
     *
     * @return
     */
    public static String getUserToken() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_USER_TOKEN);
    }

    /**
     * 获取用户userid
     *
     * @return
     */
    public static String getUserId() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_UID);
    }

    /**
     * 获取用户名
     *
     * @return
     */
    public static String getUserName() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_USERNAME);
    }

    /**
     * 获取游客姓名
     *
     * @return
     */
    public static String getGuestName() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_GUEST_NAME);
    }

    /**
     * @return 获取游客id
     */
    public static String getGuestId() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_GUEST_ID);
    }


    /**
     * 系统更新维护标记字段
     *
     * @return
     */
    public static String getMaxConfigIssued() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_MAX_VERSION);
    }

    /**
     * 返回用户头像图片
     *
     * @return
     */
    public static String getUserHeadPhotoPath() {
        // Builds the path from GmuManager's context rather than HybridCore's; it points at
        // head.jpg directly under the files directory.
        return String.format("%s/head.jpg", GmuManager.getInstance().getContext().getFilesDir());
    }

    /**
     * 获得app id 使用包名作为id
     */
    public static String getAppId() {
        return HybridCore.getInstance().getContext().getPackageName();
    }

    public static String getAppName() {
        return HybridCore.getInstance().getContext().getPackageManager().getApplicationLabel(HybridCore.getInstance().getContext().getApplicationInfo()).toString();
    }

    public static String getAuthID() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_AUTH_ID);
    }

    public static String getChannelName() {
        return HybridCore.getInstance().readConfig(AppConfig.CONFIG_KEY_CHANNEL_NAME);
    }

    public static String getConfig(String key) {
        return HybridCore.getInstance().readConfig(key);
    }

    public static void setConfig(String key, String value) {
        HybridCore.getInstance().writeConfig(key, value);
    }

    public static void deleteConfig(String key) {
        HybridCore.getInstance().deleteConfig(key);
    }

    /**
     * String.valueOf turns a missing (null) value into the four-character string "null", so
     * callers cannot tell absence from an empty value; use getRuntimeConfigEx to see null.
     */
    public static String getRuntimeConfig(String key) {
        return String.valueOf(HybridCore.getInstance().readAppDataForKey(key));
    }

    public static void setRuntimeConfig(String key, String value) {
        HybridCore.getInstance().writeAppDataForKey(key, value);
    }

    public static Object getRuntimeConfigEx(String key) {
        return HybridCore.getInstance().readAppDataForKey(key);
    }

    public static void setRuntimeConfigEx(String key, Object value) {
        HybridCore.getInstance().writeAppDataForKey(key, value);
    }

    /**
     * Joins lines with no separator, so a file holding "a" and "b" on two lines yields "ab". An
     * empty file gives "", and any IOException, including a missing file, gives null.
     */
    public static String readFileContentStr(String file) {
        BufferedReader reader = null;
        StringBuilder stringBuilder = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            stringBuilder = new StringBuilder();
            String data;
            while ((data = reader.readLine()) != null) {
                stringBuilder.append(data);
            }
            reader.close();
        } catch (IOException e) {
            stringBuilder = null;
        }
        return stringBuilder == null ? null : stringBuilder.toString();
    }

    /**
     * In-memory cache of the device ID; once it is non-empty, getDeviceID returns it without
     * touching the lock or the file.
     */
    private static String mDeviceID;
    /**
     * Guards the read-or-create of the device ID file so that concurrent first callers do not each
     * write a different ID.
     */
    private static Object lock = new Object();
    public static final HashMap<String, String> CONFIG_ITEMS = new HashMap();
    /**
     * Maps a mode name to its PorterDuff.Mode and is filled in the static initializer; lookups
     * must use the keys exactly as they are written there.
     */
    public static final HashMap<String, PorterDuff.Mode> BUTTON_MODE_MAP = new HashMap();

    /**
     * QII_LOCAL_FILE_PATH stays fixed at the files directory and holds the device ID file, while
     * QII__LOCAL_FILEPATH_TRANSFER is the movable root that every path below it is derived from.
     */
    public static String QII_LOCAL_FILE_PATH;
    public static String QII__LOCAL_FILEPATH_TRANSFER;
    public static String QII_LOCAL_GMU_PATH;
    public static String QII_LOCAL_STREAM_PATH;
    public static String QII_LOCAL_PATH;
    public static String QII_CHANNEL_PATH;
    public static String QII_INTER_CENTER_PATH;
    public static String QII_INTER_CENTER_DEFAULT_PATH;

    static {
        // Runs on the first use of AppConfig, so HybridCore must already hold a context by then,
        // otherwise getContext() cannot supply the files directory.
        try {
            QII_LOCAL_FILE_PATH = HybridCore.getInstance().getContext().getFilesDir()
                    .getCanonicalPath()
                    + "/";
            QII__LOCAL_FILEPATH_TRANSFER = QII_LOCAL_FILE_PATH;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Derived paths append to the root, which ends with "/". For example, a files directory of
        // /data/data/pkg/files gives /data/data/pkg/files/gmu/ and
        // /data/data/pkg/files/data/channel/info.json.
        QII_LOCAL_GMU_PATH = QII__LOCAL_FILEPATH_TRANSFER + "gmu/";
        QII_LOCAL_STREAM_PATH = QII__LOCAL_FILEPATH_TRANSFER
                + "stream/";
        QII_LOCAL_PATH = QII__LOCAL_FILEPATH_TRANSFER
                + "data/";
        QII_CHANNEL_PATH = QII_LOCAL_PATH + "channel/info.json";
        QII_INTER_CENTER_PATH = QII_LOCAL_PATH + "center/discovery.json";
        QII_INTER_CENTER_DEFAULT_PATH = QII_LOCAL_PATH + "center/inter_default.json";

        BUTTON_MODE_MAP.put("CLEAR", PorterDuff.Mode.CLEAR);
        BUTTON_MODE_MAP.put("SRC", PorterDuff.Mode.SRC);
        BUTTON_MODE_MAP.put("DST", PorterDuff.Mode.DST);
        BUTTON_MODE_MAP.put("SRC_OVER ", PorterDuff.Mode.SRC_OVER);
        BUTTON_MODE_MAP.put("DST_OVER ", PorterDuff.Mode.DST_OVER);
        BUTTON_MODE_MAP.put("SRC_IN", PorterDuff.Mode.SRC_IN);
        BUTTON_MODE_MAP.put("DST_IN", PorterDuff.Mode.DST_IN);
        BUTTON_MODE_MAP.put("SRC_OUT ", PorterDuff.Mode.SRC_OUT);
        BUTTON_MODE_MAP.put("DST_OUT ", PorterDuff.Mode.DST_OUT);
        BUTTON_MODE_MAP.put("SRC_ATOP", PorterDuff.Mode.SRC_ATOP);
        BUTTON_MODE_MAP.put("DST_ATOP", PorterDuff.Mode.DST_ATOP);
        BUTTON_MODE_MAP.put("XOR ", PorterDuff.Mode.XOR);
        BUTTON_MODE_MAP.put("DARKEN", PorterDuff.Mode.DARKEN);
        BUTTON_MODE_MAP.put("LIGHTEN", PorterDuff.Mode.LIGHTEN);
        BUTTON_MODE_MAP.put("MULTIPLY", PorterDuff.Mode.MULTIPLY);
        BUTTON_MODE_MAP.put("SCREEN", PorterDuff.Mode.SCREEN);
        BUTTON_MODE_MAP.put("ADD", PorterDuff.Mode.ADD);
        BUTTON_MODE_MAP.put("OVERLAY", PorterDuff.Mode.OVERLAY);
    }

    public static void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public static String getDeviceID(Activity activity) {
        // Fast path: a cached or externally set ID is returned without locking.
        if(!TextUtils.isEmpty(mDeviceID)){
            return mDeviceID;
        }
        // The cache is not re-checked inside the lock, so a second concurrent caller re-reads the
        // file that the first caller wrote and ends up with the same ID.
        synchronized (lock) {
            String deviceID = null;
            // 优先查找保存在应用本地化目录的GUID
            String fullpath = QII_LOCAL_FILE_PATH + ".com.wellebex.status.txt";
            try {
                // Any failure here, whether a missing file, unparsable content or an absent
                // "udid", leaves deviceID empty and falls through to creating a new one.
                String content = readFileContentStr(fullpath);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject info = new JSONObject(content);
                    deviceID = info.optString("udid", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(deviceID)) {
                deviceID = createDeviceID(activity);
                // 生成新的GUID保存到应用本地化目录
                if (TextUtils.isEmpty(deviceID)) {
                    // Nothing is written or cached in this case, so the next call tries again.
                    return null;
                }
                // Hashed before it is stored, so both the saved value and the returned value are
                // 64-character hex strings, matching what a later read returns.
                deviceID = sha(deviceID);
                // Written in the shape that the read above parses back with optString("udid").
                String content = "{\n" + "\t\t\tudid:" + "\"" + deviceID
                        + "\"" + "\n" + "\t\t}";
                saveFile(content);
                mDeviceID = deviceID;
                return deviceID;
            }
            mDeviceID = deviceID;
            return deviceID;
        }
    }

    public static String getDeviceID() {
        return getDeviceID(null);
    }

    /**
     * A null context falls back to HybridCore's context. The result is either the raw ANDROID_ID
     * or a UUID string, and the caller hashes it afterwards.
     */
    private static String createDeviceID(Context context) {
        String result = "";
        if (context == null) {
            context = HybridCore.getInstance().getContext();
        }
        result = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(TextUtils.isEmpty(result)){
            StringBuilder UDID_ID_src = new StringBuilder();
            Random random = new Random();
            // Builds 15 digits from an unseeded Random, so each fallback creation differs; only
            // the saved file keeps the ID stable across calls.
            for (int i = 0; i < 15; i++) {
                UDID_ID_src.append(random.nextInt(10));
            }
            // Prefixing "" turns a null ANDROID_ID into the text "null" before hashing, so
            // hashCode never runs on null.
            long UUID01 = ("" + Settings.Secure.getString(
                    context.getContentResolver(), "android_id")).hashCode();
            long UUID02 = ("" + UDID_ID_src.toString()).hashCode();
            long UUID03 = ("" + "").hashCode();
            // The high 64 bits of the UUID come from the ANDROID_ID hash, and the low 64 bits put
            // the random-digit hash in the upper 32 bits OR'd with the third hash.
            long mOST = UUID01;
            long mLEAST = (UUID02 << 32) | UUID03;
            result = new UUID(mOST, mLEAST).toString();
        }
        return result;
    }

    /**
     * Always overwrites the same status file under QII_LOCAL_FILE_PATH, creating parent
     * directories first. Errors are printed rather than thrown, so a failed save only means the ID
     * is recreated on a later launch.
     */
    public static void saveFile(String fileContent) {
        try {

            String fullpath = QII_LOCAL_FILE_PATH + ".com.wellebex.status.txt";
            File destFile = new File(fullpath);
            if (!destFile.exists()) {
                File destFileDir = new File(destFile.getParent());
                destFileDir.mkdirs();
                destFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(destFile);
            out.write(fileContent.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceUUID() {
        return getDeviceID();
    }

    /**
     * Null or empty input returns "" without hashing. Otherwise the SHA-256 digest is returned as
     * 64 lowercase hex characters.
     */
    public static String sha(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            // 获得SHA-256消息摘要对象
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("sha-256");
            // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
            byte[] result = digest.digest(s.getBytes());
            // 将得到的字节数组变成字符串返回
            StringBuffer sb = new StringBuffer();
            for (byte bResult : result) {
                int j = bResult & 0xff;
                String hexStr = Integer.toHexString(j);
                // Pads single-digit values so each byte takes two characters; for example, byte
                // 0x0A gives j=10, hex "a", appended as "0a", and byte -1 gives j=255, appended as
                // "ff".
                if (hexStr.length() == 1) {
                    sb.append("0").append(hexStr);
                } else {
                    sb.append(hexStr);
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String getRandomUUID() {
        String result = UUID.randomUUID().toString();
        return result;
    }

    /* 获取系统版本 */
    public static String getSysVersionInfo() {
        return android.os.Build.VERSION.RELEASE;
    }



    /**
     * 获取App版本号
     *
     * @param mContext
     * @return 版本名
     */
    public static String getAppVersionNumber(Activity mContext) {
        // Returns the versionName of the caller's own package, looked up with flags 0.
        String versionName = null;
        PackageInfo packageInfo = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packageInfo.versionName;
        return versionName;
    }

    public static String getAppVersionNumber(Context mContext) {
        String versionName = null;
        PackageInfo packageInfo = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packageInfo.versionName;
        return versionName;
    }

    /**
     * Variant using HybridCore's context that catches every exception and returns "" instead.
     */
    public static String getAppVersionNumber() {
        try {
            Context context = HybridCore.getInstance().getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String mServiceVersion;

    /**
     * 动态设置 service 版本号
     *
     * @param schemeVersion
     */
    public static void setServiceAppVersion(String schemeVersion) {
        mServiceVersion = schemeVersion;
    }

    /**
     * A non-empty override set through setServiceAppVersion wins; a null or empty override falls
     * back to the installed versionName.
     */
    public static String getServiceAppVersion() {
        if (!TextUtils.isEmpty(mServiceVersion)) {
            return mServiceVersion;
        } else {
            return getAppVersionNumber();
        }
    }

    public static String getServiceAppVersion(Activity mContext) {
        if (!TextUtils.isEmpty(mServiceVersion)) {
            return mServiceVersion;
        } else {
            return getAppVersionNumber(mContext);
        }
    }

    public static String getServiceAppVersion(Context mContext) {
        if (!TextUtils.isEmpty(mServiceVersion)) {
            return mServiceVersion;
        } else {
            return getAppVersionNumber(mContext);
        }
    }

    /**
     * 获取当前手势开关状态
     *
     * @return true 手势开
     * false 手势关
     */
    public static Boolean getGestureSwitch() {
        // Only the exact string "true" counts as on; a missing value or any other text, such as
        // "TRUE", reads as off.
        String isOpen = HybridCore.getInstance().readConfig("gestureStatus");
        if (TextUtils.isEmpty(isOpen)) {
            return false;
        } else {
            return "true".equals(isOpen) ? true : false;
        }
    }

    /**
     * 设置当前手势开关状态
     *
     * @param isOpen
     */
    public static void setGestureSwitch(Boolean isOpen) {
        // Stores Boolean.toString output, "true" or "false", which is what getGestureSwitch
        // compares against.
        HybridCore.getInstance().writeConfig("gestureStatus", isOpen.toString());
    }


    /**
     * 得到手势密码
     *
     * @return
     */

    public static String getGesturePW() {
        return HybridCore.getInstance().readConfig("gestureLock");

    }

    /**
     * 设置手势密码
     *
     * @param value 当 value.length = 0 的时候清除原有key值
     *              value 非空时写入，value == null 时不做处理
     */
    public static void setGesturePW(String value) {
        if (value != null && value.length() == 0) {
            HybridCore.getInstance().deleteConfig("gestureLock");
        } else if (value != null && value.length() > 0) {
            HybridCore.getInstance().writeConfig("gestureLock", value);
        }
    }

    /**
     * 设置是否开启指纹
     *
     * @param value
     */
    public static void setOpenFinger(String value) {
        // An empty string deletes the stored key, a non-empty value overwrites it, and null leaves
        // it untouched.
        if (value != null && value.length() == 0) {
            HybridCore.getInstance().deleteConfig("OpenFinger");
        } else if (value != null && value.length() > 0) {
            HybridCore.getInstance().writeConfig("OpenFinger", value);
        }
    }

    public static String getOpenFinger() {
        return HybridCore.getInstance().readConfig("OpenFinger");
    }

    /**
     * 修改gmu的包路径
     */
    public static void resetPathUrl(String newPath) {
        // newPath must end with a separator because the subfolders are appended directly; for
        // example, "/x/" gives "/x/gmu/" and "/x/data/channel/info.json". QII_LOCAL_FILE_PATH is
        // not changed, so the device ID file stays where it was.
        QII__LOCAL_FILEPATH_TRANSFER = newPath;
        QII_LOCAL_GMU_PATH = QII__LOCAL_FILEPATH_TRANSFER + "gmu/";
        QII_LOCAL_STREAM_PATH = QII__LOCAL_FILEPATH_TRANSFER
                + "stream/";
        QII_LOCAL_PATH = QII__LOCAL_FILEPATH_TRANSFER
                + "data/";
        QII_CHANNEL_PATH = QII_LOCAL_PATH + "channel/info.json";
        QII_INTER_CENTER_PATH = QII_LOCAL_PATH + "center/discovery.json";
        QII_INTER_CENTER_DEFAULT_PATH = QII_LOCAL_PATH + "center/inter_default.json";
    }

    /**
     * 获取app的签名字段
     *
     * @param context
     * @return 仅支持 SHA1：返回第一个签名的SHA1值，其他类型返回 null
     */
    public static String getSingInfo(Context context, String packageName, String type) {
        Signature[] sigs = getSignatures(context, packageName);
        if (sigs == null) {
            return null;
        }

        // The loop returns on its first element when type equals SHA1, so only the first signature
        // is ever fingerprinted; any other type leaves the loop and returns null.
        for (Signature sig : sigs) {
            if (SHA1.equals(type)) {
                return getSignatureString(sig, SHA1);
            }
        }

        return null;
    }

    /**
     * Returns null when the package is not installed; otherwise it returns the signatures reported
     * under GET_SIGNATURES.
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo.signatures;
    }

    /**
     * 根据签名取得编码后的字符串
     *
     * @param sig
     * @return
     */
    public static String getSignatureString(Signature sig, String type) {
        // Hashes the raw certificate bytes with the named algorithm; the result stays "error!" if
        // that algorithm is unavailable.
        byte[] hexBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(hexBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the
                    // last two, giving zero padding; for example, 0x05 becomes 0x105, then "105",
                    // then "05".
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100)
                            .substring(1, 3));
                }
                fingerprint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return (fingerprint);
    }

    public static boolean isPrivacyPage() {
        return privacyPage;
    }

    public static void setPrivacyPage(boolean privacyPage) {
        AppConfig.privacyPage = privacyPage;
    }

}
