/*
 * Carries the outcome of an offline-package lookup: a status code plus either the package root and
 * version on success or a fallback page path. The three static factories set the code and only the
 * fields that belong to it. The string getters turn unset fields into empty strings, so callers
 * can read them without null checks.
 */
package com.wellebex.gmubase.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Description: 离线容器包资源查询的结果
 */
public class OfflineResultData {
    // 查询成功的状态码
    public static final int RESULT_SUCCESS = 1000;
    // 查询失败的状态码
    public static final int RESULT_FAIL = 1001;
    // 流加载失败，使用降级页面
    public static final int RESULT_FALLBACK = 1002;

    /**
     * Source-only annotation: it has no members and is dropped at compile time, so nothing of it
     * is visible at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {

    }

    // 离线包本地存储的根路径
    private String offlineFileRootPath;
    // 离线包的版本号
    private String offlineFileVersion;
    // 错误代码
    private int errorCode;
    // 降级页面path
    private String fallbackPath;

    /**
     * Holds 0 until a factory or setErrorCode sets it, and 0 matches none of the three codes.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getOfflineFileRootPath() {
        return offlineFileRootPath == null ? "" : offlineFileRootPath;
    }

    public void setOfflineFileRootPath(String offlineFileRootPath) {
        this.offlineFileRootPath = offlineFileRootPath;
    }

    public String getFallbackPath() {
        return fallbackPath == null ? "" : fallbackPath;
    }

    public void setFallbackPath(String fallbackPath) {
        this.fallbackPath = fallbackPath;
    }

    public String getOfflineFileVersion() {
        return offlineFileVersion == null ? "" : offlineFileVersion;
    }

    public void setOfflineFileVersion(String offlineFileVersion) {
        this.offlineFileVersion = offlineFileVersion;
    }

    /**
     * Only the code is set; both paths and the version read back as "".
     */
    public static OfflineResultData generateFailData() {
        OfflineResultData offlineResultData = new OfflineResultData();
        offlineResultData.setErrorCode(RESULT_FAIL);
        return offlineResultData;
    }

    public static OfflineResultData generateSuccessData(String offlineFileRootPath, String offlineFileVersion) {
        OfflineResultData offlineResultData = new OfflineResultData();
        offlineResultData.setErrorCode(RESULT_SUCCESS);
        offlineResultData.setOfflineFileRootPath(offlineFileRootPath);
        offlineResultData.setOfflineFileVersion(offlineFileVersion);
        return offlineResultData;
    }

    /**
     * On fallback the root path and version stay unset and read back as "".
     */
    public static OfflineResultData generateFallbackData(String fallbackPath) {
        OfflineResultData offlineResultData = new OfflineResultData();
        offlineResultData.setErrorCode(RESULT_FALLBACK);
        offlineResultData.setFallbackPath(fallbackPath);
        return offlineResultData;
    }
}
