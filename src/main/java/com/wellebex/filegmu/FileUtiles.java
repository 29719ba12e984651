/*
 * Deprecated helper whose init only delegates to TbsPrepareManager.prepareTbsLibrary.
 */
package com.wellebex.filegmu;

/**
 * 文件工具类
 * X5初始化的操作由TbsPrepareManager完成
 */
@Deprecated
public class FileUtiles {

    /**
     * 初始化X5内核
     */
    public void init() {
        TbsPrepareManager.prepareTbsLibrary();
    }
}
