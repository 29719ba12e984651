package com.wellebex.gmubase.webview;

import android.net.Uri;

/**
 * 对应 android.webkit.PermissionRequest
 */
public interface IPermissionRequest {
    Uri getOrigin();

    String[] getResources();

    void grant(String[] resources);

    void deny();

    Object getRealObject();
}
