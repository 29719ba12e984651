/*
 * Holds the parameters needed to open an external mini program: id, path, type and platform.
 * Instances are normally made by Builder, which requires an id and replaces an unknown type or
 * platform with a default. launchMiniProgram acts only when the platform equals PLATFORM_WECHAT.
 * It loads a widget class by name through ClassManager, creates it reflectively, and passes it the
 * callback and the stored fields. Any failure there is reported through callback.launchFailed().
 */
package com.wellebex.share.manager;

import android.text.TextUtils;

import com.wellebex.plugin.ClassManager;
import com.wellebex.share.widget.ILaunchCallback;
import com.wellebex.share.widget.ILaunchExternalMiniAppWidget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LaunchExternalMiniAppManager {

    /**
     * Retained only in source, these annotations mark parameters that expect one of the constants
     * below and have no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Platform{}
    @Retention(RetentionPolicy.SOURCE)
    public @interface LaunchType{}

    /**
     * The setters below store values without checks, so only Builder.build() applies the
     * validation and defaults.
     */
    private String id;
    private String path;
    private String type;
    private String platform;

    public final static String PLATFORM_WECHAT = "wechat";

    public final static String TYPE_RELEASE = "release";
    public final static String TYPE_TEST = "test";
    public final static String TYPE_PREVIEW = "preview";

    /**
     * Getters turn null into an empty string. launchMiniProgram reads the fields directly, so a
     * null path is passed on as null.
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path == null ? "" : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlatform() {
        return platform == null ? "" : platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
    * 判断type 类型是否合法
    * @param type 类型值
    * @return true or false
    */
    public static boolean isAvailableType(@LaunchType String type) {
        // Because equals is called on the constant, a null type gives false instead of throwing.
        if(TYPE_RELEASE.equals(type) || TYPE_TEST.equals(type) || TYPE_PREVIEW.equals(type)) {
            return true;
        }
        return false;
    }
    /**
     * 判断platform 类型是否合法
     * @param platform 类型值
     * @return true or false
     */
    public static boolean isAvailablePlatform(@Platform String platform) {
        if(PLATFORM_WECHAT.equals(platform)) {
            return true;
        }
        return false;
    }

    /**
    * 通过透传打开第三方小程序
    * @param callback
    */
    public void launchMiniProgram(final ILaunchCallback callback) {

        // For any other platform the method returns without calling the callback.
        if(PLATFORM_WECHAT.equals(platform)) {
            // If the lookup gives null, newInstance throws a NullPointerException inside the try,
            // which also ends in launchFailed().
            Class<?> className = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinLaunchMiniAppWidget");
            try {
                ILaunchExternalMiniAppWidget mLaunchExternalMiniAppWidget = (ILaunchExternalMiniAppWidget) className.newInstance();
                mLaunchExternalMiniAppWidget.setLaunchCallback(callback);
                mLaunchExternalMiniAppWidget.launchMiniProgram(id, path, type, null);
            } catch (Exception e) {
                callback.launchFailed();
            }
        }

    }


    public static class Builder{

        private String id;
        private String path;
        private String type;
        private String platform;

        public Builder() {
        }

        /**
         * Shortcut for setting the id when the Builder is created.
         */
        public Builder(String gitId) {
            this.id = gitId;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setType(@LaunchType String type) {
            this.type = type;
            return this;
        }

        public Builder setPlatform(@Platform String platform) {
            this.platform = platform;
            return this;
        }

        /**
         * A null or empty id throws IllegalStateException, and path is copied as is. An invalid
         * type such as "beta" becomes TYPE_RELEASE. A platform is either PLATFORM_WECHAT or is
         * replaced by it, so every built instance has that platform.
         */
        public LaunchExternalMiniAppManager build() {
            LaunchExternalMiniAppManager launchExternalMiniAppManager = new LaunchExternalMiniAppManager();

            // 强校验，id 不能为空
            if(TextUtils.isEmpty(this.id)) throw new IllegalStateException("miniApp id required.");
            launchExternalMiniAppManager.setId(this.id);


            launchExternalMiniAppManager.setPath(this.path);

            // 校验type类型的合法性，打开默认正式版：release
            if(LaunchExternalMiniAppManager.isAvailableType(this.type)) {
                launchExternalMiniAppManager.setType(this.type);
            } else {
                launchExternalMiniAppManager.setType(LaunchExternalMiniAppManager.TYPE_RELEASE);
            }

            // 校验platform类型的合法性，默认平台：微信
            if(LaunchExternalMiniAppManager.isAvailablePlatform(platform)) {
                launchExternalMiniAppManager.setPlatform(this.platform);
            } else {
                launchExternalMiniAppManager.setPlatform(LaunchExternalMiniAppManager.PLATFORM_WECHAT);
            }

            return launchExternalMiniAppManager;
        }


    }

}
