/*
 * Mutable event describing a mini app lifecycle step: which app, create or destroy, and optional
 * JSON parameters. The bus routes it by its class, and MiniAppDestroyListener matches on the
 * destroy code and the key.
 */
package com.wellebex.gmubase.event.miniapp;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class MiniAppLifeCycleEvent {

    public static final int LIFE_CREATE = 0;
    public static final int LIFE_DESTROY = 4;

    /**
     * Source-only IntDef lets lint flag ints other than these two constants; at runtime any int is
     * accepted.
     */
    @IntDef({LIFE_CREATE, LIFE_DESTROY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifeMethod{
    }

    public MiniAppLifeCycleEvent(String miniAppKey, @LifeMethod int lifeMethod) {
        this.miniAppKey = miniAppKey;
        this.lifeMethod = lifeMethod;
    }


    public int getLifeMethod() {
        return lifeMethod;
    }

    public void setLifeMethod(@LifeMethod int lifeMethod) {
        this.lifeMethod = lifeMethod;
    }

    private @LifeMethod int lifeMethod;

    public String getMiniAppKey() {
        // Never returns null, so callers can call equals on the result.
        return miniAppKey == null ? "" : miniAppKey;
    }

    public void setMiniAppKey(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    private String miniAppKey;

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    private JSONObject params;
}
