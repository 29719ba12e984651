/*
 * Result object for a local resource check: a flag read by isSafe, the file URL, and an error code
 * with its message. generateLocalResUnSafeInfo builds a failed result and takes the message from
 * ErrorDefs.OFFLINE_SECURITY_MAP by code. generateLocalResSafeInfo builds a passing result with no
 * URL or error.
 */
package com.wellebex.gmubase.manager;

import com.wellebex.gmubase.error.ErrorDefs;

public class LocalResourceInfo {
    private String fileUrl;//实际为文件link的相对地址
    private String resErrorCode;
    private String resErrorInfo;
    /**
     * Defaults to false on a plain new instance, so only generateLocalResSafeInfo or
     * setSafeFlag(true) turns it on.
     */
    private boolean safeFlag;//是否安全



    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isSafe() {
        return safeFlag;
    }

    public void setSafeFlag(boolean safeFlag) {
        this.safeFlag = safeFlag;
    }

    public String getResErrorCode() {
        return resErrorCode;
    }

    public void setResErrorCode(String resErrorCode) {
        this.resErrorCode = resErrorCode;
    }

    public String getResErrorInfo() {
        return resErrorInfo;
    }

    public void setResErrorInfo(String resErrorInfo) {
        this.resErrorInfo = resErrorInfo;
    }

    public static LocalResourceInfo generateLocalResUnSafeInfo(String fileUrl, String errorCode) {
        LocalResourceInfo lriItem = new LocalResourceInfo();
        //默认安全，否则就是不安全
        lriItem.safeFlag = false;
        lriItem.setFileUrl(fileUrl);
        lriItem.setResErrorCode(errorCode);
        // The message comes only from the map; the caller supplies no text of its own.
        String errorInfoStr = ErrorDefs.OFFLINE_SECURITY_MAP.get(errorCode);
        lriItem.setResErrorInfo(errorInfoStr);
        return lriItem;
    }

    public static LocalResourceInfo generateLocalResSafeInfo() {
        LocalResourceInfo lriItem = new LocalResourceInfo();
        //默认安全，否则就是不安全
        lriItem.safeFlag = true;
        return lriItem;
    }
}
