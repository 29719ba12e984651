/*
 * Holds what a downloaded patch for an offline package describes: how many files and bytes it
 * adds, where its zip lies locally, and which files to delete. Fields are set and read through
 * plain accessors with no checks.
 */
package com.wellebex.gmubase.bean;

import org.json.JSONArray;

/**
 * @Description: 离线包补丁文件信息
 */
public class PatchBean {
    // 补丁包新增文件总数
    private int newFileCount;
    // 补丁包新增文件总大小
    private long newFileSize;
    // 本地补丁包的路径
    private String localDiffZipPath;
    // 需要删除的文件列表
    private JSONArray delFilesLsit;

    public int getNewFileCount() {
        return newFileCount;
    }

    public void setNewFileCount(int newFileCount) {
        this.newFileCount = newFileCount;
    }

    public long getNewFileSize() {
        return newFileSize;
    }

    public void setNewFileSize(long newFileSize) {
        this.newFileSize = newFileSize;
    }

    public String getLocalDiffZipPath() {
        return localDiffZipPath;
    }

    public void setLocalDiffZipPath(String localDiffZipPath) {
        this.localDiffZipPath = localDiffZipPath;
    }

    /**
     * Returns the stored array reference itself, so changes the caller makes show up in this bean
     * too.
     */
    public JSONArray getDelFilesLsit() {
        return delFilesLsit;
    }

    public void setDelFilesLsit(JSONArray delFilesLsit) {
        this.delFilesLsit = delFilesLsit;
    }
}
