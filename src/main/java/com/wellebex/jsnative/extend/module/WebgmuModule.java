/*
 * Opens a web gmu page from JS by appending the given url directly to the startPage query, with no
 * extra parameters or Bundle.
 */
package com.wellebex.jsnative.extend.module;

import com.wellebex.gmubase.manager.GmuManager;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

public class WebgmuModule extends WXModule {
    @JSMethod(uiThread = true)
    public void openWebView(String url){
        GmuManager.getInstance().openGmu(mWXSDKInstance.getContext(),"gmu://web?startPage=" + url,null,null);
    }
}
