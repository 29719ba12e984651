/*
 * Stand-in for Apache Weex's WXModule: base of the JS-callable modules; the engine creates one per page and sets
 * mWXSDKInstance. It keeps the event callbacks JS registers on the module (module.addEventListener).
 */
package org.apache.weex.common;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    private final Map<String, List<JSCallback>> mEvents = new HashMap<>();

    @JSMethod
    public void addEventListener(String eventName, JSCallback callback) {
        if (eventName == null || callback == null) {
            return;
        }
        synchronized (mEvents) {
            List<JSCallback> callbacks = mEvents.get(eventName);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                mEvents.put(eventName, callbacks);
            }
            callbacks.add(callback);
        }
    }

    /** A copy of the callbacks registered for the event (empty if none). */
    public List<JSCallback> getEventCallbacks(String eventName) {
        synchronized (mEvents) {
            List<JSCallback> callbacks = mEvents.get(eventName);
            return callbacks == null ? new ArrayList<JSCallback>() : new ArrayList<>(callbacks);
        }
    }
}
