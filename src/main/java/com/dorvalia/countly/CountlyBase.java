package com.dorvalia.countly;

import com.google.gson.Gson;

/**
 * 打点实体的公共字段，字段名即上报字段名（见 CountlyInfo.EVENT_LIST）
 */
public abstract class CountlyBase {

    private long time;
    protected String type;
    private String eventId;
    private long duration;
    private String sourcedomain;
    private String ipaddr;
    private String userId;
    private String gender;
    private int age;
    private String username;
    private String other;
    private String mode;
    private String sessionId;
    private String deviceId;
    private String consumerId;

    protected CountlyBase(String type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSourcedomain(String sourcedomain) {
        this.sourcedomain = sourcedomain;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    /**
     * 返回数据
     * @return JSON string
     */
    public String getEvent() {
        return new Gson().toJson(this);
    }
}
