/*
 * Defines the contract that each share channel implements: set the payload through a setParams
 * overload, optionally call init with extension JSON and register a callback, then call share. In
 * the implementations shown, AbstractShareWidget supplies the setParams overloads and the name and
 * icon getters.
 */
package com.wellebex.share.widget;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * <功能描述> 通用渠道接口类
 */

public interface IShareWidget {

    void share();

    void init(Context context, JSONObject extension);

    void setParams(Context context, String title, String url, String desc, Bitmap bitmap, String type);

    void setParams(Context context, String title, String url, String desc, Bitmap bitmap);

    void setParams(Context context, String title, String url, String desc, Bitmap bitmap, String type, String mpId, String mpPath, boolean mpShareTicket, String mpType);

    void setShareCallBack(IShareCallBack callBack);

    int getIcon();

    String getName();

}
