package com.wellebex.gmubase.webview.client;

/**
 * 对应 android.webkit.RenderProcessGoneDetail
 */
public abstract class RenderProcessGoneDetail {
    public abstract boolean didCrash();

    public abstract int rendererPriorityAtExit();

    public abstract Object getRealObject();
}
