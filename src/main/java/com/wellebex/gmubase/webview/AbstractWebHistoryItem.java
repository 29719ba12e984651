package com.wellebex.gmubase.webview;

import android.graphics.Bitmap;

/**
 * 对应 android.webkit.WebHistoryItem
 */
public abstract class AbstractWebHistoryItem {
    public abstract String getUrl();

    public abstract String getOriginalUrl();

    public abstract String getTitle();

    public abstract Bitmap getFavicon();

    protected abstract AbstractWebHistoryItem clone();
}
