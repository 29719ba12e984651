package com.wellebex.gmubase.Interface;

/**
 * 应用预览日志管理（实现类通过反射加载）
 */
public interface IAppPreviewLogManager {
    void saveLog(String type, String message, String source, String time);
}
