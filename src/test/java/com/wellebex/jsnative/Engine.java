package com.wellebex.jsnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.host.AppStart;
import com.wellebex.host.Sandbox;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the Weex engine's part in tests: reads what WXSDKEngine recorded at registration, creates a registered
 * module or component for a page's instance, invokes a module's @JSMethod, builds a component's host view, applies
 * its attributes and keeps the script's event callbacks; a JS callback keeps the answers.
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

    /** A new component of the tag's registered class for the page's instance, node ref given. */
    @SuppressWarnings("unchecked")
    public static WXComponent component(String tag, WXSDKInstance instance, String ref) throws Exception {
        Class<?> cls = ((Map<String, Class<?>>) recorded("sComponents")).get(tag);
        Constructor<?> ctor = cls.getConstructors()[0];
        BasicComponentData data = new BasicComponentData(ref);
        return (WXComponent) (ctor.getParameterTypes().length == 4
                ? ctor.newInstance(instance, null, false, data) : ctor.newInstance(instance, null, data));
    }

    /** The component's host view, as the engine builds it. */
    public static View host(WXComponent component) throws Exception {
        Method m = WXComponent.class.getDeclaredMethod("hostView");
        m.setAccessible(true);
        return (View) m.invoke(component);
    }

    /** The engine applies an attribute of the node. */
    public static void set(WXComponent component, String key, Object value) throws Exception {
        Method m = WXComponent.class.getDeclaredMethod("setProperty", String.class, Object.class);
        m.setAccessible(true);
        m.invoke(component, key, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's script listens to an event of the component (the engine keeps the callback). */
    @SuppressWarnings("unchecked")
    public static void listen(WXComponent component, String event, JSCallback callback) throws Exception {
        Field f = WXComponent.class.getDeclaredField("mEvents");
        f.setAccessible(true);
        ((Map<String, JSCallback>) f.get(component)).put(event, callback);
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
