package com.dorvalia.countly;

import android.content.ContentValues;

/**
 * 待上报记录：NetworksCountlyStore 表 countly_v1_&lt;appKey&gt; 中的一行
 */
public class StoreEntity {

    private Long id;
    private String event;       // 事件 JSON
    private int count;
    private long time;
    private int type;           // 1: 可按会话合并的运行时记录
    private String session;
    private int countlyType;    // CountlyInfo.TYPE_EVENT / TYPE_CRASH

    public StoreEntity() {
    }

    public StoreEntity(long time) {
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getCountlyType() {
        return countlyType;
    }

    public void setCountlyType(int countlyType) {
        this.countlyType = countlyType;
    }

    /**
     * 入库的列值（id 由数据库自增）
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("count", count);
        values.put("time", time);
        values.put("type", type);
        values.put("session", session);
        values.put("countly_type", countlyType);
        return values;
    }
}
