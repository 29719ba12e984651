/*
 * Stand-in for Tencent TBS's TbsListener (com.tencent.smtt.sdk, the X5 core's download/install listener; the TBS SDK
 * is not served here, it is a host program's component). Only the members this project's TbsPrepareManager implements.
 * The stand-in QbSdk has no X5 core to download or install, so nothing ever calls these.
 */
package com.tencent.smtt.sdk;

public interface TbsListener {

    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
