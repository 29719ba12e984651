/*
 * Starts the Weex engine once per process and registers the native components and modules that
 * pages can use. getInstance lazily creates a shared instance. init, guarded by a static flag,
 * sets custom options, initializes the engine with an image adapter and a Glide-based drawable
 * loader, and registers the built-in tags. It then lists the gmu package names, taken from the
 * sandbox folder when that exists and from assets otherwise. Quote and map components are
 * registered by reflection only when their package names appear in that list.
 */
package com.wellebex.jsnative;

import android.app.Application;

import com.alibaba.android.bindingx.plugin.weex.WXBindingXModule;
import com.alibaba.android.bindingx.plugin.weex.WXExpressionBindingModule;
import com.alibaba.weex.commons.adapter.ImageAdapter;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.jsnative.extend.component.WXComponentSyncTest;
import com.wellebex.jsnative.extend.component.WXWebEx;
import com.wellebex.jsnative.extend.component.WxFragmentComponent;
import com.wellebex.jsnative.extend.component.multiPicker.MultiPickerComponent;
import com.wellebex.jsnative.extend.module.GeolocationModule;
import com.wellebex.jsnative.extend.module.HeadModule;
import com.wellebex.jsnative.extend.module.LightJSBridge;
import com.wellebex.jsnative.extend.module.NavigatorModule;
import com.wellebex.jsnative.extend.module.ScrollViewModule;
import com.wellebex.jsnative.extend.module.SystemModule;
import com.wellebex.jsnative.extend.module.WXEventModule;
import com.wellebex.jsnative.extend.module.WXWebViewModuleEx;
import com.wellebex.jsnative.extend.module.WebgmuModule;
import com.wellebex.jsnative.extend.module.actionsheet.ActionSheetModule;
import com.taobao.gcanvas.bridges.weex.GCanvasWeexModule;
import com.taobao.gcanvas.bridges.weex.WXGCanvasWeexComponent;

import java.io.File;
import java.io.IOException;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.adapter.GlideBasedDrawableLoader;
import org.apache.weex.common.WXException;

public class JsNativeManager {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static JsNativeManager jsNativeManager;

    public static JsNativeManager getInstance() {
        if (jsNativeManager == null) {
            jsNativeManager = new JsNativeManager();
        }
        return jsNativeManager;
    }

    /**
     * Static, so the guard holds across instances. It is set before any initialization work, so a
     * later call returns at once even if the first run threw partway.
     */
    private static boolean isInit = false;

    public void init(Application application) {
        if (isInit) {
            return;
        }
        isInit = true;
        // Debug mode is switched on only when the app id is the devtool id.
        if ("com.wellebex.gmu.devtool".equals(AppConfig.getAppId())) {
            WXSDKEngine.addCustomOptions("debugMode", "true");
        }
        // appName takes the host package name, so its value differs from app to app.
        WXSDKEngine.addCustomOptions("appName", application.getPackageName());
        WXSDKEngine.addCustomOptions("appGroup", "wellebex");
        WXSDKEngine.initialize(application,
                new InitConfig.Builder()
                        .setImgAdapter(new ImageAdapter())
                        .setDrawableLoader(new GlideBasedDrawableLoader(application))
                        .build()
        );

        // All registrations share one try block. A WXException from any of them skips every later
        // registration, including the package-based ones, and is only logged.
        try {
            WXSDKEngine.registerComponent("picker", MultiPickerComponent.class);
            WXSDKEngine.registerComponent("synccomponent", WXComponentSyncTest.class);
            WXSDKEngine.registerComponent("fragmentview", WxFragmentComponent.class);
            WXSDKEngine.registerComponent("web", WXWebEx.class);
            WXSDKEngine.registerComponent("canvas", WXGCanvasWeexComponent.class);
            WXSDKEngine.registerModule("gcanvas", GCanvasWeexModule.class);

            WXSDKEngine.registerModule("actionSheet", ActionSheetModule.class);
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("webgmu", WebgmuModule.class);
            WXSDKEngine.registerModule("head", HeadModule.class);
            WXSDKEngine.registerModule("LightJSBridge", LightJSBridge.class);
            WXSDKEngine.registerModule("system", SystemModule.class);
            WXSDKEngine.registerModule("scrollerview", ScrollViewModule.class);
            WXSDKEngine.registerModule("geolocation", GeolocationModule.class);
            WXSDKEngine.registerModule("navigator", NavigatorModule.class);
            //绑定libraries模块
            WXSDKEngine.registerModule("expressionBinding", WXExpressionBindingModule.class);
            WXSDKEngine.registerModule("binding", WXBindingXModule.class);
            // binding and bindingx map to the same module class, so pages can use either name.
            WXSDKEngine.registerModule("bindingx", WXBindingXModule.class);
            // The true flag registers webview as a global module; it is the only registration here
            // that passes it.
            WXSDKEngine.registerModule("webview", WXWebViewModuleEx.class, true);

            String[] list;
            // The sandbox copy takes precedence: if <sandbox>/gmu exists, its file names are used,
            // otherwise the gmu asset folder is listed. An IOException from listing assets lands
            // in the outer catch.
            File sboxf = new File(
                    GmuUtils.getSandBoxPathNoSlash() + "/gmu");
            if (sboxf.exists()) {
                list = sboxf.list();
            } else {
                list = application.getAssets().list(GmuUtils.constructAssetName("gmu"));
            }

            //行情包支持
            try {
                // On the first jsnativequote.gmu entry, all eight quote classes are loaded before
                // any is registered. A single missing class therefore skips every quote
                // registration, and break stops the scan after a match.
                for (String name : list) {
                    if ("jsnativequote.gmu".equals(name)) {
                        /** quote **/
                        Class stockInfoClass = Class.forName("com.wellebex.jsnquotation.component.WxRealTimeComponent");
                        Class klineViewClass = Class.forName("com.wellebex.jsnquotation.component.WxKlineViewComponent");
                        Class trendViewClass = Class.forName("com.wellebex.jsnquotation.component.WxTrendViewComponent");
                        Class netValueViewClass = Class.forName("com.wellebex.jsnquotation.component.WxNetValueComponent");
                        Class chartViewClass = Class.forName("com.wellebex.jsnquotation.component.WxChartViewComponent");
                        Class quoteBarClass = Class.forName("com.wellebex.jsnquotation.component.WxQuoteBarComponent");
                        Class focusInfoClass = Class.forName("com.wellebex.jsnquotation.component.WxFocusInfoComponent");
                        Class dataCenterClass = Class.forName("com.wellebex.jsnquotation.module.DataCenterModule");

                        // Seven components plus the dataCenter module. A WXException here is not
                        // caught by the inner block, so it goes to the outer catch and skips the
                        // map step.
                        WXSDKEngine.registerComponent("stockinfo", stockInfoClass);
                        WXSDKEngine.registerComponent("klineview", klineViewClass);
                        WXSDKEngine.registerComponent("trendview", trendViewClass);
                        WXSDKEngine.registerComponent("netvalueview", netValueViewClass);
                        WXSDKEngine.registerComponent("chartview", chartViewClass);
                        WXSDKEngine.registerComponent("quotebar", quoteBarClass);
                        WXSDKEngine.registerComponent("focusinfo", focusInfoClass);
                        WXSDKEngine.registerModule("dataCenter", dataCenterClass);
                        break;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            //百度地图支持
            try {
                for (String name : list) {
                    // Either of two package names enables the map tag. A missing map class is
                    // logged and leaves map unregistered without affecting the earlier
                    // registrations.
                    if ("jsnmapbaidu.gmu".equals(name) || "jsnbaidumap.gmu".equals(name)) {
                        Class mapClass = Class.forName("com.wellebex.jsnbaidumap.component.WXMapComponent");
                        WXSDKEngine.registerComponent("map", mapClass);
                        break;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } catch (WXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
