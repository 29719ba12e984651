package com.wellebex.jsnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the Weex engine's part in tests: reads what WXSDKEngine recorded at registration, creates a registered
 * module for a page's instance, invokes its @JSMethod, and hands the module a JS callback that keeps the answers.
 */
public class Engine {

    /** Launches the app, writes the bundle under files/data/ and opens gmu://jsnative?startPage=<bundle> from home. */
    public static CommonJsNativeFragment openPage(String bundle) throws Exception {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        Sandbox.write("data/" + bundle, "// bundle\nnew Vue({el:'#root'})");
        GmuManager.getInstance().openGmu(home, "gmu://jsnative?startPage=" + bundle);
        return pageOf(AppStart.follow(home));
    }

    public static CommonJsNativeFragment pageOf(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonJsNativeFragment) {
                return (CommonJsNativeFragment) f;
            }
        }
        return null;
    }

    /** One of WXSDKEngine's records: "sModules", "sComponents" (name to class) or "sGlobalModules". */
    public static Object recorded(String record) throws Exception {
        Field field = WXSDKEngine.class.getDeclaredField(record);
        field.setAccessible(true);
        return field.get(null);
    }

    /** A new instance of the module registered under this name, for the page's instance. */
    @SuppressWarnings("unchecked")
    public static WXModule module(String name, WXSDKInstance instance) throws Exception {
        Class<? extends WXModule> cls = ((Map<String, Class<? extends WXModule>>) recorded("sModules")).get(name);
        WXModule module = cls.getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = instance;
        return module;
    }

    /** Invokes the module's method of that name and arity (a @JSMethod, or any for a plugin call) and runs the UI. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                Object result = m.invoke(target, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The JS side of a callback: keeps each answer. */
    public static class Callback implements JSCallback {
        public final List<Object> answers = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }

        public Object last() {
            return answers.isEmpty() ? null : answers.get(answers.size() - 1);
        }
    }
}
