/*
 * Serializable record of one event-channel entry. It serves both as a registered listener
 * (callback id, event type, scope) and, with pendingType set, as an event emitted before any
 * listener existed, which carries a scope and JSON arguments.
 */
package com.wellebex.gmubase.manager;

import java.io.Serializable;

public class EventBean implements Serializable {
    private String callBackId;
    private String eventType;
    private String jsonArgs;
    private String scope;

    /**
     * true为缓存事件,false为注册事件
     */
    private boolean pendingType = false;

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return true;
        }
        EventBean other = (EventBean) o;
        if (pendingType) {
            return scope.equals(other.scope);
        }
        return callBackId.equals(other.callBackId) && scope.equals(other.scope) && eventType.equals(other.eventType);
    }

    public boolean isPendingType() {
        return pendingType;
    }

    public void setPendingType(boolean pendingType) {
        this.pendingType = pendingType;
    }

    public String getJsonArgs() {
        return jsonArgs;
    }

    public void setJsonArgs(String jsonArgs) {
        this.jsonArgs = jsonArgs;
    }

}
