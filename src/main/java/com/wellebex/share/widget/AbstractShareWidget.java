/*
 * Holds the share payload and channel identity that share widgets have in common; a caller fills
 * the fields through one of the setParams overloads, and a subclass's share method then reads
 * them. Equality and hashing depend on the channel name and class, so two instances of the same
 * class with the same name count as one entry in a set or map.
 */
package com.wellebex.share.widget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * <功能描述> 通用抽象渠道实现类
 */

public abstract class AbstractShareWidget {
    //渠道的名称
    protected String mWidgetName;
    //渠道的图标id
    protected int mWidgetIcon;
    /**
     * Assigned only by setParams and null before then; subclasses use it to reach system services,
     * show toasts and start activities.
     */
    protected Context mContext;
    //分享的标题
    protected String mTitle;
    //分享标题下面的链接地址
    protected String mUrl;
    //分享文字内容
    protected String mDesc;
    //分享的图片数据bitmap
    protected Bitmap mBitmap;
    //要分享的类型，默认 webpage
    protected String mType;

    protected String mAppKey;
    //mp 原始id
    protected String mpId;
    //mp 跳转路径
    protected String mpPath;
    //mp 分享标识
    protected boolean mpShareTicket;
    //mp 跳转的 版本类型
    protected String mpType;

    /**
     * Uses "webpage" as the type and leaves the mp fields as they were.
     */
    public void setParams(Context context, String title, String url, String desc, Bitmap bitmap) {
        setParams(context, title, url, desc, bitmap, "webpage");
    }

    /**
     * Leaves mpId, mpPath, mpShareTicket and mpType unchanged, so values from an earlier
     * ten-argument call remain in place.
     */
    public void setParams(Context context, String title, String url, String desc, Bitmap bitmap, String type) {
        mContext = context;
        mTitle = title;
        mUrl = url;
        mDesc = desc;
        mBitmap = bitmap;
        mType = type;
    }

    public void setParams(Context context, String title, String url, String desc, Bitmap bitmap, String type, String mpId, String mpPath, boolean mpShareTicket,String mpType) {
        mContext = context;
        mTitle = title;
        mUrl = url;
        mDesc = desc;
        mBitmap = bitmap;
        mType = type;
        this.mpId = mpId;
        this.mpPath = mpPath;
        this.mpShareTicket = mpShareTicket;
        this.mpType= mpType;
    }

    public String getName() {
        return mWidgetName;
    }

    public int getIcon() {
        return mWidgetIcon;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The exact class must match, so a CopyShareWidget and a MoreShareWidget with the same
        // name are not equal; equals and hashCode need mWidgetName to be non-null.
        if(getClass() == obj.getClass()){
            AbstractShareWidget other = (AbstractShareWidget) obj;
            return this.getName().equals(other.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the name alone, which agrees with equals because equal objects always have equal
        // names.
        return getName().hashCode();
    }
}
