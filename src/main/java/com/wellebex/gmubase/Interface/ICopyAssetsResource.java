/*
 * Contract for copying bundled assets into place, with one method per group: first-run, gmu,
 * update, coverage and stream resources.
 */
package com.wellebex.gmubase.Interface;

public interface ICopyAssetsResource {

    /// 拷贝assets中第一次登录的内容
    void copyFirstRun();

    /// 拷贝assets中的gmu内容
    void copyGmuResource();

    /// 拷贝assets中更新内容
    void copyWWWResource();

    /// 拷贝assets中Coverage内容
    void copyCoverage();

    // 拷贝asset/streamwww中的资源
    void copyStreamResource();
}
