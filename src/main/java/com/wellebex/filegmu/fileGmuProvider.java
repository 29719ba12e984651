package com.wellebex.filegmu;

import androidx.core.content.FileProvider;

/**
 * 用于在android 7.0及以上版本对外提供私有存储文件访问的{@link androidx.core.content.FileProvider}。
 */
public class fileGmuProvider extends FileProvider {
}
