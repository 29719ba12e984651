/*
 * Reports whether several client apps are installed. Each public method gets the current Activity
 * from HybridCore and looks up an integration class by name through ClassManager. If the class is
 * found, the method builds it by reflection and calls its install check, casting the result to
 * boolean. If the lookup gives null, it asks the PackageManager about the client's package name.
 * Because the calls use names and signatures as strings, a renamed class or a changed signature
 * throws at runtime, which each method prints and answers with false.
 */
package com.wellebex.share.utils;

import android.app.Activity;
import android.content.Context;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.plugin.ClassManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CheckClientUtil {
    /**
     * 分享模块(sharegmu)未集成时，由包管理器回答客户端是否已安装
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is not installed, and that ends here as
            // false. A null context also ends as false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * wx 是否客户端已安装
     */
    public static boolean isWxInstall() {
        try {
            Activity activity = HybridCore.getInstance().getCurrentActivity();

            Class<?> className = ClassManager.getClass("com.wellebex.sharegmu.login.WeiXinLogin");
            // Fallback used when the integration class is not available.
            if (className == null) return isPackageInstalled(activity, "com.tencent.mm");
            Constructor constructors = className.getConstructor(Activity.class);
            Object weixinLogin = constructors.newInstance(activity);

            // This check takes no arguments, while the other clients' checks take the Activity.
            // getMethod must match that exactly.
            Method isWXAppInstalled = className.getMethod("isWXAppInstalled");
            Object o = isWXAppInstalled.invoke(weixinLogin);
            // Unboxes the reflected Boolean. A null result would throw and end as false.
            return (boolean) o;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * QQ 是否客户端已安装
     */
    public static boolean isQQInstall() {

        try {
            Activity activity = HybridCore.getInstance().getCurrentActivity();

            Class<?> className = ClassManager.getClass("com.wellebex.sharegmu.login.QQLogin");
            if (className == null) return isPackageInstalled(activity, "com.tencent.mobileqq");
            Constructor constructors = className.getConstructor(Activity.class);
            Object qqLogin = constructors.newInstance(activity);

            Method isQQInstalled = className.getMethod("isQQInstalled", Activity.class);
            Object o = isQQInstalled.invoke(qqLogin, activity);
            return (boolean) o;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * WeCom 是否客户端已安装
     */
    public static boolean isWecomInstall() {

        try {
            Activity activity = HybridCore.getInstance().getCurrentActivity();

            Class<?> className = ClassManager.getClass("com.wellebex.sharegmu.widget.WeComShareWidget");
            if (className == null) return isPackageInstalled(activity, "com.tencent.wework");
            // This class is built from a String constructor with a fixed label, not from the
            // Activity.
            Constructor constructors = className.getConstructor(String.class);
            Object wecomWidget = constructors.newInstance("企微");

            Method isWecomInstalled = className.getMethod("isWecomInstalled", Activity.class);
            Object o = isWecomInstalled.invoke(wecomWidget, activity);
            return (boolean) o;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 是否安装 微博客户端
     */

    public static boolean isWeiboInstall() {
        try {
            Activity activity = HybridCore.getInstance().getCurrentActivity();

            Class<?> className = ClassManager.getClass("com.wellebex.sharegmu.login.WeiboLogin");
            if (className == null) return isPackageInstalled(activity, "com.sina.weibo");
            Constructor constructors = className.getConstructor(Activity.class);
            Object weiboLogin = constructors.newInstance(activity);

            Method isWeiboInstalled = className.getMethod("isWeiboInstalled", Activity.class);
            Object o = isWeiboInstalled.invoke(weiboLogin, activity);
            return (boolean) o;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 钉钉是否安装
     */
    public static boolean isDingdingInstall(Context context) {
        try {
            Activity activity = HybridCore.getInstance().getCurrentActivity();

            Class<?> className = ClassManager.getClass("com.wellebex.sharegmu.login.DingDingLogin");
            if (className == null) return isPackageInstalled(activity, "com.alibaba.android.rimet");
            // Built with its no-argument constructor, unlike the other integration classes.
            Object dingdingLogin = className.newInstance();

            Method isDingDingInstalled = className.getMethod("isDingDingInstalled", Activity.class);
            Object o = isDingDingInstalled.invoke(dingdingLogin, activity);
            return (boolean) o;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
