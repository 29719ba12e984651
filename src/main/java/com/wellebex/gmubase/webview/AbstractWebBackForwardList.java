package com.wellebex.gmubase.webview;

/**
 * 对应 android.webkit.WebBackForwardList
 */
public abstract class AbstractWebBackForwardList {
    public abstract AbstractWebHistoryItem getCurrentItem();

    public abstract int getCurrentIndex();

    public abstract AbstractWebHistoryItem getItemAtIndex(int index);

    public abstract int getSize();

    protected abstract AbstractWebBackForwardList clone();
}
