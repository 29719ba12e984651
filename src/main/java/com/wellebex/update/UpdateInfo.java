package com.wellebex.update;

/**
 * 整包升级信息
 */
public class UpdateInfo {
    private int updateType;
    private String downloadUrl;
    private String downloadNewUrl;
    private String newVersion;
    private String desInfo;
    private int ignoreNotify;

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadNewUrl() {
        return downloadNewUrl;
    }

    public void setDownloadNewUrl(String downloadNewUrl) {
        this.downloadNewUrl = downloadNewUrl;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getDesInfo() {
        return desInfo;
    }

    public void setDesInfo(String desInfo) {
        this.desInfo = desInfo;
    }

    public int getIgnoreNotify() {
        return ignoreNotify;
    }

    public void setIgnoreNotify(int ignoreNotify) {
        this.ignoreNotify = ignoreNotify;
    }
}
