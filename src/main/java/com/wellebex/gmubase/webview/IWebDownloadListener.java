package com.wellebex.gmubase.webview;

/**
 * 对应 android.webkit.DownloadListener
 */
public interface IWebDownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
