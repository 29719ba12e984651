package com.wellebex.servicegmu.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置包（gmu配置zip）信息
 */
public class ConfigPackBean {
    private String url;
    private String gmuConfVersion;
    private String network;
    /** 1：静默 2：下载完成提示安装 3：下载时显示进度并强制安装 */
    private int updateStrategy;
    /** 1：时效包 其他：非时效包 */
    private int confLifeTimeSwitch;
    /** 生效开始时间（毫秒时间戳字符串） */
    private String startTime;
    /** 生效结束时间（毫秒时间戳字符串） */
    private String endTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGmuConfVersion() {
        return gmuConfVersion;
    }

    public void setGmuConfVersion(String gmuConfVersion) {
        this.gmuConfVersion = gmuConfVersion;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getUpdateStrategy() {
        return updateStrategy;
    }

    public void setUpdateStrategy(int updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public void setConfLifeTimeSwitch(int confLifeTimeSwitch) {
        this.confLifeTimeSwitch = confLifeTimeSwitch;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * 缓存到 remote_config_map / local_cached_config_map / local_uesd_config_map 的内容
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("gmuConfVersion", gmuConfVersion);
            json.put("confLifeTimeSwitch", confLifeTimeSwitch);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
