package com.wellebex.gmubase.Interface;

/**
 * 原生插件（由各插件管理类创建）
 */
public interface INativePlugin {
}
