/*
 * Maps a JavaScript API name to the fully qualified name of the Java class that handles it, trying
 * sources in a fixed order. Three storage names are pinned first, then app string resources keyed
 * by the full name and by its part before the last dot, then a built-in table of exact names and
 * prefixes. Last come GmuManager's configured prefix, its JSAPI map, or a naming convention. The
 * first source that yields a class name wins, so earlier steps override later ones.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.ResUtil;

public class ClassUtil {
    /**
     * Returns null when nothing matches and the name contains no dot; a null name throws
     * NullPointerException at the first lastIndexOf call.
     */
    public static String getClassFromName(String name) {
        String values = name;
        // packageName is everything before the last dot, e.g. "quote.get.list" gives "quote.get";
        // a name with no dot leaves it empty and skips the final fallback.
        int lastIndex = values.lastIndexOf('.');
        String packageName ="";
        if (lastIndex !=-1)
            packageName = values.substring(0, lastIndex);
        String className = null;
        // Compared ignoring case, so "NATIVE.READDATA" also resolves here, before any resource
        // entry can redirect these three names.
        if ("native.readData".equalsIgnoreCase(values) || "native.deleteData".equalsIgnoreCase(values) ||
                "native.writeData".equalsIgnoreCase(values)) {
            className = "com.wellebex.JSAPI.StorageJSAPI";
        }

        if (className != null){//native插件的优先级高于GMU中的插件
            return className;
        }
        GmuManager gmuManager = GmuManager.getInstance();
        // A resource named "jsapi_" plus the full name takes precedence over the per-prefix
        // resource tried next, letting one method be routed apart from the rest of its group.
        className = ResUtil.getString(HybridCore.getInstance().getContext(),"jsapi_" + name);
        if (className == null)
            className = ResUtil.getString(HybridCore.getInstance().getContext(),"jsapi_" + packageName);
        if (className != null)
            return className;
        // Branches are tested top to bottom and comparisons are case-sensitive, so the exact-name
        // checks for native methods must stay above the generic "native." prefix or they would
        // never be reached.
        if ("native.getContactInfo".equals(name) || "contact.list".equals(name)) {
            className = "com.wellebex.contactgmu.JSAPI.LightJSAPI";
        } else if ("native.showDialog".equals(name)) {
            className = "com.wellebex.dialoggmu.JSAPI.LightJSAPI";
        } else if(name.startsWith("qrcode.")) {
            className = "com.wellebex.scanninggmu.JSAPI.LightJSAPI";
        } else if (name.startsWith("quote.")) {
            className = "com.wellebex.quotationbase.JSAPI.LightJSAPI";
        } else if ("native.chooseImage".equals(name)||"native.imagePreview".equals(name) ) {
            className = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
        }  else if ("native.writeData".equals(name) || "native.readData".equals(name) || "native.deleteData".equals(name)) {
            className = "com.wellebex.JSAPI.StorageJSAPI";
        } else if (name.startsWith("native.")) {
            className = "com.wellebex.webgmu.JSAPI.NativeJSAPI";
        } else if(name.startsWith("media.audio.") || name.startsWith("audioRecord.")) {
            className = "com.wellebex.mediagmu.MediaJSAPI";
        } else if(name.startsWith("msbanksct.")){
            className = "com.wellebex.supportsct.LightJSAPI";
        } else if(name.startsWith("social.")){
            className = "com.wellebex.JSAPI.SocialJSAPI";
        } else if(name.startsWith("head.")){
            className = "com.wellebex.webgmu.JSAPI.HeadJSAPI";
        } else if(name.startsWith("validate.")){
            className = "com.wellebex.gesturepasswordgmu.JSAPI.LightJSAPI";
        } else if(name.startsWith("system.")){
            className = "com.wellebex.JSAPI.SystemJSAPI";
        } else if(name.startsWith("trade.")){
            className = "com.wellebex.JSAPI.PayJSAPI";
        } else if(name.startsWith("push.")){
            className = "com.wellebex.JSAPI.PushJSAPI";
        } else if (name.startsWith("user")) {
            className = "com.wellebex.JSAPI.UserJSAPI";
        } else if(name.startsWith("face.")){
            className = "com.wellebex.view.JSAPI.LightJSAPI";
        } else if(name.startsWith("analytics.")){
            className = "com.wellebex.gmubase.buryingPoint.LightJSAPI";
        } else if(name.startsWith("mystock.")){
            className = "com.wellebex.mystockgmu.JSAPI.LightJSAPI";
        }  else if(name.startsWith("safekeyboard.")){
            className = "com.wellebex.safekeyboardgmu.JSAPI.LightJSAPI";
        } else if(name.startsWith("tradekeyboard.")){
            className = "com.wellebex.tradekeyboardgmu.JSAPI.LightJSAPI";
        }else if (name.startsWith("chat.")) {
            className = "com.wellebex.chatgmu.JSAPI.LightJSAPI";
        } else if (name.startsWith("Security.")) {
            className = "com.wellebex.securitymodulegmu.JSAPI.LightJSAPI";
        } else if (name.startsWith("location.")) {
            className = "com.wellebex.locationgmu.JSAPI.LightJSAPI";
        } else if (name.startsWith("file.")) {
            className = "com.wellebex.filegmu.JSAPI.LightJSAPI";
        } else if (name.startsWith("log.")) {
            className = "com.wellebex.JSAPI.LogJSAPI";
        } else if (name.startsWith("rpc.")) {
            className = "com.wellebex.servicegmu.JSAPI.LightJSAPI";
        } else if ("image.save".equals(name) || "image.picker".equals(name)) {
            className = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
        } else if (name.startsWith("bluetooth.")) {
            className = "com.wellebex.bluetoothgmu.JSAPI.LightJSAPI";
        }else if (name.startsWith("calendar.")){
            className = "com.wellebex.JSAPI.CalendarJSAPI";
        } else if (name.startsWith("overlay.")){
            className = "com.wellebex.JSAPI.OverlayJSAPI";
        } else if (name.startsWith("res.")){
            className = "com.wellebex.JSAPI.ResourceJSAPI";
        } else if (name.startsWith("screen.")){
            className = "com.wellebex.JSAPI.ScreenJSAPI";
        } else if (name.startsWith("websocket.")){
            className = "com.wellebex.miniapp.JSAPI.WebSocketJSAPI";
        } else if (name.startsWith("lightview.")){
            className = "com.wellebex.lightview.JSAPI.LightJSAPI";
        } else if (name.startsWith("vibrator.")){
            className = "com.wellebex.JSAPI.VibratorJSAPI";
        }

        if (className != null){
            return className;
        } else {
            // Only reached when no earlier step matched; the result then depends on whether
            // GmuManager has a JSAPI prefix configured.
            String jsapiPrefix = GmuManager.getInstance().getJSAPIPrefix();

            if (!TextUtils.isEmpty(jsapiPrefix)) {
                // With a prefix, the class is the prefix directly followed by packageName, e.g.
                // prefix "a.b." and "demo.send" give "a.b.demo".
                if (lastIndex != -1) {
                    className = jsapiPrefix + packageName;
                }
            } else {
                if (lastIndex != -1) {
                    // Without a prefix, an entry in GmuManager's JSAPI map keyed by packageName is
                    // used, cast to String.
                    if (gmuManager.getJSAPIMap().containsKey(packageName)){
                        className = (String) gmuManager.getJSAPIMap().get(packageName);
                    } else {
                        // Otherwise the class is derived by convention, e.g. "demo.send" becomes
                        // "com.wellebex.demo.JSAPI.LightJSAPI".
                        className = "com.wellebex." + packageName + ".JSAPI.LightJSAPI";
                    }
                }
            }
        }
        // Null here means no source matched and the name had no dot.
        return className;
    }
}
