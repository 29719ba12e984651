package com.wellebex.servicegmu;

import com.wellebex.gmubase.utils.FileTool;

import java.util.List;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 递归列出目录下所有文件（不含目录）的路径
     */
    public static List<String> fetchFileList(String dirPath) {
        return FileTool.fetchFileList(dirPath);
    }
}
