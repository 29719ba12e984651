/*
 * Single callback that every bus listener implements; receives the posted object.
 */
package com.wellebex.gmubase.event;

/**
 * gmu内所有模块注册时必须实现的接口基类
 */
public interface GmuEventListener {

    void onEvent(Object param);
}
