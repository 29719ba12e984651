/*
 * Adds a per-event check the bus runs; true means handle, then unregister.
 */
package com.wellebex.gmubase.event;

/**
 * 用以描述在获知特定事件后不再需要进行监听的接口,
 * 因为有时候我们明确需要某个事件某次带某个条件时才接收，否则不需要接收，所以加上条件判断接口
 */
public interface GmuOnceEventWithConditionListener extends GmuEventListener {

    boolean isRightCondition(Object param);
}
