/*
 * Android Application subclass that can hold one object per runtime class in a private map;
 * onCreate only calls the platform implementation.
 */
package com.wellebex.hybrid.app;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * 单例管理启动类。
 *
 */
public class SingletonManagerApplication extends Application{
    private Map<Class, Object> singletons = new HashMap<Class, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void addSingleton(Object o){
        if(o != null){
            // Keyed by the exact runtime class, so a later instance of the same class replaces the
            // earlier one; null is ignored.
            singletons.put(o.getClass(),o);
        }
    }
}
