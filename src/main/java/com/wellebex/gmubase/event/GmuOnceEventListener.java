package com.wellebex.gmubase.event;

/**
 * 当监听器的事件触发后就不再在意的接口
 */
public interface GmuOnceEventListener extends GmuEventListener {
}
