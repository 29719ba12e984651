package com.wellebex.gmubase.Interface;

/**
 * 推送别名、标签操作结果监听
 */
public interface ITagAliasResultListener {
}
