package com.wellebex.servicegmu.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线包信息（离线包清单接口返回的一项）
 */
public class OfflinePackBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 虚拟域名 <h5AppId>.vhost.light.com */
    private String virtualDomain;
    /** "1"：离线zip包 */
    private String type;
    /** 直接下载地址 */
    private String url;
    private String version;
    /** "wifi,wwan"：任意网络下载，其他：仅wifi */
    private String network;
    /** 降级地址 */
    private String failbackUrl;
    private String h5AppId;
    /** 标准下载接口地址 */
    private String source_Url;
    private String diffUrl;
    private String diffContentCrc32;
    private String diff_digest;
    private String source_digest;
    private String downLoadFlag;
    /** 更新前最近使用的版本 */
    private String recentVer;
    private String h5pkg_Type;
    /** 同步更新（update_strategy == "1"） */
    private boolean sync;
    private List<String> jsApiPermission = new ArrayList<>();

    public String getVirtualDomain() {
        return virtualDomain;
    }

    public void setVirtualDomain(String virtualDomain) {
        this.virtualDomain = virtualDomain;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getFailbackUrl() {
        return failbackUrl;
    }

    public void setFailbackUrl(String failbackUrl) {
        this.failbackUrl = failbackUrl;
    }

    public String getH5AppId() {
        return h5AppId;
    }

    public void setH5AppId(String h5AppId) {
        this.h5AppId = h5AppId;
    }

    public String getSource_Url() {
        return source_Url;
    }

    public void setSource_Url(String source_Url) {
        this.source_Url = source_Url;
    }

    public String getDiffUrl() {
        return diffUrl;
    }

    public void setDiffUrl(String diffUrl) {
        this.diffUrl = diffUrl;
    }

    public String getDiffContentCrc32() {
        return diffContentCrc32;
    }

    public void setDiffContentCrc32(String diffContentCrc32) {
        this.diffContentCrc32 = diffContentCrc32;
    }

    public String getDiff_digest() {
        return diff_digest;
    }

    public void setDiff_digest(String diff_digest) {
        this.diff_digest = diff_digest;
    }

    public String getSource_digest() {
        return source_digest;
    }

    public void setSource_digest(String source_digest) {
        this.source_digest = source_digest;
    }

    public String getDownLoadFlag() {
        return downLoadFlag;
    }

    public void setDownLoadFlag(String downLoadFlag) {
        this.downLoadFlag = downLoadFlag;
    }

    public void setRecentVer(String recentVer) {
        this.recentVer = recentVer;
    }

    public String getH5pkg_Type() {
        return h5pkg_Type;
    }

    public void setH5pkg_Type(String h5pkg_Type) {
        this.h5pkg_Type = h5pkg_Type;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public List<String> getJsApiPermission() {
        return jsApiPermission;
    }

    public void setJsApiPermission(List<String> jsApiPermission) {
        this.jsApiPermission = jsApiPermission;
    }

    /**
     * 缓存到 offline_widgets_map 的离线包信息
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("isSync", sync);
            json.put("version", version);
            json.put("failbackUrl", failbackUrl);
            json.put("h5AppId", h5AppId);
            json.put("url", url);
            json.put("network", network);
            json.put("recentVer", recentVer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
